/*
 * Static helpers for the app's screens. They read the signed-in user's single stored row from a
 * database helper and write log entries. They convert between "yyyy-MM-dd HH:mm:ss" strings,
 * milliseconds and display formats, and they check network state and permissions. Other helpers
 * briefly disable views and menu items, or show field errors, through delayed tasks on the main
 * thread. Every cursor these methods open is passed to closeResultSet after reading. The date
 * helpers build a new SimpleDateFormat on each call, so calls share no formatter state.
 */
package in.selriren.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import in.selriren.base.DBHelper;

public class Utils {
    /**
     * Format of every timestamp this class produces or parses. Its fields run from largest to
     * smallest unit and are zero-padded, so two strings in it sort in time order.
     */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Display format: day first, 12-hour clock with an AM/PM marker. A stored time of 13:05:00
     * shows as 01:05 PM.
     */
    private static final String DATE_12_HRS_FORMAT = "dd-MM-yyyy hh:mm a";
    /**
     * How long sleepView and sleepMenuItem keep a control disabled, in milliseconds.
     */
    private static final long SLEEP_TIME = 1000L;
    /**
     * How long errorTimer leaves a field's error message showing, in milliseconds.
     */
    private static final long ERROR_TIME = 3000L;
    private static String timerTracker;

    // **************** PREFERENCES

    public static void savePreferenceData(Context context, String key, String value) {
        SelrirenPreference.getInstance(context).saveData(key, value);
    }

    public static String getPreferenceData(Context context, String key) {
        String value = SelrirenPreference.getInstance(context).getData(key);
        // A missing key gives an empty string rather than null, so callers can compare the result
        // without a null check.
        return value == null ? "" : value;
    }

    public static void clearPreferenceData(Context context) {
        SelrirenPreference.getInstance(context).clearAll();
    }

    public static void clearPreferenceDataOne(Context context, String key) {
        // Removes only the given key and leaves the other stored values in place.
        SelrirenPreference.getInstance(context).cleaOne(key);
    }

    // **************** USER DATA

    private static String getUserData(Context context, String column) {
        // Reads the named column from the first row of the user cursor. It returns null when there
        // is no cursor or the cursor has no rows.
        Cursor cursor = DBHelper.getInstance(context).getData();
        String value = null;
        if (cursor != null && cursor.getCount() > 0) {
            // A fresh cursor sits before its first row, so reading a column without this move
            // would fail.
            cursor.moveToFirst();
            value = cursor.getString(cursor.getColumnIndex(column));
        }
        // closeResultSet accepts a null cursor, so this one call covers both the empty and the
        // filled case.
        closeResultSet(cursor);
        return value;
    }

    public static String getJAuth(Context context) {
        String jAuth = getUserData(context, "jauth");
        // A missing value and an empty one are both replaced by the literal "no", so callers
        // always get a non-empty string.
        if (jAuth == null || jAuth.equals("")) {
            return "no";
        }
        return jAuth;
    }

    public static int getStudentId(Context context) {
        // Same first-row lookup as getUserData, but userId is read as an int. A result of 0 means
        // no user row is stored.
        Cursor cursor = DBHelper.getInstance(context).getData();
        int id = 0;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            id = cursor.getInt(cursor.getColumnIndex("userId"));
        }
        closeResultSet(cursor);
        return id;
    }

    public static String getLoginId(Context context) {
        // Like the getters that follow, this returns null when no user row is stored.
        return getUserData(context, "loginId");
    }

    public static String getStudentLoginId(Context context) {
        return getUserData(context, "studentLoginId");
    }

    public static String getPassword(Context context) {
        return getUserData(context, "password");
    }

    public static String getStudentEmailId(Context context) {
        return getUserData(context, "emailAddress");
    }

    public static String getProfileImage(Context context) {
        return getUserData(context, "profileImage");
    }

    public static String getOrganisationName(Context context) {
        // Uses the separate organisation cursor rather than the user cursor. The result is null
        // when that cursor is empty.
        Cursor cursor = DBHelper.getInstance(context).getOrgData();
        String name = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            name = cursor.getString(cursor.getColumnIndex("organizationName"));
        }
        closeResultSet(cursor);
        return name;
    }

    public static void insertLog(Context context, int actionCode, String attribute) {
        // Each log entry is stamped with the current device time in DATE_TIME_FORMAT.
        DBHelper.getInstance(context).insertLog(actionCode, attribute, getCurrentDateTime());
    }

    // **************** DATE AND TIME

    public static String getCurrentDateTime() {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.ENGLISH).format(new Date());
    }

    public static String convertMilliSecondIntoDateTime(long milliSeconds) {
        // Formats epoch milliseconds in the device's default time zone, so the same number can
        // give different strings on differently set devices.
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.ENGLISH).format(new Date(milliSeconds));
    }

    public static boolean compareTwoDateTime(String first, String second) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.ENGLISH);
        try {
            // True only when first is strictly earlier than second. Equal times give false, and so
            // does any string that fails to parse.
            return format.parse(first).before(format.parse(second));
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static long differenceTwoDateTime(String first, String second) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.ENGLISH);
        try {
            // Returns second minus first in milliseconds, so the result is negative when second is
            // earlier. For example, 10:00:00 and 10:01:30 on the same day give 90000. An
            // unparseable string gives 0, the same as two equal times.
            return format.parse(second).getTime() - format.parse(first).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String convertIntoDate12HrsTime(String dateTime) {
        try {
            Date date = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.ENGLISH).parse(dateTime);
            return new SimpleDateFormat(DATE_12_HRS_FORMAT, Locale.ENGLISH).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // On a parse failure the input is returned unchanged, so the caller still has text to
            // display.
            return dateTime;
        }
    }

    public static String convertToSecondMint(int seconds) {
        // Splits whole seconds into minutes and leftover seconds, each padded to two digits. 125
        // gives 2 minutes and 125 - 120 = 5 seconds, so "02:05". Minutes are not capped at 59:
        // 3725 gives "62:05".
        return String.format(Locale.ENGLISH, "%02d:%02d",
                TimeUnit.SECONDS.toMinutes(seconds),
                seconds - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(seconds)));
    }

    public static void setTimerTracker(String timeCountDown) {
        timerTracker = timeCountDown;
    }

    // **************** NETWORK

    public static String getContentType(int kind) {
        // Only kind 1 selects JSON; every other value, including 0, falls back to form encoding.
        if (kind == 1) {
            return "application/json";
        }
        return "application/x-www-form-urlencoded";
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, which is reported here as no connection.
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network yields null and counts as offline. A network that exists but is still
        // connecting also gives false.
        return networkInfo != null && networkInfo.isConnected();
    }

    // **************** DIALOGS AND MESSAGES

    public static void buildDialog(int animationStyle, AlertDialog dialog) {
        // getWindow can be null; in that case the animation style is simply not applied.
        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = animationStyle;
        }
    }

    public static void showSnackToast(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public static void showSnackToastInfinite(View view, String message) {
        // LENGTH_INDEFINITE keeps the snackbar on screen until it is dismissed or replaced by
        // another one.
        Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE).show();
    }

    public static void errorTimer(final EditText editText, String message) {
        editText.setError(message);
        // The clear is posted on the field's own queue, so it runs on the UI thread ERROR_TIME
        // later, whatever the user has typed meanwhile.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.setError(null);
            }
        }, ERROR_TIME);
    }

    public static void showViewForTwoMints(final LinearLayout alertLayout, TextView alertMessage) {
        // Returns at once while the layout is already showing, so repeated calls neither stack
        // extra hide tasks nor extend the two minutes.
        if (alertLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        alertLayout.setVisibility(View.VISIBLE);
        alertMessage.setVisibility(View.VISIBLE);
        alertLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the layout is hidden; alertMessage keeps the VISIBLE state set above.
                alertLayout.setVisibility(View.GONE);
            }
        }, TimeUnit.MINUTES.toMillis(2));
    }

    public static void sleepView(final View view) {
        // Blocks repeated taps for SLEEP_TIME; the re-enable is posted on the view's own message
        // queue.
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, SLEEP_TIME);
    }

    public static void sleepMenuItem(final MenuItem item) {
        item.setEnabled(false);
        // MenuItem has no postDelayed of its own, so a Handler on the main looper schedules the
        // re-enable.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                item.setEnabled(true);
            }
        }, SLEEP_TIME);
    }

    // **************** KEYBOARD

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, a fresh unattached View keeps the call from failing on null;
            // its window token is null.
            view = new View(activity);
        }
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideFragmentKeyboard(Activity activity, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of the given view, for callers that pass the fragment's view
        // instead of relying on the activity's focus.
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // **************** FONTS

    public static void setArialFont(TextView textView, Context context) {
        // Loads the font from assets again on every call; a missing arial.ttf makes
        // createFromAsset throw.
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "arial.ttf"));
    }

    public static void setArialFontWithAutoSize(TextView textView, Context context) {
        setArialFont(textView, context);
        // Uniform auto-sizing with the library's default minimum, maximum and step sizes, applied
        // after the font so sizing uses the new typeface.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }

    // **************** PERMISSIONS

    public static boolean hasPermissions(Context context, String... permissions) {
        // Stops at the first permission not granted. An empty argument list returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        // Always uses request code 0, so the activity's permission result callback sees 0.
        ActivityCompat.requestPermissions(activity, permissions, 0);
    }

    // **************** FILES

    public static File[] getLogFiles(Context context) {
        // listFiles returns null when CVS/log under the internal files directory is missing or is
        // not a directory. That case becomes an empty array, so callers can loop without a check.
        File[] files = new File(context.getFilesDir() + "/CVS/log").listFiles();
        return files == null ? new File[0] : files;
    }

    public static boolean isExternalStorageWritable() {
        // Only a read-write mount counts; a read-only mount returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getFileNameWithoutExtension(String fileName) {
        int index = fileName.lastIndexOf('.');
        // Cuts at the last dot, so "report.tar.gz" gives "report.tar". Index -1 (no dot) and index
        // 0 (a name like ".log") both keep the whole name.
        return index > 0 ? fileName.substring(0, index) : fileName;
    }

    // **************** CURSORS AND IMAGES

    public static byte[] getByteImage(Cursor cursor) {
        // Reads imageBytes from the cursor's current row, which the caller must already have
        // positioned. Null or empty text gives null, not an empty array.
        String image = cursor.getString(cursor.getColumnIndex("imageBytes"));
        if (image == null || image.equals("")) {
            return null;
        }
        return Base64.decode(image, Base64.DEFAULT);
    }

    public static Bitmap decodeFromBase64ToBitmap(String image) {
        // Base64.decode throws IllegalArgumentException on malformed text. decodeByteArray returns
        // null when the bytes are not an image it can decode.
        byte[] bytes = Base64.decode(image, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static void closeResultSet(Cursor cursor) {
        // Accepts null and already-closed cursors, so every caller can invoke it without checking
        // first.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
