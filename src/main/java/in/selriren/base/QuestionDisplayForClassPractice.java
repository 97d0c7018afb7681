/*
 * Runs one class-practice test screen. It reads the test's questions from the local database and
 * shows them one at a time, as an image or as text, with answer buttons or a numeric field that
 * depend on the question type. It records choices, time spent and review marks back into the
 * database, then grades every row on the device and posts the results to the server. Navigation
 * handlers first hand the current question to the database (setDuration, setNumericLogic,
 * updateMockTestQuestion) and then load the next row through setCommonData, setZooming and
 * resetQT. The answer state lives in shared fields (the ten isXselected flags, optionSelected,
 * numericValue), which the click handlers fill and each save clears. A Handler-driven runnable
 * keeps an mm:ss counter in the toolbar, and setDuration parses that shown text, so all timing
 * rests on it; if the test record names a wifi network, wifi is switched off at start and switched
 * on, or joined through LongOperation, when the results are sent.
 */
package in.selriren.base;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.google.gson.Gson;

import in.selriren.base.base.SelrirenBaseActivity;
import in.selriren.base.beans.MockTestVo;
import in.selriren.base.beans.QuestionMobileVo;
import in.selriren.base.beans.QuestionResult;
import in.selriren.base.beans.ReturnMethodValues;
import in.selriren.base.beans.SubmitMockTestResponse;
import in.selriren.base.beans.TestResultRequest;
import in.selriren.base.dialog.ViewQuestionDialog;
import in.selriren.base.interfaces.AlertActionListener;
import in.selriren.base.interfaces.DoubleClickListener;
import in.selriren.base.interfaces.RetryQuestionListener;
import in.selriren.base.services.SelrirenService;
import in.selriren.base.services.RetrofitBuilder;
import in.selriren.base.services.RetrofitServices;
import in.selriren.base.util.Constants;
import in.selriren.base.util.StaticConstants;
import in.selriren.base.util.Utils;

import io.fabric.sdk.android.Fabric;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements AlertActionListener through onActioned and RetryQuestionListener through
 * retryQuestion; every other public method with a View argument is an on-screen button handler
 * that works on the same shared answer fields.
 */
public class QuestionDisplayForClassPractice extends SelrirenBaseActivity implements AlertActionListener, RetryQuestionListener {

    /**
     * Values compared against questionTypeId: 7 shows an "Invalid Question type" text instead of
     * any input and keeps mark for review disabled, 3 uses the ten digit buttons, 6
     * (NUMERIC_QUESTION below) uses the text field, and any other value uses the A to D buttons.
     */
    private static final int COLUMN_MATCHING = 7;
    private static final int INTEGER_QUESTION = 3;
    /**
     * Counts LongOperation rounds in submitResult: at 0 one wifi join is tried, LongOperation
     * raises it to 1 before calling submitResult again, and if there is still no connection the
     * count is reset to 0 and the user gets a toast instead of a second join.
     */
    private int cnt;
    /**
     * Name of the network that LongOperation added; after a successful submit, the network the
     * device is on is removed if its name equals this value or the test's wifi name.
     */
    private String joinedWifiName;
    private String timeStamp;
    private String studentLoginId;
    /**
     * Buffer of activity text. Each event appends activities plus an event tag; navigation and
     * submit events then pass it to saveActivities and reset it to "", while option clicks only
     * append, so their text is saved along with the next navigation event.
     */
    private String action = "";
    /**
     * Prefix for every activity entry, rebuilt by setCommonData for each question with the time,
     * the student login id and the question id.
     */
    private String activities;

    private LinearLayout container;

    /**
     * 1-based position shown in the "qCount of totalQuestions" label; onCreate, next and mark for
     * review add 1 to it, previous subtracts 1, and a palette jump sets it to the chosen position.
     */
    private int qCount;

    private int totalQuestions;
    /**
     * Selection flags, 1 selected and 0 not. For A to D questions A to D are the option letters;
     * for integer questions A to D are the digits 5 to 8, E is 9 and F to J are 0 to 4, matching
     * the labels set by reset10AnswerButtons and the zero..four view ids.
     */
    private int isAselected;
    private int isBselected;
    private int isCselected;
    private int isDselected;

    private int isEselected;
    private int isFselected;
    private int isGselected;
    private int isHselected;
    private int isIselected;
    private int isJselected;

    private TextView section;
    private TextView questionType;
    private TextView positiveMark;
    private TextView negativeMark;
    private TextView mainQuestionTypes;

    private LinearLayout alertLayout;

    private Button prevButton;
    private Button nextButton;
    private Button markForReview;
    /**
     * One palette button per question row; index i holds the button for the row whose id is i + 1,
     * and its view id is set to i so the click handler can recover the position.
     */
    private Button[] questionsStatusButton = null;

    private int testId;
    /**
     * Test id used when saving activity text and when reading the test record after submit;
     * onCreate copies it from testId and submitResult overwrites it with each graded row's testId.
     */
    private int mockTestId;
    /**
     * Toolbar text ("m:s" or "mm:ss") when the current question was shown. setDuration subtracts
     * it from the current text to get the seconds spent, and each navigation step copies
     * finishTiming into it so the next question starts where the last one ended.
     */
    private String startTiming;
    private String finishTiming;
    private TextView toolbarTimer;
    private int questionTypeId;

    /**
     * Review mark for the current question: markForReview sets 1, previous, next, palette and
     * clear set 0, and the save in submitTestDialog writes whatever value it holds.
     */
    private int isMarked;

    private DBHelper qBankDB;
    /**
     * Integer-question answer as digit + 1 (zero button gives 1, the E button labelled 9 gives 10)
     * and 0 for none; it is stored as userSelectedOption, and both resetUnselectedButtonColor and
     * submitResult subtract 1 to get the digit back.
     */
    private int optionSelected;

    private TextView buttonA;
    private TextView buttonB;
    private TextView buttonC;
    private TextView buttonD;
    private TextView buttonE;
    private TextView buttonF;
    private TextView buttonG;
    private TextView buttonH;
    private TextView buttonI;
    private TextView buttonJ;

    private EditText numericAnswer;
    /**
     * The one watcher attached to numericAnswer; resetNumericField removes the previous instance
     * before adding a new one so edits are never handled twice.
     */
    private TextWatcher numericWatcher;
    /**
     * Last accepted numeric text, written by the watcher; null means nothing valid is entered, and
     * setNumericLogic consumes it and sets it back to null.
     */
    private String numericValue;
    /**
     * True while the numeric field is empty; setNumericLogic checks it first, so an empty field
     * always saves the question as unsolved whatever was stored before.
     */
    private boolean isNumericEmpty = true;
    private FloatingActionButton clear;
    /**
     * Accepts an optional minus, one to six digits and an optional dot with one to three digits:
     * "-12.345" and "123456" match, "1234567", "12." and ".5" do not.
     */
    Pattern pattern = Pattern.compile("^-?([0-9]{1}[0-9]{0,5})(\\.\\d{1,3})?$");
    private RelativeLayout upDownLayout;
    private TextView upDownTextView;

    private ExpandableRelativeLayout expandableLayout;
    /**
     * Uptime in milliseconds when the timer was last started; the runnable measures from it.
     */
    private long startTime = 0L;

    /**
     * Seconds added to the display on top of the running time; onCreate loads it from the saved
     * time and restartTimer sets it from the shown text.
     */
    private long spentTimes=0;

    private Handler handler = new Handler();

    private static final int NUMERIC_QUESTION = 6;
    /**
     * Working values for the display: timeInMillies is uptime since startTime, timeSwap is added
     * to it to form finalTime, and pauseTimer sets all three to 0.
     */
    long timeInMillies = 0L;
    long timeSwap = 0L;
    long finalTime = 0L;
    /**
     * Content kind of the current row from its "type" column: 1 loads an image through
     * addImageIntoLayout, 2 loads text through addTextIntoLayout, and other values load neither.
     */
    private int mainType;
    /**
     * Question id of the row on screen; every load, save, log entry and next or previous lookup is
     * keyed by it.
     */
    private int currentQuestionId;

    //runnable method
    private Runnable updateTimerMethod = new Runnable() {
        @Override
        public void run() {
            // Shown time is (finalTime + spentTimes seconds) / 1000, split into minutes and
            // seconds. With spentTimes 90 and 5000 ms since startTime: (5000 + 90000) / 1000 = 95,
            // shown as "01:35".
            timeInMillies = SystemClock.uptimeMillis() - startTime;
            finalTime = timeSwap + timeInMillies;
            int seconds = (int) ((finalTime+ TimeUnit.SECONDS.toMillis(spentTimes)) / 1000);
            // Minutes are not capped at 59, so 75 minutes shows as "75:00"; setDuration and
            // restartTimer parse that form the same way.
            int minutes = seconds / 60;
            seconds = seconds % 60;
            toolbarTimer.setText(String.format(Locale.ENGLISH, "%s:%s", String.format(Locale.ENGLISH, "%02d", minutes), String.format(Locale.ENGLISH, "%02d", seconds)));
            // The runnable posts itself again with no delay, so the display keeps updating until
            // pauseTimer removes it.
            handler.postDelayed(this, 0);
        }
    };
    /**
     * Runs showHideRunnable, which collapses the expandable info panel three seconds after a
     * question is shown.
     */
    private Handler showHideHandler = new Handler();

    /**
     * Builds the screen in a fixed order. initComponent binds views and the database;
     * setQuestionsStatus must come next because it sets totalQuestions and fills
     * questionsStatusButton, which setCommonData and setZooming read for the first row. Only after
     * that row sets testId can the test record, the wifi switch-off and the saved time be looked
     * up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the status bar takes a darker shade of the semi-transparent
            // black color.
            getWindow().setStatusBarColor(darkenColor(getResources().getColor(R.color.black_semi_transparent)));
        }

        setContentView(R.layout.content_question_display_for_mock_test);
        setActivity(this);
        Fabric.with(this, new Crashlytics());

        initComponent();
        // Builds the palette from every question row before any row is loaded.
        setQuestionsStatus();

        Cursor cursor = qBankDB.getQuestionsFromMockTestQuestions();
        // Only the first row is used; moveToNext from the start position reaches row 0. With no
        // rows, testId stays 0 and the later lookups use 0.
        if (cursor != null && cursor.moveToNext()) {
            // qCount starts at 0, so the first question shows as "1 of N".
            qCount = qCount + 1;
            setCommonData(cursor);

            int id = cursor.getInt(cursor.getColumnIndex("id"));
            int isSolved = cursor.getInt(cursor.getColumnIndex("isSolved"));
            int isMarked = cursor.getInt(cursor.getColumnIndex("isMarked"));
            setZooming(id, isSolved, isMarked);

            testId = cursor.getInt(cursor.getColumnIndex("testId"));
            // mockTestId mirrors testId until submitResult overwrites it per graded row.
            mockTestId = testId;
            resetQT(cursor);

            Utils.closeResultSet(cursor);
        }

        startService(new Intent(this, SelrirenService.class));
        // The "finish" broadcast closes this screen through receiver; onDestroy unregisters it.
        registerReceiver(receiver, new IntentFilter("finish"));

        // When the test record has a wifi name and wifi is on, wifi is turned off for the duration
        // of the test; submitResult turns it back on before sending.
        Cursor testCursor = qBankDB.getDataForMockTestId(testId);
        if (testCursor.moveToFirst()) {
            String wifiSSID = testCursor.getString(testCursor.getColumnIndex("wifiName"));
            Utils.closeResultSet(testCursor);

            WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi != null && wifi.isWifiEnabled() && wifiSSID != null) {
                wifi.setWifiEnabled(false);
            }
        }
        Utils.closeResultSet(testCursor);

        // Time already spent on this test is restored so the display resumes from it instead of
        // 00:00.
        Cursor timeCursor = qBankDB.getTimeSpendForMockTestQuestions();
        int spentSeconds;
        if (timeCursor != null && timeCursor.getCount() > 0) {
            timeCursor.moveToFirst();
            spentSeconds = timeCursor.getInt(timeCursor.getColumnIndex("time"));
            Utils.closeResultSet(timeCursor);
        } else {
            spentSeconds = 0;
        }
        spentTimes = spentSeconds;
        // spentTimes must be set before this call, because the runnable adds it to every reading.
        startTimerThread();

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("mockTestName") != null) {
            // Only when launched with a mockTestName extra does the server password check run; the
            // dialog appears only if the server returns a non-empty password.
            getPassword();
        }

        // IS_SUBMIT is still "true" when an earlier submitResult started and neither a successful
        // reply nor the login redirect cleared it. Then only the first question's start time drops
        // to 0; spentTimes is already set, so the display still resumes.
        if (Utils.getPreferenceData(this, "IS_SUBMIT").equals("true")) {
            spentSeconds = 0;
        }

        // start time of the first question as "minutes:seconds"
        String[] times = ("0:" + spentSeconds / 60 + ":" + spentSeconds % 60).split(":");
        // With spentSeconds 125 the string is "0:2:5", split gives 0, 2 and 5, and startTiming
        // becomes "0 * 60 + 2" plus ":5", that is "2:5". Seconds are not zero-padded, which
        // setDuration parses the same way as the padded toolbar text.
        startTiming = Integer.parseInt(times[0]) * 60 + Integer.parseInt(times[1]) + ":" + times[2];

        // If the first question is also the last, next and clear are disabled; mark for review is
        // disabled only when the timer text equals the zero-timer string, and otherwise it keeps
        // the last-question label.
        Cursor nextCursor = qBankDB.getNextMockTestQuestion(currentQuestionId);
        if (!nextCursor.moveToNext()) {
            setDisabled(nextButton);
            setDisabled(clear);
            if (toolbarTimer.getText().toString().trim().equals(getResources().getString(R.string.zero_timer).trim())) {
                setDisabled(markForReview);
            } else {
                if (questionTypeId != COLUMN_MATCHING) {
                    setEnabledWithFlag(markForReview, 1);
                }
                markForReview.setText(getResources().getString(R.string.markForReviewLast));
            }
        }
        Utils.closeResultSet(nextCursor);

        // The first question has no previous one.
        setDisabled(prevButton);
    }

    /**
     * Shows a password dialog that cannot be cancelled; the divider, the cancel button and the
     * dismiss icon are hidden, so a matching password is the only way to close it. A match
     * restarts the timer; empty or wrong input only sets an error on the field.
     */
    public void testPasswordDialog(String mockTestName, String testPassword) {

        final View dialogView = LayoutInflater.from(this).inflate(R.layout.test_password_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        TextView title = (TextView) dialogView.findViewById(R.id.title);
        ImageView dialogDismiss = (ImageView) dialogView.findViewById(R.id.dialogDismiss);
        final EditText test_Password = (EditText) dialogView.findViewById(R.id.password);
        test_Password.setSelection(0);
        Button verify = (Button) dialogView.findViewById(R.id.verify);
        Button cancel = (Button) dialogView.findViewById(R.id.cancel);

        View viewLine = dialogView.findViewById(R.id.viewLine);
        viewLine.setVisibility(View.GONE);

        cancel.setVisibility(View.GONE);

        dialogDismiss.setVisibility(View.GONE);

        Utils.setArialFontWithAutoSize(title, this);

        title.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);

        // The title is built with String.format and the test name passed in from the intent extra.
        title.setText(String.format("Test Name : %s", mockTestName));

        final AlertDialog alert = builder.create();

        alert.setCancelable(false);

        alert.show();

        Window window = alert.getWindow();

        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        verify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both sides are trimmed, so surrounding spaces in the input or in the server
                // value never cause a mismatch.
                if (test_Password.getText().toString().trim().length() == 0) {
                    test_Password.setError(getResources().getString(R.string.Enter_Password), null);
                } else if (!test_Password.getText().toString().trim().equals(testPassword.trim())) {
                    test_Password.setError(getResources().getString(R.string.Password_Error_Msg), null);
                }
                else if(test_Password.getText().toString().trim().equals(testPassword.trim()))
                {
                    // getPassword paused the timer before opening the dialog, and pauseTimer
                    // zeroed timeSwap, so the display restarts from spentTimes plus the time since
                    // this call.
                    startTimerThread();
                    alert.dismiss();
                }
            }
        });

    }

    /**
     * Shows a progress dialog and asks the server for the test's current password using the stored
     * auth token and testId. A 200 reply with a non-empty body pauses the timer and opens
     * testPasswordDialog with that body as the expected password; an empty body or other status
     * only dismisses the progress.
     */
    private void getPassword() {
        showProgress(QuestionDisplayForClassPractice.this, "Please Wait");

        try {
            String authToken = Utils.getJAuth(getApplicationContext());

            Call<String> call = RetrofitBuilder.getClient(StaticConstants.TIME_OUT_NORMAL, true).create(RetrofitServices.class).
                    getUpdatedTestPassword(authToken,testId);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    if (response.code() == 200 && response.isSuccessful()) {
                        dismissProgress();
                        if (response.body() != null && !response.body().equals("")) {
                            pauseTimer();

                            // The test name comes from the same intent extra that onCreate checked
                            // before calling this method.
                            if (getIntent().getExtras() != null && getIntent().getExtras().getString("mockTestName") != null) {
                                String mockTestName = getIntent().getExtras().getString("mockTestName");
                                testPasswordDialog(mockTestName, response.body());
                            }
                        }
                    } else if (response.code() == 401 && !response.isSuccessful()) {

                        dismissProgress();

                    } else {
                        dismissProgress();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    dismissProgress();
                    String errorMessage = t.getLocalizedMessage();
                    Log.d("error code", "" + errorMessage);
                    if (errorMessage != null) {
                        // Only a message containing "Failed to connect to" opens the retry dialog;
                        // other failures only dismiss the progress and log the message.
                        if (errorMessage.toLowerCase().contains("Failed to connect to ".trim().toLowerCase())) {
                            alertDialogActionQuestion(getApplicationContext(), container);
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Pauses the timer and shows a non-cancelable "No connection" alert whose only button is
     * RETRY; pressing it closes the alert and calls getPassword again, so the loop repeats until a
     * call gets a reply or fails some other way.
     */
    private void alertDialogActionQuestion(final Context con, final View home) {

        pauseTimer();
        View dialogView = LayoutInflater.from(con).inflate(R.layout.alert, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.baseAlertDialog));
        builder.setView(dialogView);
        builder.setCancelable(false);

        AppCompatTextView title = (AppCompatTextView) dialogView.findViewById(R.id.title);
        AppCompatTextView message = (AppCompatTextView) dialogView.findViewById(R.id.message);

        title.setText("No connection");
        message.setText("Please check your internet connection!");

        final Button alertOk = (Button) dialogView.findViewById(R.id.alertOk);
        alertOk.setText("RETRY");

        final AlertDialog alert = builder.create();

        Utils.buildDialog(R.style.DialogAnimationAlert, alert);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later the window background is made transparent so only the inflated
            // layout is visible.
            alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        alert.show();

        alertOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                getPassword();
            }

        });
    }


    /**
     * Order matters: the content is loaded first, since addImageIntoLayout and addTextIntoLayout
     * may call resetColumnMatching for type 7. The input area for the type comes next, and
     * resetUnselectedButtonColor restores the saved answer last, because it needs the numeric
     * watcher that resetNumericField installs.
     */
    private void resetQT(final Cursor qData) {

        if (mainType == 1) {
            addImageIntoLayout(qData);
        } else if (mainType == 2) {
            addTextIntoLayout(qData);
        }

        switch (questionTypeId) {
            case COLUMN_MATCHING:
                resetColumnMatching();
                break;
            case INTEGER_QUESTION:
                reset10AnswerButtons();
                break;
            case NUMERIC_QUESTION:
                resetNumericField();
                break;
            default:
                reset4AnswerButtons();
                break;
        }

        resetUnselectedButtonColor(qData);
    }

    /**
     * Paints all ten buttons #343434, the color the option handlers treat as unselected, and
     * empties the numeric field. For a solved row it then paints the stored answer #f27835 and
     * sets its flags. Flags are only ever set to 1 here, so callers clear them before loading
     * another row.
     */
    private void resetUnselectedButtonColor(Cursor cursor) {

        buttonA.setBackgroundColor(Color.parseColor("#343434"));
        buttonB.setBackgroundColor(Color.parseColor("#343434"));
        buttonC.setBackgroundColor(Color.parseColor("#343434"));
        buttonD.setBackgroundColor(Color.parseColor("#343434"));

        buttonE.setBackgroundColor(Color.parseColor("#343434"));
        buttonF.setBackgroundColor(Color.parseColor("#343434"));
        buttonG.setBackgroundColor(Color.parseColor("#343434"));
        buttonH.setBackgroundColor(Color.parseColor("#343434"));
        buttonI.setBackgroundColor(Color.parseColor("#343434"));
        buttonJ.setBackgroundColor(Color.parseColor("#343434"));

        // The watcher sees the empty text and sets numericValue to null and isNumericEmpty to
        // true.
        numericAnswer.setText("");

        int isSolved = cursor.getInt(cursor.getColumnIndex("isSolved"));
        if (isSolved == 1) {
            if (questionTypeId == NUMERIC_QUESTION) {
                String val = cursor.getString(cursor.getColumnIndex("numericUserSelectedOption"));
                if (val != null) {
                    // The watcher runs on this text too, so numericValue and isNumericEmpty are
                    // refilled from the saved answer and a later save keeps it unless the user
                    // edits it.
                    numericAnswer.setText(val);
                    numericAnswer.setSelection(val.length());
                }
            } else if (questionTypeId == INTEGER_QUESTION) {
                // The stored value is digit + 1. A stored 1 is digit 0, which paints the zero
                // button F; a stored 6 is digit 5, which paints button A (labelled "5").
                // optionSelected is restored to the stored value, and 0 selects nothing.
                int selectedOption = cursor.getInt(cursor.getColumnIndex("userSelectedOption"));
                if (selectedOption != 0) {
                    switch (selectedOption - 1) {
                        case 0:
                            buttonF.setBackgroundColor(Color.parseColor("#f27835"));
                            isFselected = 1;
                            optionSelected = 1;
                            break;
                        case 1:
                            buttonG.setBackgroundColor(Color.parseColor("#f27835"));
                            isGselected = 1;
                            optionSelected = 2;
                            break;
                        case 2:
                            buttonH.setBackgroundColor(Color.parseColor("#f27835"));
                            isHselected = 1;
                            optionSelected = 3;
                            break;
                        case 3:
                            buttonI.setBackgroundColor(Color.parseColor("#f27835"));
                            isIselected = 1;
                            optionSelected = 4;
                            break;
                        case 4:
                            buttonJ.setBackgroundColor(Color.parseColor("#f27835"));
                            isJselected = 1;
                            optionSelected = 5;
                            break;
                        case 5:
                            buttonA.setBackgroundColor(Color.parseColor("#f27835"));
                            isAselected = 1;
                            optionSelected = 6;
                            break;
                        case 6:
                            buttonB.setBackgroundColor(Color.parseColor("#f27835"));
                            isBselected = 1;
                            optionSelected = 7;
                            break;
                        case 7:
                            buttonC.setBackgroundColor(Color.parseColor("#f27835"));
                            isCselected = 1;
                            optionSelected = 8;
                            break;
                        case 8:
                            buttonD.setBackgroundColor(Color.parseColor("#f27835"));
                            isDselected = 1;
                            optionSelected = 9;
                            break;
                        case 9:
                            buttonE.setBackgroundColor(Color.parseColor("#f27835"));
                            isEselected = 1;
                            optionSelected = 10;
                            break;
                        default:
                            break;
                    }
                }
            } else {
                // For every other type the four columns A to D are restored independently, so
                // several can be selected; optionSelected is left untouched.
                int colorA = cursor.getInt(cursor.getColumnIndex("userGivenAnswerA"));
                int colorB = cursor.getInt(cursor.getColumnIndex("userGivenAnswerB"));
                int colorC = cursor.getInt(cursor.getColumnIndex("userGivenAnswerC"));
                int colorD = cursor.getInt(cursor.getColumnIndex("userGivenAnswerD"));

                if (colorA == 1) {
                    buttonA.setBackgroundColor(Color.parseColor("#f27835"));
                    isAselected = 1;
                }
                if (colorB == 1) {
                    buttonB.setBackgroundColor(Color.parseColor("#f27835"));
                    isBselected = 1;
                }
                if (colorC == 1) {
                    buttonC.setBackgroundColor(Color.parseColor("#f27835"));
                    isCselected = 1;
                }
                if (colorD == 1) {
                    buttonD.setBackgroundColor(Color.parseColor("#f27835"));
                    isDselected = 1;
                }
            }
        }
    }

    //start the timer
    private void startTimerThread(){
        // startTime marks now; together with the zeroed timeSwap this makes the display spentTimes
        // plus the time since this call.
        startTime = SystemClock.uptimeMillis();
        handler.postDelayed(updateTimerMethod, 0);
    }

    //pause the timer
    private void pauseTimer(){
        // All three counters end at 0 (timeSwap += timeInMillies adds the freshly zeroed 0), so no
        // running time is kept here; only spentTimes carries time across a pause, and restartTimer
        // refreshes it from the shown text before starting again.
        finalTime = 0L;
        timeInMillies = 0L;
        timeSwap = 0L;
        timeSwap += timeInMillies;
        // Removing the callback stops the self-reposting runnable, so the toolbar text stays as
        // last shown.
        handler.removeCallbacks(updateTimerMethod);
    }

    /**
     * Shows the A to D buttons with letter labels and hides E, the digit row, the numeric input
     * and the invalid-type text; reset10AnswerButtons relabels the same four buttons.
     */
    private void reset4AnswerButtons() {
        ((LinearLayout) findViewById(R.id.answerButtonLayout)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.answerInputLayout)).setVisibility(View.GONE);
        buttonE.setVisibility(View.GONE);
        (findViewById(R.id.textlayout)).setVisibility(View.GONE);
        (findViewById(R.id.linearForNumber)).setVisibility(View.GONE);

        buttonA.setText("A");
        buttonB.setText("B");
        buttonC.setText("C");
        buttonD.setText("D");
    }

    /**
     * Reuses the A to D buttons as the digits 5 to 8 and shows E (labelled in the layout) and the
     * linearForNumber row with the zero to four buttons, giving ten choices.
     */
    private void reset10AnswerButtons() {
        ((LinearLayout) findViewById(R.id.answerButtonLayout)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.answerInputLayout)).setVisibility(View.GONE);
        (findViewById(R.id.textlayout)).setVisibility(View.GONE);
        buttonA.setText("5");
        buttonB.setText("6");
        buttonC.setText("7");
        buttonD.setText("8");
        buttonE.setVisibility(View.VISIBLE);
        (findViewById(R.id.linearForNumber)).setVisibility(View.VISIBLE);

    }

    /**
     * Hides both input areas and shows the "Invalid Question type" text; mark for review is
     * disabled here, and the navigation handlers re-enable it only for other types.
     */
    private void resetColumnMatching() {
        ((LinearLayout) findViewById(R.id.answerButtonLayout)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.answerInputLayout)).setVisibility(View.GONE);

        LinearLayout textlayout = (LinearLayout) findViewById(R.id.textlayout);
        TextView invalidText = (TextView) findViewById(R.id.invalidText);
        invalidText.setText("Invalid Question type");
        textlayout.setVisibility(View.VISIBLE);
        setDisabled(markForReview);

        (findViewById(R.id.linearForNumber)).setVisibility(View.GONE);
    }

    /**
     * Each call replaces the watcher of the previous call. The watcher writes the numericValue and
     * isNumericEmpty fields.
     */
    private void resetNumericField() {
        ((LinearLayout) findViewById(R.id.answerButtonLayout)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.answerInputLayout)).setVisibility(View.VISIBLE);
        (findViewById(R.id.textlayout)).setVisibility(View.GONE);

        // The empty text is set while the old watcher is still attached, so it resets numericValue
        // to null and isNumericEmpty to true before the new watcher replaces it.
        numericAnswer.setText("");
        numericAnswer.removeTextChangedListener(numericWatcher);
        numericAnswer.addTextChangedListener(numericWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable userS) {

                if (userS.length() != 0) {
                    isNumericEmpty = false;
                    // Any text matching the pattern becomes numericValue; "-7.25" is stored as
                    // typed.
                    if (pattern.matcher(userS).matches()) {
                        // "00" and "-00" are forced to "0". setText runs the watcher again with
                        // "0", which matches and stores "0".
                        if (userS.toString().equals("-00") || userS.toString().equals("00")) {
                            numericValue = "0";
                            numericAnswer.setText(numericValue);
                            numericAnswer.setSelection(numericAnswer.length());
                        } else {
                            numericValue = userS.toString();
                        }
                    } else {

                        // A value with one trailing dot such as "12." is kept as "12" while the
                        // user is still typing decimals. A lone "-", or "-.", clears the value
                        // without a warning. Anything else is rejected and the text reverts to the
                        // last accepted numericValue.
                        String[] tmp = userS.toString().split("\\.", 2);
                        // Split with limit 2: "12." gives "12" and "", so numericValue becomes
                        // "12" and the dot stays on screen; "-." gives "-" and "", and "-" fails
                        // the pattern, so the value becomes null. "1.2.3" gives "1" and "2.3" and
                        // falls through to the rejection.
                        if (tmp.length == 2 && tmp[1].equals("")) {
                            numericValue = pattern.matcher(tmp[0]).matches() ? tmp[0] : null;
                        } else if (userS.toString().equals("-")) {
                            numericValue = null;
                        } else {
                            // The rejected text is replaced by numericValue; when that is null
                            // TextView shows empty text, and the watcher then marks the field
                            // empty.
                            showSnackToastTop(getResources().getString(R.string.answerInstruction));
                            numericAnswer.setText(numericValue);
                            numericAnswer.setSelection(numericAnswer.length());
                        }
                    }
                } else {
                    // An empty field stores no value and marks the question as unanswered for
                    // setNumericLogic.
                    numericValue = null;
                    isNumericEmpty = true;
                }
            }
        });
    }

    /**
     * Shows the question as text. The "imageBytes" column is read as a string here and holds the
     * text itself; when it is null the content is fetched through getQuestionImage into the new
     * TextView. Only locally held content restarts the timer and clears isTwice at this point.
     */
    private void addTextIntoLayout(Cursor qData) {
        String imageBytes = qData.getString(qData.getColumnIndex("imageBytes"));
        int id = qData.getInt(qData.getColumnIndex("questionTypeId"));

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidthPixels = dm.widthPixels;
        int screenHeightPixels = dm.heightPixels;

        LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayout);
        TextView textview = new TextView(this);
        // Screens at least 600 by 900 pixels get 22sp text, others 16sp.
        if (screenWidthPixels >= 600 && screenHeightPixels >= 900) {
            textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0F);
        } else {
            textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        }

        textview.setTextColor(Color.parseColor("#000000"));

        textview.setTypeface(textview.getTypeface(), Typeface.NORMAL);

        // The font is loaded from the assets on every call and replaces the plain typeface set on
        // the line above.
        Typeface mFont = Typeface.createFromAsset(getAssets(), "bkant.ttf");
        textview.setTypeface(mFont);

        if (imageBytes != null) {
            // This reads questionTypeId from the row, not the field, though setCommonData has
            // already copied the same column into the field.
            if (id == COLUMN_MATCHING) {
                resetColumnMatching();
            } else {
                textview.setText(imageBytes);
                (findViewById(R.id.textlayout)).setVisibility(View.GONE);
            }
            restartTimer();
            isTwice = false;
        } else {
            getQuestionImage(qData.getInt(qData.getColumnIndex("questionId")), textview);
        }
        // The new view replaces whatever question content or retry button the layout held.
        ll.removeAllViews();
        ll.addView(textview);
    }

    /**
     * Shows the question as an image decoded from the row's bytes, or asks getQuestionImage to
     * fetch it when the row has none. A double tap opens ViewQuestionDialog with the bytes.
     * questionId is 0 when the bytes were local; otherwise it keeps the id so the tap re-reads the
     * row and picks up bytes stored after the fetch.
     */
    private void addImageIntoLayout(final Cursor qData) {
        final LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayout);
        final ImageView imageView = new ImageView(this);

        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        imageView.setBackgroundColor(getResources().getColor(R.color.white));

        final byte[] imageBytes = Utils.getByteImage(qData);
        final int questionId;
        if (imageBytes != null) {
            if (questionTypeId == COLUMN_MATCHING) {
                resetColumnMatching();
            } else {
                // decodeByteArray returns null for bytes it cannot decode, which leaves the view
                // empty.
                imageView.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
                (findViewById(R.id.textlayout)).setVisibility(View.GONE);
            }
            restartTimer();
            isTwice = false;
            questionId = 0;
        } else {
            questionId = qData.getInt(qData.getColumnIndex("questionId"));
            getQuestionImage(questionId, imageView);
        }

        ll.removeAllViews();
        ll.addView(imageView);

        imageView.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onDoubleClick() {

                Bundle bundle = new Bundle();

                // For fetched images the row is read again at tap time; if it has no row the
                // dialog opens with an empty bundle.
                if (questionId != 0) {

                    Cursor cursor = qBankDB.getCurrentMockTestQuestion(questionId);
                    if (cursor != null && cursor.getCount() > 0) {

                        cursor.moveToFirst();
                        bundle.putByteArray("imageBytes", Utils.getByteImage(cursor));

                        Utils.closeResultSet(cursor);
                    }
                } else {
                    // An empty byte array is not passed, so the dialog receives no "imageBytes"
                    // key in that case.
                    if (imageBytes != null && imageBytes.length > 0) {
                        bundle.putByteArray("imageBytes", imageBytes);
                    }
                }

                ViewQuestionDialog dialog = new ViewQuestionDialog();
                dialog.setArguments(bundle);
                dialog.show(getSupportFragmentManager(), "QSFMT");
            }
        });
    }

    /**
     * Always calls disableViews(true). Only when isTwice is true does it convert the shown text to
     * seconds ("12:34" gives 12 * 60 + 34 = 754), store that in spentTimes and restart the
     * runnable, so the display continues from the value shown.
     */
    private void restartTimer() {

        disableViews(true);

        if (toolbarTimer != null) {
            String timer = toolbarTimer.getText().toString().trim();

            if (!timer.isEmpty()) {
                String[] times = timer.split(":");
                int spentSeconds = Integer.parseInt(times[0]) * 60 + Integer.parseInt(times[1]);
                if (isTwice) {
                    spentTimes = spentSeconds;
                    pauseTimer();
                    startTimerThread();
                }
            }

        }

    }

    private void initComponent() {
        // Buttons F to J are bound to the zero to four views, which is why their flags stand for
        // digits 0 to 4 in integer questions.
        buttonA = (TextView) findViewById(R.id.A);
        buttonB = (TextView) findViewById(R.id.B);
        buttonC = (TextView) findViewById(R.id.C);
        buttonD = (TextView) findViewById(R.id.D);
        buttonE = (TextView) findViewById(R.id.E);
        buttonF = (TextView) findViewById(R.id.zero);
        buttonG = (TextView) findViewById(R.id.one);
        buttonH = (TextView) findViewById(R.id.two);
        buttonI = (TextView) findViewById(R.id.three);
        buttonJ = (TextView) findViewById(R.id.four);
        numericAnswer = (EditText) findViewById(R.id.numericAnswer);
        // The database helper is taken from getInstance; submitResult fetches it again the same
        // way.
        this.qBankDB = DBHelper.getInstance(this);
        this.container = (LinearLayout) findViewById(R.id.container);

        TextView test_type = (TextView) findViewById(R.id.test_type) ;
        // Labels this screen as a class test; the layout is shared with mock tests.
        test_type.setText(R.string.ClassTest);

        questionType = (TextView) findViewById(R.id.questionType);
        Utils.setArialFont(questionType, this);

        positiveMark = (TextView) findViewById(R.id.positiveMark);
        Utils.setArialFont(positiveMark, this);

        negativeMark = (TextView) findViewById(R.id.negativeMark);
        Utils.setArialFont(negativeMark, this);

        section = (TextView) findViewById(R.id.section);
        Utils.setArialFont(section, this);

        mainQuestionTypes = (TextView) findViewById(R.id.mainQuestionTypes);
        Utils.setArialFont(mainQuestionTypes, this);
        mainQuestionTypes.setAllCaps(false);

        TextView testSubmit = ((TextView)findViewById(R.id.testSubmit));

        testSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Utils.sleepView(view);
                Utils.hideKeyboard(QuestionDisplayForClassPractice.this);
                // The keyboard is hidden first and the answers are saved only after the user
                // confirms in submitTestDialog.
                submitTestDialog();
            }
        });

        toolbarTimer = (TextView) findViewById(R.id.toolbarTimer);
        Utils.setArialFont(toolbarTimer, this);

        prevButton = (Button) findViewById(R.id.prev);
        prevButton.setText(R.string.prev);

        nextButton = (Button) findViewById(R.id.next);
        nextButton.setText(R.string.next);

        markForReview = (Button) findViewById(R.id.markForReview);
        TextView alertMessage = (TextView) findViewById(R.id.alertMessage);
        Utils.setArialFont(alertMessage, this);
        alertLayout = (LinearLayout) findViewById(R.id.alertLayout);

        upDownTextView = (TextView) findViewById(R.id.upDownTextView);
        Utils.setArialFont(upDownTextView, this);
        expandableLayout = (ExpandableRelativeLayout) findViewById(R.id.expandableLayout);
        upDownLayout = (RelativeLayout) findViewById(R.id.upDownLayout);

        upDownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleUpDowns();
            }
        });
        clear = (FloatingActionButton) findViewById(R.id.clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Utils.sleepView(view);

                    // clearAnswer erases the current question's answer in the database as well as
                    // on screen.
                    clearAnswer();
            }
        });
    }

    /**
     * actionHideShow picks the label from the state before the toggle, so the label ends up
     * describing the state after it.
     */
    private void handleUpDowns() {
        actionHideShow();
        expandableLayout.toggle();
    }

    /**
     * Cancels any pending auto-collapse. An expanded panel gets the down icon and the "show" text,
     * since the caller is about to collapse it, and a collapsed one gets the up icon and "hide".
     */
    private void actionHideShow() {
        if (showHideHandler != null) {
            showHideHandler.removeCallbacks(showHideRunnable);
        }

        if (expandableLayout.isExpanded()) {
            upDownTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_down, 0, 0, 0);
            upDownTextView.setText(R.string.show);
        } else {
            upDownTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_up, 0, 0, 0);
            upDownTextView.setText(R.string.hide);
        }
    }

    /**
     * Also cancels the pending collapse, but sets the label to match the current state: expanded
     * shows "hide", collapsed shows "show".
     */
    private void actionHideShowHandler() {
        if (showHideHandler != null) {
            showHideHandler.removeCallbacks(showHideRunnable);
        }

        if (expandableLayout.isExpanded()) {
            upDownTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_up, 0, 0, 0);
            upDownTextView.setText(R.string.hide);
        } else {
            upDownTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_down, 0, 0, 0);
            upDownTextView.setText(R.string.show);
        }
    }

    /**
     * Called by setCommonData for every question: the info panel is expanded if needed, its label
     * set, and a collapse posted for three seconds later. Both branches remove the earlier pending
     * collapse first, so only the newest question's timer runs.
     */
    private void handleUpDownsTimer() {

        if (!expandableLayout.isExpanded()) {
            expandableLayout.expand();
            actionHideShow();
        } else {
            actionHideShowHandler();
        }
        showHideHandler.postDelayed(showHideRunnable, 3000);
    }

    /**
     * Sets the label for the collapsed state and then collapses the panel.
     */
    private Runnable showHideRunnable = new Runnable() {
        @Override
        public void run() {

            actionHideShow();
            expandableLayout.collapse();
        }
    };

    /**
     * Asks for confirmation, then saves the current question exactly as a palette jump would,
     * except that the current isMarked value is written, and calls submitResult(false). Large
     * screens on Lollipop and later use the platform Material light alert theme.
     */
    private void submitTestDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(QuestionDisplayForClassPractice.this);
        if (((getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(QuestionDisplayForClassPractice.this, android.R.style.Theme_Material_Light_Dialog_Alert);
            }
        }
        builder.setTitle("Submit Test");
        builder.setMessage("Do you want to submit all your answers for this test?");
        builder.setCancelable(false);
        builder.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Pausing first stops the runnable, so the toolbar text setDuration reads
                        // is the final value for this question.
                        pauseTimer();
                        ReturnMethodValues duration = setDuration();
                        int isActuallySolved = duration.getSolved();
                        Double questionTime = (duration.getQuestionTime());
                        Cursor cursor = qBankDB.getCurrentMockTestQuestion(currentQuestionId);
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            // Time already stored for the question is added to the newly measured
                            // span, so revisiting a question accumulates its time.
                            int timeTaken = cursor.getInt(cursor.getColumnIndex("timeTaken"));
                            String numericUserSelectedOption = cursor.getString(cursor.getColumnIndex("numericUserSelectedOption"));
                            if (questionTypeId == NUMERIC_QUESTION) {
                                // Numeric questions take their solved flag and stored text from
                                // setNumericLogic instead of the button flags.
                                ReturnMethodValues returnMethodValues = setNumericLogic(numericUserSelectedOption);
                                isActuallySolved = returnMethodValues.getSolved();
                                numericUserSelectedOption = returnMethodValues.getUserSelected();
                            }

                            // Only one answer form is stored: for non-integer questions
                            // optionSelected is zeroed so only the A to D flags are saved; for
                            // integer questions A to D are zeroed because they stand for digits,
                            // and only optionSelected is saved.
                            if(questionTypeId != INTEGER_QUESTION)
                            {
                                optionSelected = 0;
                            }
                            else
                            {
                                isAselected =0;
                                isBselected =0;
                                isCselected =0;
                                isDselected =0;
                            }
                            qBankDB.updateMockTestQuestion(currentQuestionId, isActuallySolved, isAselected, isBselected, isCselected, isDselected, questionTime.intValue() + timeTaken, optionSelected, isMarked, numericUserSelectedOption);
                            Utils.closeResultSet(cursor);
                        }
                        // finishTiming was set by setDuration above.
                        startTiming = finishTiming;
                        submitResult(false);
                    }

                });
        builder.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        dialog.dismiss();

                    }
                });
        builder.show();
    }

    /**
     * Copies the row's type, question id and content kind into fields, rebuilds the activity
     * prefix, and fills the labels. The "Multiple Answers" text set on questionType is what the A
     * to D handlers compare against, so this label decides whether a click clears the other
     * options.
     */
    private void setCommonData(Cursor cursor) {
        questionTypeId = cursor.getInt(cursor.getColumnIndex("questionTypeId"));
        currentQuestionId = cursor.getInt(cursor.getColumnIndex("questionId"));
        mainType = cursor.getInt(cursor.getColumnIndex("type"));
        studentLoginId = Utils.getStudentLoginId(this);
        timeStamp = Utils.getCurrentDateTime();
        activities = "Time: " + timeStamp + ", Student Login Id: " + studentLoginId + ", QuestionId: " + currentQuestionId + ", Action Performed: ";
        String numericUserSelectedOption = cursor.getString(cursor.getColumnIndex("numericUserSelectedOption"));

        int multiple = cursor.getInt(cursor.getColumnIndex("isMultipleAnswer"));
        if (multiple == 1) {
            questionType.setText("Multiple Answers");
        } else {
            questionType.setText("Single Answer");
        }

        TextView qCountTextView = (TextView) findViewById(R.id.qcount);
        Utils.setArialFont(qCountTextView, this);
        // totalQuestions was set by setQuestionsStatus, which must run before the first call.
        qCountTextView.setText(String.format(Locale.ENGLISH, "%d of %d", qCount, totalQuestions));

        Integer positive = cursor.getInt(cursor.getColumnIndex("positiveMark"));
        String negative = cursor.getString(cursor.getColumnIndex("negativeMark"));
        final String section = cursor.getString(cursor.getColumnIndex("section"));
        String questionType = cursor.getString(cursor.getColumnIndex("questionType"));

        // The positive mark is read as an int and the negative mark as a string, so a fractional
        // negative mark is shown as stored.
        positiveMark.setText(String.format("Correct +%s", positive));
        negativeMark.setText(String.format("Incorrect -%s", negative));
        this.section.setText(section);
        mainQuestionTypes.setText(questionType);

        if (questionTypeId == NUMERIC_QUESTION) {
            // The saved numeric answer is put on screen here too; resetQT clears and sets it again
            // afterwards.
            if (numericUserSelectedOption != null && !numericUserSelectedOption.equals("")) {
                numericAnswer.setText(numericUserSelectedOption);
            }
        }
        // Every question load shows the info panel for three seconds.
        handleUpDownsTimer();
    }

    /**
     * Highlights the palette button of the shown question with a current-question drawable and a
     * zoom animation. id is the row's 1-based id and must lie between 1 and totalQuestions,
     * because it indexes questionsStatusButton[id - 1].
     */
    private void setZooming(int id, int isSolved, int isMarked) {
        Button my_button = questionsStatusButton[id - 1];
        Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);

        if (isMarked == 1 && isSolved == 1) {
            my_button.setBackground(getResources().getDrawable(R.drawable.current_question_marked_answered));
        } else if (isMarked == 1) {
            my_button.setBackground(getResources().getDrawable(R.drawable.current_question_marked));
        } else if (isSolved == 1) {
            my_button.setBackground(getResources().getDrawable(R.drawable.current_question_attempted));
        } else {
            my_button.setBackground(getResources().getDrawable(R.drawable.current_question_round_unattempted));
        }
        my_button.startAnimation(myAnim);
    }

    /**
     * Builds one palette button per question row, styled by its solved and marked state, and sets
     * totalQuestions. With no rows nothing is built and questionsStatusButton stays null.
     */
    private void setQuestionsStatus() {

        Cursor clonedCursor = qBankDB.getQuestionsFromMockTestQuestions();

        if (clonedCursor != null && clonedCursor.getCount() > 0) {

            totalQuestions = clonedCursor.getCount();

            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.question_status);

            questionsStatusButton = new Button[clonedCursor.getCount()];
            int i = 0;

            // Base size is 80 by 80 pixels with 9sp text: normal screens keep the size with 11sp
            // text, large screens use 50 pixels and 14sp, extra-large keep the size with 19sp, and
            // any other size uses 40 pixels with 9sp.
            int buttonHeight = 80;
            int buttonWidth = 80;
            int textSize = 9;

            switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
                case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                    textSize = 11;
                    break;
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    buttonHeight = 50;
                    buttonWidth = 50;
                    textSize = 14;
                    break;
                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    textSize = 19;
                    break;
                default:
                    buttonHeight = 40;
                    buttonWidth = 40;
                    break;
            }

            // The checks below run after the size switch and override it: a display taller than
            // 1280 pixels uses 119 pixels, and a density of exactly 213 then uses 55, which wins
            // when both apply.
            if ((getResources().getDisplayMetrics().heightPixels) > 1280) {
                buttonHeight = 119;
                buttonWidth = 119;
            }

            if ((getResources().getDisplayMetrics().densityDpi) == 213) {
                buttonHeight = 55;
                buttonWidth = 55;
            }

            while (clonedCursor.moveToNext()) {
                Button myButton = new Button(this);
                LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
                myButton.setLayoutParams(buttonLayoutParams);
                myButton.setTextColor(Color.parseColor("#1B1B1B"));

                // The Arial asset is loaded again for every button.
                Typeface typeface = Typeface.createFromAsset(getAssets(), "arial.ttf");
                myButton.setTypeface(typeface);

                myButton.setText("Q" + (i + 1));
                myButton.setTextSize(textSize);
                myButton.setGravity(Gravity.CENTER);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) myButton.getLayoutParams();
                layoutParams.setMargins(0, 0, 10, 0);
                myButton.setLayoutParams(layoutParams);


                int isSolved = clonedCursor.getInt(clonedCursor.getColumnIndex("isSolved"));
                int isMarked = clonedCursor.getInt(clonedCursor.getColumnIndex("isMarked"));

                // Solved and marked together take precedence, then solved alone, then marked
                // alone; the same order is used in changeQuestionStatus.
                if (isSolved == 1 && isMarked == 1) {
                    myButton.setBackground(getResources().getDrawable(R.drawable.marked_answered_question_button));
                } else if (isSolved == 1) {
                    myButton.setBackground(getResources().getDrawable(R.drawable.attempted_question_button));
                } else if (isMarked == 1) {
                    myButton.setBackground(getResources().getDrawable(R.drawable.marked_question_button));
                } else {
                    myButton.setBackground(getResources().getDrawable(R.drawable.round_button));
                }

                linearLayout.addView(myButton);
                questionsStatusButton[i] = myButton;
                // The view id is the 0-based index, which the click handler turns into a 1-based
                // position.
                questionsStatusButton[i].setId(i);
                i++;
            }

            for (i = 0; i < clonedCursor.getCount(); i++) {
                questionsStatusButton[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.hideKeyboard(QuestionDisplayForClassPractice.this);

                        int position = v.getId();
                        getQuestion(position);
                    }
                });
            }

            // The cursor is closed only inside the branch, so it is not closed when it has no
            // rows.
            Utils.closeResultSet(clonedCursor);
        }
    }

    /**
     * Handles a palette click: position arrives 0-based and becomes 1-based. The current question
     * is saved with its mark cleared, then the chosen row is loaded and next and previous are
     * enabled or disabled from whether neighbours exist.
     */
    private void getQuestion(int position) {

        position += 1;

        isMarked = 0;

        Utils.hideKeyboard(this);

        // The log entry carries the question being left and the chosen position, separated by a
        // comma.
        Utils.insertLog(this, LogActivity.QUESTION_PALLETE_CLICKED.getCode(), currentQuestionId + ", " + position);
        action = action + activities + " QUESTION_PALLETE_CLICKED : " + position;
        saveActivities(action, mockTestId);
        action = "";

        // setDuration must run before loading the new row, because it reads the toolbar text into
        // finishTiming, which becomes the new question's startTiming.
        ReturnMethodValues duration = setDuration();
        int isActuallySolved = duration.getSolved();
        Double questionTime = (duration.getQuestionTime());

        Cursor cursor = qBankDB.getCurrentMockTestQuestion(currentQuestionId);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int timeTaken = cursor.getInt(cursor.getColumnIndex("timeTaken"));
            String numericUserSelectedOption = cursor.getString(cursor.getColumnIndex("numericUserSelectedOption"));
            if (questionTypeId == NUMERIC_QUESTION) {
                ReturnMethodValues returnMethodValues = setNumericLogic(numericUserSelectedOption);
                isActuallySolved = returnMethodValues.getSolved();
                numericUserSelectedOption = returnMethodValues.getUserSelected();
            }

            // Same reason as in submitTestDialog: only one answer form is stored per type.
            if(questionTypeId != INTEGER_QUESTION)
            {
                optionSelected =0;
            }
            else
            {
                isAselected =0;
                isBselected =0;
                isCselected =0;
                isDselected =0;
            }

            int id = cursor.getInt(cursor.getColumnIndex("id"));
            // isMarked was set to 0 above, so the palette button of the question being left is
            // drawn unmarked.
            changeQuestionStatus(id, isActuallySolved, isMarked);
            Utils.closeResultSet(cursor);
            // Passes 0 for isMarked, so leaving a question through the palette stores it unmarked.
            qBankDB.updateMockTestQuestion(currentQuestionId, isActuallySolved, isAselected, isBselected, isCselected, isDselected, questionTime.intValue() + timeTaken, optionSelected, 0, numericUserSelectedOption);
            // Flags are cleared so the next question starts with no selection; resetQT below
            // restores any saved one.
            isAselected = 0;
            isBselected = 0;
            isCselected = 0;
            isDselected = 0;
            isEselected = 0;
            isFselected = 0;
            isGselected = 0;
            isHselected = 0;
            isIselected = 0;
            isJselected = 0;
            optionSelected = 0;
        }

        // Enabled first and corrected at the end by the previous-question lookup.
        setEnabled(prevButton);

        // Loads the row for the 1-based position; if none is found the screen keeps the old
        // question but the saves above have already happened.
        Cursor qData = qBankDB.getMockTestQuestion(position);

        if (qData != null && qData.moveToFirst()) {
            qCount = position;

            setCommonData(qData);
            int id = qData.getInt(qData.getColumnIndex("id"));
            int isSolved = qData.getInt(qData.getColumnIndex("isSolved"));
            int isMarked = qData.getInt(qData.getColumnIndex("isMarked"));

            setZooming(id, isSolved, isMarked);

            resetQT(qData);
            // Without this the new question's time would be measured from when the earlier
            // question was shown.
            startTiming = finishTiming;

            Utils.closeResultSet(qData);
        }

        setEnabled(clear);

        Cursor nextQuestionCursor = qBankDB.getNextMockTestQuestion(currentQuestionId);
        if (nextQuestionCursor != null && nextQuestionCursor.getCount() > 0) {
            setEnabled(nextButton);
            markForReview.setText(getResources().getString(R.string.markForReview));

            if (questionTypeId != COLUMN_MATCHING) {
                setEnabledWithFlag(markForReview, 1);
            }
        } else {
            setDisabled(nextButton);

            // On the last question mark for review is disabled only when the timer text equals the
            // zero-timer string; otherwise it keeps its state and gets the last-question label.
            if (toolbarTimer.getText().toString().trim().equals(getResources().getString(R.string.zero_timer).trim())) {
                setDisabled(markForReview);
            } else {
                markForReview.setText(getResources().getString(R.string.markForReviewLast));
            }
        }

        Utils.closeResultSet(nextQuestionCursor);

        Cursor prevQuestionCursor = qBankDB.getPreviousMockTestQuestion(currentQuestionId);
        if (prevQuestionCursor != null && prevQuestionCursor.getCount() > 0) {
            setEnabled(prevButton);
        } else {
            setDisabled(prevButton);
        }

        Utils.closeResultSet(prevQuestionCursor);
    }

    /**
     * Called by submitResult for every submit, manual or automatic: it hides the alert bar and
     * applies setLongDisabled to every navigation and answer control and every palette button.
     */
    private void disableViewsOnAutoSubmit() {
        alertLayout.setVisibility(View.GONE);
        setLongDisabled(prevButton);
        setLongDisabled(nextButton);
        setLongDisabled(markForReview);
        setLongDisabled(upDownLayout);
        setLongDisabled(buttonA);
        setLongDisabled(buttonB);
        setLongDisabled(buttonC);
        setLongDisabled(buttonD);
        setLongDisabled(buttonE);
        setLongDisabled(buttonF);
        setLongDisabled(buttonG);
        setLongDisabled(buttonH);
        setLongDisabled(buttonI);
        setLongDisabled(buttonJ);
        setLongDisabled(clear);
        setLongDisabled(numericAnswer);

        // Uses totalQuestions, so it expects the palette to have been built with that many
        // buttons.
        for (int i = 0; i < totalQuestions; i++) {
            setLongDisabled(questionsStatusButton[i]);
        }
    }

    /**
     * Applies setDisabledFlag with the same flag to mark for review, all ten answer buttons, clear
     * and the numeric field; restartTimer passes true and retryQuestion passes false.
     */
    private void disableViews(boolean disabled) {
        setDisabledFlag(markForReview, disabled);
        setDisabledFlag(buttonA, disabled);
        setDisabledFlag(buttonB, disabled);
        setDisabledFlag(buttonC, disabled);
        setDisabledFlag(buttonD, disabled);
        setDisabledFlag(buttonE, disabled);

        setDisabledFlag(buttonF, disabled);
        setDisabledFlag(buttonG, disabled);
        setDisabledFlag(buttonH, disabled);
        setDisabledFlag(buttonI, disabled);
        setDisabledFlag(buttonJ, disabled);

        setDisabledFlag(clear, disabled);
        setDisabledFlag(numericAnswer, disabled);
    }

    /**
     * Sends the test. If the test has a wifi name and no wifi connection exists, it first turns
     * wifi on and, on the first round, starts LongOperation to join the stored network, which
     * calls this method again. Otherwise it grades every row on the device, attaches the
     * compressed activity log and posts the result; a success reply stores a summary, saves the
     * question layout for the result screen and leaves this screen.
     */
    public void submitResult(boolean autoSubmitted) {

        // The progress dialog is shown only while the activity is not finishing.
        if (!isFinishing()) {
            showProgress(QuestionDisplayForClassPractice.this, "Submitting Test");
        }

        // Set before anything can fail; only a successful reply or the login redirect clears it,
        // which is what onCreate checks on the next start.
        Utils.savePreferenceData(this, "IS_SUBMIT", "true");

        // The toolbar now shows the zero-timer text; other handlers compare against that text to
        // decide whether mark for review stays enabled.
        toolbarTimer.setText(R.string.zero_timer);

        disableViewsOnAutoSubmit();

        if (autoSubmitted) {
            // The log code and the activity text differ only in whether the submit was automatic.
            Utils.insertLog(this, LogActivity.AUTO_SUBMIT_TEST.getCode(), currentQuestionId + "");
            action = action + activities + " AUTO_SUBMIT_TEST ";
            saveActivities(action, mockTestId);
            action = "";
        } else {
            Utils.insertLog(this, LogActivity.SUBMIT_TEST.getCode(), currentQuestionId + "");
            action = action + activities + " SUBMIT_TEST ";
            saveActivities(action, mockTestId);
            action = "";
        }

        Cursor cursor = qBankDB.getDataForMockTestId(testId);

        String wifiSSID = null;
        if(cursor != null && cursor.getCount() > 0){
            cursor.moveToFirst();
            wifiSSID = cursor.getString(cursor.getColumnIndex("wifiName"));

            Utils.closeResultSet(cursor);
        }

        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        boolean status = false;

        // status becomes true only when wifi is enabled and the connectivity service reports the
        // wifi network as connected.
        if (wifi != null && wifi.isWifiEnabled()) {

            Context context = getApplicationContext();
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo wifiNetwork = null;
            if (connectivity != null) {
                wifiNetwork = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            }

            if (wifiNetwork != null && wifiNetwork.isConnected()) {
                status = true;
            }
        } else {
            // Wifi that is off is turned on here and status stays false, so a test with a wifi
            // name always goes through the join path when wifi was off.
            if (wifi != null) {
                wifi.setWifiEnabled(true);
            }
        }

        if (wifiSSID != null && !status) {
            // First round: the stored network is joined in the background and this method runs
            // again when LongOperation finishes.
            if (cnt == 0) {
                qBankDB = DBHelper.getInstance(this);
                cursor = qBankDB.getDataForWifi();

                String wifipass = null;
                String wifiName = null;
                if (cursor != null && cursor.getCount() > 0) {
                    // Every row is read and only the last row's name and password are kept.
                    while (cursor.moveToNext()) {
                        wifiName = cursor.getString(cursor.getColumnIndex("wifiName"));
                        wifipass = cursor.getString(cursor.getColumnIndex("wifiPassword"));
                    }

                    Utils.closeResultSet(cursor);
                }

                new LongOperation(wifipass, wifiName).execute("");
            } else {
                // Second round still without a connection: the counter is reset so a later manual
                // submit can try joining again.
                cnt = 0;
                Toast.makeText(this, "Unable connect to internet please check your connection and submit the test", Toast.LENGTH_SHORT).show();
                dismissProgress();
            }
        } else {

            // Either the test has no wifi name or wifi is connected, so the results are built and
            // sent.
            String jAuth = Utils.getJAuth(this);
            final String contentType = Utils.getContentType(3);

            final Cursor questionCursor = qBankDB.getQuestionsFromMockTestQuestions();

            int isQSolved;
            boolean[] userSelectedOptions;
            Set<QuestionResult> questionResults = new HashSet<>();

            // This local testId shadows the field; it ends with the last row's value and is the id
            // the request carries.
            int testId = 0;

            while (questionCursor.moveToNext()) {

                int questionId = questionCursor.getInt(questionCursor.getColumnIndex("questionId"));
                testId = questionCursor.getInt(questionCursor.getColumnIndex("testId"));
                Integer duration = questionCursor.getInt(questionCursor.getColumnIndex("timeTaken"));
                int userGivenAnswerA = questionCursor.getInt(questionCursor.getColumnIndex("userGivenAnswerA"));
                int userGivenAnswerB = questionCursor.getInt(questionCursor.getColumnIndex("userGivenAnswerB"));
                int userGivenAnswerC = questionCursor.getInt(questionCursor.getColumnIndex("userGivenAnswerC"));
                int userGivenAnswerD = questionCursor.getInt(questionCursor.getColumnIndex("userGivenAnswerD"));

                // correct answers to compare with
                int answerA = questionCursor.getInt(questionCursor.getColumnIndex("answerA"));
                int answerB = questionCursor.getInt(questionCursor.getColumnIndex("answerB"));
                int answerC = questionCursor.getInt(questionCursor.getColumnIndex("answerC"));
                int answerD = questionCursor.getInt(questionCursor.getColumnIndex("answerD"));

                int partial = questionCursor.getInt(questionCursor.getColumnIndex("is_partial"));
                int partialRule = questionCursor.getInt(questionCursor.getColumnIndex("partialRule"));

                // This row's type, for the branches below; the shown question keeps its own.
                int questionTypeId = questionCursor.getInt(questionCursor.getColumnIndex("questionTypeId"));
                // The field is overwritten per row so the success handler reads the test record
                // for the graded rows.
                mockTestId = testId;
                isQSolved = questionCursor.getInt(questionCursor.getColumnIndex("isSolved"));
                // Three scorings: numeric rows compare text with a range or a tolerance, integer
                // rows compare one digit with ten answer columns, and the rest compare the A to D
                // columns.
                if (questionTypeId != INTEGER_QUESTION) {
                    if (questionTypeId == NUMERIC_QUESTION) {
                        // Numeric rows send a single true entry instead of per-option flags.
                        userSelectedOptions = new boolean[]{true};
                        // Result codes are those listed for the A to D branch below: 0 wrong, 1
                        // correct, 2 not attempted, 3 partially correct.
                        int result = 2;
                        String answer = questionCursor.getString(questionCursor.getColumnIndex("numericAnswer"));

                        String userSelected = questionCursor.getString(questionCursor.getColumnIndex("numericUserSelectedOption"));
                        String range = answer;

                        // An answer like "2.5,3.5" is a range. A range question that is not solved
                        // skips this branch, reaches the tolerance branch below and gets 2 there
                        // because isQSolved is not 1.
                        if (range != null && range.contains(",") && isQSolved == 1) {

                            String[] spl = range.split(",");
                            if (spl.length == 2 && userSelected != null) {
                                boolean in;
                                // The bounds may come in either order: with "3.5,2.5" and the
                                // user's "3", min and max give 2.5 to 3.5 and the result is 1; a
                                // user value of "4" gives 0.
                                float min = Float.parseFloat(spl[0]), max = Float.parseFloat(spl[1]), user = Float.parseFloat(userSelected.trim());

                                in = (Math.min(min, max) <= user) && (Math.max(min, max) >= user);

                                result = (in == true) ? 1 : 0;
                            }
                            else
                                result = 2;
                        } else {
                            // Single-value answers accept any user value within the stored
                            // difference: answer 9.81 with difference 0.05 accepts 9.78, since
                            // |9.81 - 9.78| = 0.03 is at most 0.05.
                            Float diff = questionCursor.getFloat(questionCursor.getColumnIndex("numericAnswerDifference"));
                            if (answer != null) {
                                if (isQSolved == 1) {

                                    boolean in;
                                    float ans = Float.parseFloat(answer.trim());
                                    float user = Float.parseFloat(userSelected.trim());
                                    float difference = Math.abs(ans - user);
                                    in = difference <= diff;
                                    result = (in == true) ? 1 : 0;
                                } else {
                                    result = 2;
                                }
                            } else {
                                result = 2;
                            }
                        }

                        QuestionResult questionResult = new QuestionResult(
                                questionId,
                                userSelectedOptions,
                                duration,
                                result,
                                userSelected);

                        questionResults.add(questionResult);

                    } else {

                        int result; // result = 0: wrong i.e. 0%, 1: correct i.e. 100%, 2: not attempted, 3:partially correct
                        if (isQSolved == 1) {
                            // Correct only when all four user columns equal all four answer
                            // columns, so missing one right option or adding a wrong one gives 0
                            // before the partial check.
                            if (answerA == userGivenAnswerA && answerB == userGivenAnswerB && answerC == userGivenAnswerC && answerD == userGivenAnswerD) {
                                result = 1;
                            } else {
                                result = 0;
                            }

                            // checking if answers are partially correct
                            if (partial == 1 && result == 0) {
                                // Both sets become comma-separated letters in A to D order, such
                                // as "A,C".
                                StringBuffer userSelectedAnswers = answerSet(userGivenAnswerA, userGivenAnswerB, userGivenAnswerC, userGivenAnswerD);

                                StringBuffer correctAnswers = answerSet(answerA, answerB, answerC, answerD);

                                // An empty string splits into one empty element, so correctAnswers
                                // always yields at least one element and the percentage below
                                // never divides by zero.
                                String[] userValues = userSelectedAnswers.toString().split(",");
                                boolean isPartiallyCorrect = false;

                                // Rule 1: at least half of the right options chosen and every
                                // choice right; with right answers A,B,C,D and choices A,B, 2 *
                                // 100 / 4 = 50 gives 3, while A alone gives 25 and stays 0. Rule
                                // 2: every choice right, whatever the count. Any other rule value
                                // marks every wrong answer on a partial question as partially
                                // correct.
                                switch (partialRule) {
                                    case 1:
                                        // at least 50% correct = partially correct
                                        int correctAnsCount = correctAnswers.toString().split(",").length;
                                        // Calculate if partially correct is at least 50% and all user values are available in correct answer string
                                        if ((userValues.length * 100 / correctAnsCount) >= 50) {
                                            isPartiallyCorrect = true;
                                            // Membership is a substring test on strings like
                                            // "A,B,C"; single letters never match the commas, so
                                            // it works as a set test.
                                            for(String value: userValues){
                                                if(!correctAnswers.toString().contains(value)){
                                                    isPartiallyCorrect = false;
                                                    break;
                                                }
                                            }
                                        }
                                        break;
                                    case 2:
                                        isPartiallyCorrect = true;
                                        // Calculate if all user values are available
                                        for(String value: userValues){
                                            if(!correctAnswers.toString().contains(value)){
                                                isPartiallyCorrect = false;
                                                break;
                                            }
                                        }
                                        break;
                                    default:
                                        isPartiallyCorrect = true;
                                        break;
                                }
                                if (isPartiallyCorrect) {
                                    result = 3;
                                }
                            }
                        } else {
                            result = 2;
                        }

                        // The per-option flags follow A, B, C, D order.
                        userSelectedOptions = new boolean[]{userGivenAnswerA == 1, userGivenAnswerB == 1, userGivenAnswerC == 1, userGivenAnswerD == 1};

                        StringBuilder userSelected = new StringBuilder();

                        // The letters are read back through HashMap key iteration, so the order of
                        // the comma-separated string follows that iteration and not necessarily A
                        // to D.
                        Map<String, Integer> map = new HashMap<>();
                        map.put("A", userGivenAnswerA);
                        map.put("B", userGivenAnswerB);
                        map.put("C", userGivenAnswerC);
                        map.put("D", userGivenAnswerD);

                        Iterator iterator = map.keySet().iterator();

                        while (iterator.hasNext()) {
                            String key = iterator.next().toString();
                            Integer value = map.get(key);

                            if (value == 1) {
                                userSelected.append(key).append(",");
                            }
                        }
                        // Drops the trailing comma: "A,C," becomes "A,C"; no choice gives null in
                        // the request.
                        if (userSelected.length() > 0 && userSelected.substring(userSelected.length() - 1, userSelected.length()).equals(",")) {
                            userSelected = new StringBuilder(userSelected.substring(0, userSelected.length() - 1));
                        }

                        QuestionResult questionResult = new QuestionResult(
                                questionId,
                                userSelectedOptions,
                                duration,
                                result,
                                userSelected.length() > 0 ? userSelected.toString() : null);

                        questionResults.add(questionResult);
                    }
                } else {

                    // Integer rows need the extra answer columns E to J for the digits 4 to 9.
                    int answerE = questionCursor.getInt(questionCursor.getColumnIndex("answerE"));
                    int answerF = questionCursor.getInt(questionCursor.getColumnIndex("answerF"));
                    int answerG = questionCursor.getInt(questionCursor.getColumnIndex("answerG"));
                    int answerH = questionCursor.getInt(questionCursor.getColumnIndex("answerH"));
                    int answerI = questionCursor.getInt(questionCursor.getColumnIndex("answerI"));
                    int answerJ = questionCursor.getInt(questionCursor.getColumnIndex("answerJ"));

                    int result;
                    String userSelected = null;
                    // The stored value is digit + 1. A stored 6 becomes digit 5, sent as "5" and
                    // checked against answerF; a stored 1 becomes digit 0 and is checked against
                    // answerA.
                    int selectedOption = questionCursor.getInt(questionCursor.getColumnIndex("userSelectedOption"));

                    if (isQSolved == 1) {
                        if (selectedOption != 0) {
                            selectedOption = selectedOption - 1;

                            userSelected = String.valueOf(selectedOption);

                            switch (selectedOption) {
                                case 0:
                                    result = (answerA == 1) ? 1 : 0;
                                    break;
                                case 1:
                                    result = (answerB == 1) ? 1 : 0;
                                    break;
                                case 2:
                                    result = (answerC == 1) ? 1 : 0;
                                    break;
                                case 3:
                                    result = (answerD == 1) ? 1 : 0;
                                    break;
                                case 4:
                                    result = (answerE == 1) ? 1 : 0;
                                    break;
                                case 5:
                                    result = (answerF == 1) ? 1 : 0;
                                    break;
                                case 6:
                                    result = (answerG == 1) ? 1 : 0;
                                    break;
                                case 7:
                                    result = (answerH == 1) ? 1 : 0;
                                    break;
                                case 8:
                                    result = (answerI == 1) ? 1 : 0;
                                    break;
                                case 9:
                                    result = (answerJ == 1) ? 1 : 0;
                                    break;
                                default:
                                    result = 0;
                                    break;
                            }
                        } else {
                            // A row marked solved with no stored digit counts as wrong, not as
                            // unattempted.
                            result = 0;
                        }
                    } else {
                        result = 2;
                    }

                    // Integer rows send four false flags; the digit travels only in userSelected.
                    QuestionResult questionResult = new QuestionResult(
                            questionId,
                            new boolean[]{false, false, false, false}, /* not using this array field for integer questions */
                            duration,
                            result,
                            userSelected);

                    questionResults.add(questionResult);
                }
            }

            final String wifiSSIDMain = wifiSSID;
            Utils.closeResultSet(questionCursor);

            // The request is built from the local testId taken from the last graded row and the
            // set of results.
            TestResultRequest testResult = new TestResultRequest(testId, questionResults);

            // for logs in activity test
            JSONObject logJson = new JSONObject();


            // The activity log becomes one JSON object keyed by each row's currentTime, with the
            // action code and attribute as a two-element array.
            Cursor logCursor = qBankDB.getLogData();
            if (logCursor != null && logCursor.getCount() > 0) {
                while (logCursor.moveToNext()) {
                    List<String> list = new ArrayList<>();
                    list.add(Integer.toString(logCursor.getInt(logCursor.getColumnIndex("actions"))));
                    list.add(logCursor.getString(logCursor.getColumnIndex("attribute")));
                    try {
                        String currentTime = logCursor.getString(logCursor.getColumnIndex("currentTime"));
                        // JSONObject.put replaces an existing key, so two log rows with the same
                        // currentTime keep only the later one.
                        logJson.put(currentTime, new JSONArray(list));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Utils.closeResultSet(logCursor);
            }


            try {
                // The log JSON is UTF-8 encoded and gzip-compressed before going into the request
                // as bytes.
                byte[] jsondata = compress(logJson.toString().getBytes("UTF-8"));
                testResult.setLogActivity(jsondata);
                testResult.setLogActive(true);

                // The auto-submit flag is only set when true and is left at its default otherwise.
                if (autoSubmitted) {
                    testResult.setAutoSubmit(true);
                }

                Gson gson = new Gson();
                String jsonString = gson.toJson(testResult);


                Integer studentId = Utils.getStudentId(this);

                Log.d("jsonString :", jsonString);
                // The result JSON is sent as a string with the auth token, the content type and
                // the student id.
                Call<SubmitMockTestResponse> call = RetrofitBuilder.getClient(StaticConstants.TIME_OUT_NORMAL, true).create(RetrofitServices.class).
                        submitMockTest(jAuth, contentType, jsonString, Integer.toString(studentId));
                call.enqueue(new Callback<SubmitMockTestResponse>() {
                    @Override
                    public void onResponse(Call<SubmitMockTestResponse> call, Response<SubmitMockTestResponse> response) {
                        // Any other status than 200, apart from 406, only shows a connection
                        // toast; the local data stays for another try.
                        if (response.code() == 200 && response.isSuccessful()) {

                            if (qBankDB == null) {
                                qBankDB = DBHelper.getInstance(QuestionDisplayForClassPractice.this);
                            }

                            final SubmitMockTestResponse submitMockTestResponse = response.body();

                            // The local question rows are deleted and IS_SUBMIT is cleared as soon
                            // as a 200 arrives.
                            qBankDB.deleteRecordFromMockTestQuestions();
                            Utils.clearPreferenceDataOne(QuestionDisplayForClassPractice.this, "IS_SUBMIT");

                            Cursor cursorTest = qBankDB.getDataForMockTestId(mockTestId);

                            if (submitMockTestResponse != null && cursorTest != null && cursorTest.getCount() > 0) {
                                MockTestVo bean = new MockTestVo();
                                int forTest = 0;
                                if (cursorTest.moveToFirst()) {
                                    // classPracticeTest decides the outcome: 0 stores the summary
                                    // locally and opens the result screen, any other value shows a
                                    // toast and returns to the test list without storing it.
                                    forTest = cursorTest.getInt(cursorTest.getColumnIndex("classPracticeTest"));
                                    bean.setId(submitMockTestResponse.getTestId());
                                    bean.setName(cursorTest.getString(cursorTest.getColumnIndex("mockTestName")));
                                    bean.setDurationInMinutes(cursorTest.getLong(cursorTest.getColumnIndex("testDuration")));
                                    bean.setStrExamDate(cursorTest.getString(cursorTest.getColumnIndex("examDate")));
                                    bean.setNumberOfQuestions(submitMockTestResponse.getTotalQuestions());
                                    // Attempted questions are the total minus those the server
                                    // counts as unattempted.
                                    bean.setAttemptedQuestions(submitMockTestResponse.getTotalQuestions() - submitMockTestResponse.getUnAttemptedQuestions());
                                    bean.setScore(submitMockTestResponse.getScore());
                                    bean.setOutOfScore(submitMockTestResponse.getOutOfScore());
                                    bean.setCorrectAnswer(Double.valueOf(submitMockTestResponse.getCorrectAnswers()).intValue());
                                    // Incorrect = total - unattempted - correct - partial; with 20
                                    // total, 3 unattempted, 12 correct and 2 partial this gives 3.
                                    // Correct answers arrive as a double and are truncated to int.
                                    bean.setInCorrectAnswer(submitMockTestResponse.getTotalQuestions() - submitMockTestResponse.getUnAttemptedQuestions() - Double.valueOf(submitMockTestResponse.getCorrectAnswers()).intValue() - submitMockTestResponse.getPartialCorrect());
                                    bean.setBonus(submitMockTestResponse.getBonus());
                                    bean.setTestType(1);
                                    bean.setPartialAnswer(submitMockTestResponse.getPartialCorrect());
                                    bean.setResultShowHide(submitMockTestResponse.isResultShowHide());
                                    if (forTest == 0) {
                                        // The previous locally stored result is deleted so only
                                        // this test's summary is kept.
                                        qBankDB.deleteRecordFromTestResult();
                                        qBankDB.insertIntoTestResult(bean);
                                        int studentId = Utils.getStudentId(QuestionDisplayForClassPractice.this);
                                        qBankDB.insertIntoTest(bean, studentId);
                                    }
                                }

                                Utils.closeResultSet(cursorTest);

                                Cursor cursor = qBankDB.getQuestionsFromMockTestQuestions();

                                if (cursor != null && cursor.getCount() > 0) {

                                    // section -> question type -> (answer kind or group id) -> questions
                                    Map<String, Map<Integer, Map<Integer, Set<QuestionMobileVo>>>> source = new TreeMap<>();

                                    // Rows are grouped by section, then question type, then an
                                    // inner key, before being flattened for
                                    // insertQuestionsInResult.
                                    while (cursor.moveToNext()) {

                                        QuestionMobileVo question = new QuestionMobileVo();

                                        String section = cursor.getString(cursor.getColumnIndex("section"));
                                        Integer qId = cursor.getInt(cursor.getColumnIndex("questionId"));
                                        Integer qTypeId = cursor.getInt(cursor.getColumnIndex("questionTypeId"));
                                        Integer gId = cursor.getInt(cursor.getColumnIndex("group_id"));
                                        boolean isMultipleAns;

                                        if (cursor.getInt(cursor.getColumnIndex("isMultipleAnswer")) == 1) {
                                            isMultipleAns = true;
                                        } else {
                                            isMultipleAns = false;
                                        }

                                        question.setSection(section);
                                        question.setId(qId);
                                        question.setQuestionTypeId(qTypeId);
                                        question.setGroupId(gId);
                                        question.setMultipleAnswer(isMultipleAns);
                                        // Every row is stored with type 3 whatever its content
                                        // kind was during the test.
                                        question.setType(3);

                                        Set<QuestionMobileVo> value;

                                        // Type 2 rows are grouped by their group_id; every other
                                        // type by the single-answer or multiple-answer key from
                                        // Constants. New inner maps and sets are created the first
                                        // time a section, type or key is seen.
                                        if (source.containsKey(section)) {

                                            if (source.get(section).containsKey(qTypeId)) {

                                                Map<Integer, Set<QuestionMobileVo>> subMap = source.get(section).get(qTypeId);

                                                if (qTypeId != 2) {

                                                    value = new TreeSet<>();

                                                    if (isMultipleAns) {
                                                        if (subMap.containsKey(Constants.MULTIPLE_ANSWER)) {
                                                            subMap.get(Constants.MULTIPLE_ANSWER).add(question);
                                                        } else {
                                                            value.add(question);
                                                            subMap.put(Constants.MULTIPLE_ANSWER, value);
                                                        }
                                                    } else {
                                                        if (subMap.containsKey(Constants.SINGLE_ANSWER)) {
                                                            subMap.get(Constants.SINGLE_ANSWER).add(question);
                                                        } else {
                                                            value.add(question);
                                                            subMap.put(Constants.SINGLE_ANSWER, value);
                                                        }
                                                    }
                                                } else {
                                                    if (subMap.containsKey(gId)) {
                                                        subMap.get(gId).add(question);
                                                    } else {
                                                        value = new TreeSet<>();
                                                        value.add(question);
                                                        subMap.put(gId, value);
                                                    }
                                                }
                                            } else {
                                                Map<Integer, Set<QuestionMobileVo>> subTypeMap = new TreeMap<>();
                                                Map<Integer, Map<Integer, Set<QuestionMobileVo>>> typeMap = source.get(section);

                                                value = new TreeSet<>();

                                                if (qTypeId != 2) {

                                                    value.add(question);

                                                    if (isMultipleAns) {
                                                        subTypeMap.put(Constants.MULTIPLE_ANSWER, value);
                                                    } else {
                                                        subTypeMap.put(Constants.SINGLE_ANSWER, value);
                                                    }

                                                    typeMap.put(qTypeId, subTypeMap);

                                                } else {

                                                    value.add(question);
                                                    subTypeMap.put(gId, value);
                                                    typeMap.put(qTypeId, subTypeMap);
                                                }
                                            }

                                        } else {

                                            Map<Integer, Set<QuestionMobileVo>> subMap = new TreeMap<>();
                                            Map<Integer, Map<Integer, Set<QuestionMobileVo>>> typeMap = new TreeMap<>();
                                            value = new TreeSet<>();

                                            if (qTypeId != 2) {
                                                value.add(question);

                                                if (isMultipleAns) {
                                                    subMap.put(Constants.MULTIPLE_ANSWER, value);
                                                } else {
                                                    subMap.put(Constants.SINGLE_ANSWER, value);
                                                }
                                                typeMap.put(qTypeId, subMap);
                                                source.put(section, typeMap);
                                            } else {
                                                value.add(question);
                                                subMap.put(gId, value);
                                                typeMap.put(qTypeId, subMap);
                                                source.put(section, typeMap);
                                            }
                                        }
                                    }

                                    // Flattening follows the TreeMap key order of section, then
                                    // type, then inner key; the LinkedHashSet keeps that order and
                                    // ignores duplicates.
                                    if (!source.isEmpty()) {
                                        Set<QuestionMobileVo> sets = new LinkedHashSet<>();
                                        for (String key : source.keySet()) {
                                            if (source.get(key) != null) {
                                                for (Integer subKey : source.get(key).keySet()) {
                                                    Map<Integer, Set<QuestionMobileVo>> subMap = source.get(key).get(subKey);
                                                    // Both branches add every inner set in key order, so
                                                    // type 2 and other types are flattened the same way.
                                                    if (subKey != 2) {
                                                        if (subMap != null && !subMap.isEmpty()) {
                                                            for (Map.Entry<Integer, Set<QuestionMobileVo>> entry : subMap.entrySet()) {
                                                                sets.addAll(entry.getValue());
                                                            }
                                                        }
                                                    } else {
                                                        if (subMap != null && !subMap.isEmpty()) {
                                                            for (Map.Entry<Integer, Set<QuestionMobileVo>> entry : subMap.entrySet()) {
                                                                sets.addAll(entry.getValue());
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        qBankDB.insertQuestionsInResult(sets);
                                    }
                                }

                                // remove the test network and disable wifi
                                if (wifiSSIDMain != null) {
                                    WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                    if (wifi != null) {
                                        // Removes the connected network when it is the test's
                                        // or the one that LongOperation joined, and then turns
                                        // wifi off, mirroring the switch-off done in onCreate for
                                        // tests with a wifi name.
                                        String connectedSSID = wifi.getConnectionInfo().getSSID().replace("\"", "");
                                        if (wifiSSIDMain.equals(connectedSSID) || connectedSSID.equals(joinedWifiName))
                                            wifi.removeNetwork(wifi.getConnectionInfo().getNetworkId());
                                        wifi.setWifiEnabled(false);
                                    }
                                }

                                // The cursor is closed after leaving the screen, inside the
                                // success branch.
                                if (forTest == 0) {
                                    Intent testResultIntent = new Intent(QuestionDisplayForClassPractice.this, TestResult.class);
                                    startActivity(testResultIntent);
                                    finish();
                                } else {
                                    Toast.makeText(getApplicationContext(), "Test submitted successfully,Result will be available after the end date of exam.", Toast.LENGTH_LONG).show();
                                    Intent testResultIntent = new Intent(QuestionDisplayForClassPractice.this, Mock.class);
                                    startActivity(testResultIntent);
                                    finish();
                                }

                                Utils.closeResultSet(cursor);
                            }
                        } else if (response.code() == 406) {
                            // 406 means the server already has this test: the user is told and the
                            // local question rows are deleted.
                            alertDialogAction(QuestionDisplayForClassPractice.this, "Instruction", "This mock test has been already submitted", "OK");
                            qBankDB.deleteRecordFromMockTestQuestions();
                        } else {
                            Toast.makeText(QuestionDisplayForClassPractice.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                        }
                        // Runs for every status, after the branch handling it.
                        dismissProgress();
                    }

                    @Override
                    public void onFailure(Call<SubmitMockTestResponse> call, Throwable t) {
                        dismissProgress();
                        String errorMessage = t.getLocalizedMessage();
                        // Matches the Gson message raised when a string arrives where the reply
                        // object was expected. This case sends the user to log in and clears
                        // IS_SUBMIT; every other failure only shows a snack message.
                        if (errorMessage != null && errorMessage.toLowerCase().contains("Expected BEGIN_OBJECT but was STRING at ".trim().toLowerCase())) {
                            redirectToLogin();
                            Utils.clearPreferenceDataOne(QuestionDisplayForClassPractice.this, "IS_SUBMIT");
                        } else {
                            Utils.showSnackToast(container, "Please check your internet connection!");
                        }

                    }
                });

            } catch (Exception e) {
                // An exception while compressing, serialising or starting the call only dismisses
                // the progress; IS_SUBMIT stays "true".
                dismissProgress();
            }


        }
    }


    /**
     * Returns the letters whose value is 1, comma-separated in A to D order: (1, 0, 1, 1) gives
     * "A,C,D" and all zeros give an empty buffer. val only records whether a letter was already
     * written, so later letters get a leading comma.
     */
    private StringBuffer answerSet(Integer userGivenAnswerA, Integer userGivenAnswerB, Integer userGivenAnswerC, Integer userGivenAnswerD) {
        StringBuffer stringBuffer = new StringBuffer();
        int val =0;
        if (userGivenAnswerA == 1) {
            val=1;
            stringBuffer.append("A");
        }

        if (userGivenAnswerB == 1) {
            if (val != 0) {
                stringBuffer.append(",B");
            } else {
                val++;
                stringBuffer.append("B");

            }
        }
        if (userGivenAnswerC == 1) {
            if (val != 0) {
                stringBuffer.append(",C");
            } else {
                val++;
                stringBuffer.append("C");
            }
        }
        if (userGivenAnswerD == 1) {
            if (val != 0) {
                stringBuffer.append(",D");
            } else {
                // The count is not raised after D because no letter follows it.
                stringBuffer.append("D");
            }

        }
        return stringBuffer;
    }

    /**
     * Joins the stored wifi network and waits for a connection in the background, then calls
     * submitResult again. The network is configured and joined in onPreExecute, on the main
     * thread; doInBackground only polls.
     */
    @SuppressLint("StaticFieldLeak")
    private class LongOperation extends AsyncTask<String, Void, String> {
        ProgressDialog progress = null;
        private String wifipass;
        private String wifiSSID;

        private LongOperation(String wifipass, String wifiSSID) {
            this.wifipass = wifipass;
            this.wifiSSID = wifiSSID;

        }

        @Override
        protected String doInBackground(final String... params) {

            // Nothing runs once the activity is finishing, though onPostExecute is still called
            // with null.
            if (!isFinishing()) {
                WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                int attempts = 0;
                if (wifi != null) {
                    wifi.setWifiEnabled(true);
                }

                ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo wifiNetwork = null;

                // wait up to 18 x 5 seconds for the wifi connection
                do {

                    // The loop stops after 18 rounds, when the wifi NetworkInfo is null, or when
                    // it reports connected; each round sleeps 5 seconds after reading the state,
                    // so even an immediate connection costs one 5-second wait.
                    attempts++;
                    if (connectivity != null) {
                        wifiNetwork = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    }

                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                } while (attempts < 18 && wifiNetwork != null && !wifiNetwork.isConnected());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // A finishing activity skips the retry; otherwise the counter goes to 1 so the second
            // submitResult call gives up with a toast if there is still no connection.
            if (!isFinishing()) {
                try {
                    if (progress != null) {
                        progress.dismiss();
                    }

                    cnt++;
                    submitResult(false);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {

                    // Cleared in every case so the dialog is not dismissed twice.
                    progress = null;
                }
            }
        }

        @Override
        protected void onPreExecute() {

            // Runs on the main thread before doInBackground: shows an indeterminate non-cancelable
            // progress dialog and then adds and enables the network, so polling starts after the
            // join request.
            if (!isFinishing()) {
                progress = new ProgressDialog(QuestionDisplayForClassPractice.this);
                progress.setMessage("Connecting to Internet....");
                progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progress.setIndeterminate(true);
                progress.setProgress(0);
                progress.setCancelable(false);
                progress.show();

                // Without both a name and a password no network is added, and the background wait
                // only polls the existing state.
                if (wifipass != null && wifiSSID != null) {

                    WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                    WifiConfiguration wConfig = new WifiConfiguration();
                    // WifiConfiguration expects a plain SSID wrapped in double quotes;
                    // ScanResult.SSID below has none, so the scan comparison uses the bare name.
                    wConfig.SSID = "\"" + wifiSSID + "\"";

                    if (wifi != null) {

                        List<ScanResult> scanResults = wifi.getScanResults();
                        if (scanResults != null) {

                            for (ScanResult result : scanResults) {
                                if (wifiSSID.equals(result.SSID)) {

                                    String Capabilities = result.capabilities;
                                    // The first scan result with the same name picks the key type:
                                    // WPA or WPA2 sets a quoted pre-shared key, WEP sets key 0
                                    // with the WEP40 cipher and no key management, and an open
                                    // network only sets no key management. A name not found in the
                                    // scan leaves the configuration with only the SSID.
                                    if (Capabilities.contains("WPA2") || Capabilities.contains("WPA")) {
                                        wConfig.preSharedKey = "\"" + wifipass + "\"";
                                    } else if (Capabilities.contains("WEP")) {
                                        wConfig.wepKeys[0] = "\"" + wifipass + "\"";
                                        wConfig.wepTxKeyIndex = 0;
                                        wConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                                        wConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                                    } else {
                                        wConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                                    }
                                    break;
                                }

                            }
                        } else {
                            // With no scan results at all the password is used as a WPA pre-shared
                            // key.
                            wConfig.preSharedKey = "\"" + wifipass + "\"";
                        }

                        int netId = wifi.addNetwork(wConfig);
                        // The name is recorded right after addNetwork so the post-submit cleanup
                        // can match the network the device ends up on.
                        joinedWifiName = wifiSSID;

                        // enableNetwork with true also disables other configured networks so this
                        // one is preferred; reconnect then starts the join.
                        wifi.enableNetwork(netId, true);

                        wifi.reconnect();
                    }

                }

            }

        }

    }

    /**
     * Gzips the whole array in memory. An IOException is printed and whatever was written so far
     * is returned; an empty input still yields a gzip header and trailer.
     */
    public static byte[] compress(byte[] data) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        try {
            GZIPOutputStream zipStream = new GZIPOutputStream(byteStream);
            zipStream.write(data);
            zipStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteStream.toByteArray();
    }


    /**
     * Listener callback: returns to the test list with CLEAR_TOP so the screens above it are
     * removed, then closes this one.
     */
    @Override
    public void onActioned() {

        Intent i = new Intent(this, Mock.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Called after a question fetch. When the retry limit is exceeded the timer is paused,
     * disableViews(false) is applied and the content area shows a RETRY button that fetches the
     * same question into the same view. Otherwise the timer is restarted through restartTimer and
     * the fetched row is shown again through the image or text path chosen by the view's type.
     */
    @Override
    public void retryQuestion(boolean hasExceededLimit, final int questionId, final View view) {
        if (hasExceededLimit) {
            disableViews(false);
            pauseTimer();

            final LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayout);
            final Button retry = new Button(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(50, 300, 50, 50);
            layoutParams.gravity = Gravity.CENTER;
            retry.setLayoutParams(layoutParams);
            retry.setText("RETRY");
            retry.setBackground(getResources().getDrawable(R.drawable.circle_retry));
            retry.setGravity(Gravity.CENTER);
            ll.removeAllViews();
            ll.addView(retry);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.sleepView(v);
                    retry.setVisibility(View.GONE);
                    getQuestionImage(questionId, view);
                }
            });
        } else if (toolbarTimer != null) {
            restartTimer();
            Cursor cursor = getCursor(questionId);
            if (cursor != null) {
                // ImageView is checked before TextView, so the image path is taken whenever the
                // target view is an ImageView.
                if (view instanceof ImageView) {
                    addImageIntoLayout(cursor);
                } else if (view instanceof TextView) {
                    addTextIntoLayout(cursor);
                }
                Utils.closeResultSet(cursor);
            }
        }
    }

    /**
     * Toggles button A, which is option A or the digit 5 in integer questions. The background
     * color decides the direction: the class paints buttons #343434 and #f27835, which as opaque
     * ARGB ints are -13355980 and -886731, so a click on an unselected button selects and a click
     * on a selected one deselects; any other color does nothing.
     */
    public void optionASelected(View v) {

        int colorCode = ((ColorDrawable) v.getBackground()).getColor();
        // The label set by setCommonData picks multi-answer mode, where other options keep their
        // state, or single-answer mode, where selecting clears every other button and flag.
        if (questionType != null && questionType.getText().equals("Multiple Answers")) {
            switch (colorCode) {
                case -13355980:
                    if(questionTypeId != INTEGER_QUESTION)
                    {
                        Utils.insertLog(this, LogActivity.OPTION_A_SELECTED.getCode(), currentQuestionId + "");
                        action = action + activities + " OPTION_A_SELECTED \n";
                    }
                    else
                    {
                        Utils.insertLog(this, LogActivity.OPTION_FIVE_SELECTED.getCode(), currentQuestionId + "");
                        action = action + activities + " OPTION_FIVE_SELECTED \n";
                    }

                    // optionSelected becomes 6, digit 5 + 1; for non-integer questions it is
                    // zeroed before saving, so only isAselected matters there.
                    isAselected = 1;
                    optionSelected = 6;
                    buttonA.setBackgroundColor(Color.parseColor("#f27835"));
                    break;
                case -886731:
                    if(questionTypeId != INTEGER_QUESTION)
                    {
                        Utils.insertLog(this, LogActivity.OPTION_A_DESELECTED.getCode(), currentQuestionId + "");
                        action = action + activities + " OPTION_A_DESELECTED \n";
                    }
                    else
                    {
                        Utils.insertLog(this, LogActivity.OPTION_FIVE_DESELECTED.getCode(), currentQuestionId + "");
                        action = action + activities + " OPTION_FIVE_DESELECTED \n";
                    }
                    buttonA.setBackgroundColor(Color.parseColor("#343434"));
                    isAselected = 0;
                    optionSelected = 0;
                    break;
                default:
                    break;
            }
        } else { // single answer type
            switch (colorCode) {
                case -13355980:
                    if(questionTypeId != INTEGER_QUESTION) {
                        Utils.insertLog(this, LogActivity.OPTION_A_SELECTED.getCode(), currentQuestionId + "");
                        action = action + activities + " OPTION_A_SELECTED \n";
                    }
                    else
                    {
                        Utils.insertLog(this, LogActivity.OPTION_FIVE_SELECTED.getCode(), currentQuestionId + "");
                        action = action + activities + " OPTION_FIVE_SELECTED \n";
                    }

                    // Single-answer selection repaints and clears all nine other buttons,
                    // including the digit buttons hidden for A to D questions, so exactly one flag
                    // stays set.
                    buttonA.setBackgroundColor(Color.parseColor("#f27835"));
                    isAselected = 1;
                    optionSelected = 6;
                    buttonB.setBackgroundColor(Color.parseColor("#343434"));
                    buttonC.setBackgroundColor(Color.parseColor("#343434"));
                    buttonD.setBackgroundColor(Color.parseColor("#343434"));
                    buttonE.setBackgroundColor(Color.parseColor("#343434"));
                    buttonF.setBackgroundColor(Color.parseColor("#343434"));
                    buttonG.setBackgroundColor(Color.parseColor("#343434"));
                    buttonH.setBackgroundColor(Color.parseColor("#343434"));
                    buttonI.setBackgroundColor(Color.parseColor("#343434"));
                    buttonJ.setBackgroundColor(Color.parseColor("#343434"));
                    isBselected = 0;
                    isCselected = 0;
                    isDselected = 0;
                    isEselected = 0;
                    isFselected = 0;
                    isGselected = 0;
                    isHselected = 0;
                    isIselected = 0;
                    isJselected = 0;
                    break;

                case -886731:
                    if(questionTypeId != INTEGER_QUESTION) {
                        Utils.insertLog(this, LogActivity.OPTION_A_DESELECTED.getCode(), currentQuestionId + "");
                        action = action + activities + " OPTION_A_DESELECTED \n";
                    }
                    else
                    {
                        Utils.insertLog(this, LogActivity.OPTION_FIVE_DESELECTED.getCode(), currentQuestionId + "");
                        action = action + activities + " OPTION_FIVE_DESELECTED \n";
                    }

                    buttonA.setBackgroundColor(Color.parseColor("#343434"));
                    // Deselecting clears optionSelected too, even if another option was chosen
                    // later in multi-answer mode.
                    isAselected = 0;
                    optionSelected = 0;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Same scheme as optionASelected for button B: option B, or the digit 6 in integer questions
     * with optionSelected 7.
     */
    public void optionBSelected(View v) {
        int colorCode = ((ColorDrawable) v.getBackground()).getColor();
        if (questionType != null && questionType.getText().equals("Multiple Answers")) {
            switch (colorCode) {
                case -13355980:
                    if(questionTypeId != INTEGER_QUESTION) {
                        Utils.insertLog(this, LogActivity.OPTION_B_SELECTED.getCode(), currentQuestionId + "");
                        action = action + activities + " OPTION_B_SELECTED \n";
                    }
                    else
                    {
                        Utils.insertLog(this, LogActivity.OPTION_SIX_SELECTED.getCode(), currentQuestionId + "");
                        action = action + activities + " OPTION_SIX_SELECTED \n";
                    }
                    buttonB.setBackgroundColor(Color.parseColor("#f27835"));
                    isBselected = 1;
                    optionSelected = 7;
                    break;
                case -886731:
                    if(questionTypeId != INTEGER_QUESTION) {
                        Utils.insertLog(this, LogActivity.OPTION_B_DESELECTED.getCode(), currentQuestionId + "");
                        action = action + activities + " OPTION_B_DESELECTED \n";
                    }
                    else
                    {
                        Utils.insertLog(this, LogActivity.OPTION_SIX_DESELECTED.getCode(), currentQuestionId + "");
                        action = action + activities + " OPTION_SIX_DESELECTED \n";
                    }
                    buttonB.setBackgroundColor(Color.parseColor("#343434"));
                    isBselected = 0;
                    optionSelected = 0;
                    break;
                default:
                    break;
            }
        } else { // single answer type
            switch (colorCode) {
                case -13355980:
                    if(questionTypeId != INTEGER_QUESTION) {
                        Utils.insertLog(this, LogActivity.OPTION_B_SELECTED.getCode(), currentQuestionId + "");
                        action = action + activities + " OPTION_B_SELECTED \n";
                    }
                    else
                    {
                        Utils.insertLog(this, LogActivity.OPTION_SIX_SELECTED.getCode(), currentQuestionId + "");
                        action = action + activities + " OPTION_SIX_SELECTED \n";
                    }
                    buttonB.setBackgroundColor(Color.parseColor("#f27835"));
                    isBselected = 1;
                    optionSelected = 7;
                    buttonA.setBackgroundColor(Color.parseColor("#343434"));
                    buttonC.setBackgroundColor(Color.parseColor("#343434"));
                    buttonD.setBackgroundColor(Color.parseColor("#343434"));
                    buttonE.setBackgroundColor(Color.parseColor("#343434"));
                    buttonF.setBackgroundColor(Color.parseColor("#343434"));
                    buttonG.setBackgroundColor(Color.parseColor("#343434"));
                    buttonH.setBackgroundColor(Color.parseColor("#343434"));
                    buttonI.setBackgroundColor(Color.parseColor("#343434"));
                    buttonJ.setBackgroundColor(Color.parseColor("#343434"));
                    isAselected = 0;
                    isCselected = 0;
                    isDselected = 0;
                    isEselected = 0;
                    isFselected = 0;
                    isGselected = 0;
                    isHselected = 0;
                    isIselected = 0;
                    isJselected = 0;
                    break;
                case -886731:
                    if(questionTypeId != INTEGER_QUESTION) {
                        Utils.insertLog(this, LogActivity.OPTION_B_DESELECTED.getCode(), currentQuestionId + "");
                        action = action + activities + " OPTION_B_DESELECTED \n";
                    }
                    else
                    {
                        Utils.insertLog(this, LogActivity.OPTION_SIX_DESELECTED.getCode(), currentQuestionId + "");
                        action = action + activities + " OPTION_SIX_DESELECTED \n";
                    }
                    buttonB.setBackgroundColor(Color.parseColor("#343434"));
                    isBselected = 0;
                    optionSelected = 0;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Same scheme as optionASelected for button C: option C, or the digit 7 in integer questions
     * with optionSelected 8.
     */
    public void optionCSelected(View v) {
        int colorCode = ((ColorDrawable) v.getBackground()).getColor();
        if (questionType != null && questionType.getText().equals("Multiple Answers")) {
            switch (colorCode) {
                case -13355980:
                    if(questionTypeId != INTEGER_QUESTION) {
                        Utils.insertLog(this, LogActivity.OPTION_C_SELECTED.getCode(), currentQuestionId + "");
                        action = action + activities + " OPTION_C_SELECTED \n";
                    }
                    else
                    {
                        Utils.insertLog(this, LogActivity.OPTION_SEVEN_SELECTED.getCode(), currentQuestionId + "");
                        action = action + activities + " OPTION_SEVEN_SELECTED \n";
                    }
                    buttonC.setBackgroundColor(Color.parseColor("#f27835"));
                    isCselected = 1;
                    optionSelected = 8;
                    break;

                case -886731:
                    if(questionTypeId != INTEGER_QUESTION) {
                        Utils.insertLog(this, LogActivity.OPTION_C_DESELECTED.getCode(), currentQuestionId + "");
                        action = action + activities + " OPTION_C_DESELECTED \n";
                    }
                    else
                    {
                        Utils.insertLog(this, LogActivity.OPTION_SEVEN_DESELECTED.getCode(), currentQuestionId + "");
                        action = action + activities + " OPTION_SEVEN_DESELECTED \n";
                    }
                    buttonC.setBackgroundColor(Color.parseColor("#343434"));
                    isCselected = 0;
                    optionSelected = 0;
                    break;
                default:
                    break;
            }
        } else { // single answer type
            switch (colorCode) {
                case -13355980:
                    if(questionTypeId != INTEGER_QUESTION) {
                        Utils.insertLog(this, LogActivity.OPTION_C_SELECTED.getCode(), currentQuestionId + "");
                        action = action + activities + " OPTION_C_SELECTED \n";
                    }
                    else
                    {
                        Utils.insertLog(this, LogActivity.OPTION_SEVEN_SELECTED.getCode(), currentQuestionId + "");
                        action = action + activities + " OPTION_SEVEN_SELECTED \n";
                    }
                    buttonC.setBackgroundColor(Color.parseColor("#f27835"));
                    isCselected = 1;
                    optionSelected = 8;
                    buttonA.setBackgroundColor(Color.parseColor("#343434"));
                    buttonB.setBackgroundColor(Color.parseColor("#343434"));
                    buttonD.setBackgroundColor(Color.parseColor("#343434"));
                    buttonE.setBackgroundColor(Color.parseColor("#343434"));
                    buttonF.setBackgroundColor(Color.parseColor("#343434"));
                    buttonG.setBackgroundColor(Color.parseColor("#343434"));
                    buttonH.setBackgroundColor(Color.parseColor("#343434"));
                    buttonI.setBackgroundColor(Color.parseColor("#343434"));
                    buttonJ.setBackgroundColor(Color.parseColor("#343434"));
                    isAselected = 0;
                    isBselected = 0;
                    isDselected = 0;
                    isEselected = 0;
                    isFselected = 0;
                    isGselected = 0;
                    isHselected = 0;
                    isIselected = 0;
                    isJselected = 0;
                    break;
                case -886731:
                    if(questionTypeId != INTEGER_QUESTION) {
                        Utils.insertLog(this, LogActivity.OPTION_C_DESELECTED.getCode(), currentQuestionId + "");
                        action = action + activities + " OPTION_C_DESELECTED \n";
                    }
                    else
                    {
                        Utils.insertLog(this, LogActivity.OPTION_SEVEN_DESELECTED.getCode(), currentQuestionId + "");
                        action = action + activities + " OPTION_SEVEN_DESELECTED \n";
                    }
                    buttonC.setBackgroundColor(Color.parseColor("#343434"));
                    isCselected = 0;
                    optionSelected = 0;
                    break;
                default:
                    break;
            }
        }

    }


    /**
     * Same scheme as optionASelected for button D: option D, or the digit 8 in integer questions
     * with optionSelected 9.
     */
    public void optionDSelected(View v) {
        int colorCode = ((ColorDrawable) v.getBackground()).getColor();
        if (questionType != null && questionType.getText().equals("Multiple Answers")) {
            switch (colorCode) {
                case -13355980:
                    if(questionTypeId != INTEGER_QUESTION) {
                        Utils.insertLog(this, LogActivity.OPTION_D_SELECTED.getCode(), currentQuestionId + "");
                        action = action + activities + " OPTION_D_SELECTED \n";
                    }
                    else
                    {
                        Utils.insertLog(this, LogActivity.OPTION_EIGHT_SELECTED.getCode(), currentQuestionId + "");
                        action = action + activities + " OPTION_EIGHT_SELECTED \n";
                    }
                    buttonD.setBackgroundColor(Color.parseColor("#f27835"));
                    isDselected = 1;
                    optionSelected = 9;
                    break;
                case -886731:
                    if(questionTypeId != INTEGER_QUESTION) {
                        Utils.insertLog(this, LogActivity.OPTION_D_DESELECTED.getCode(), currentQuestionId + "");
                        action = action + activities + " OPTION_D_DESELECTED \n";
                    }
                    else
                    {
                        Utils.insertLog(this, LogActivity.OPTION_EIGHT_DESELECTED.getCode(), currentQuestionId + "");
                        action = action + activities + " OPTION_EIGHT_DESELECTED \n";
                    }
                    buttonD.setBackgroundColor(Color.parseColor("#343434"));
                    isDselected = 0;
                    optionSelected = 0;
                    break;
                default:
                    break;
            }
        } else { // single answer type
            switch (colorCode) {
                case -13355980:
                    if(questionTypeId != INTEGER_QUESTION) {
                        Utils.insertLog(this, LogActivity.OPTION_D_SELECTED.getCode(), currentQuestionId + "");
                        action = action + activities + " OPTION_D_SELECTED \n";
                    }
                    else
                    {
                        Utils.insertLog(this, LogActivity.OPTION_EIGHT_SELECTED.getCode(), currentQuestionId + "");
                        action = action + activities + " OPTION_EIGHT_SELECTED \n";
                    }
                    buttonD.setBackgroundColor(Color.parseColor("#f27835"));
                    isDselected = 1;
                    optionSelected = 9;

                    buttonA.setBackgroundColor(Color.parseColor("#343434"));
                    buttonB.setBackgroundColor(Color.parseColor("#343434"));
                    buttonC.setBackgroundColor(Color.parseColor("#343434"));
                    buttonE.setBackgroundColor(Color.parseColor("#343434"));
                    buttonF.setBackgroundColor(Color.parseColor("#343434"));
                    buttonG.setBackgroundColor(Color.parseColor("#343434"));
                    buttonH.setBackgroundColor(Color.parseColor("#343434"));
                    buttonI.setBackgroundColor(Color.parseColor("#343434"));
                    buttonJ.setBackgroundColor(Color.parseColor("#343434"));
                    isAselected = 0;
                    isBselected = 0;
                    isCselected = 0;
                    isEselected = 0;
                    isFselected = 0;
                    isGselected = 0;
                    isHselected = 0;
                    isIselected = 0;
                    isJselected = 0;
                    break;
                case -886731:
                    if(questionTypeId != INTEGER_QUESTION) {
                        Utils.insertLog(this, LogActivity.OPTION_D_DESELECTED.getCode(), currentQuestionId + "");
                        action = action + activities + " OPTION_D_DESELECTED \n";
                    }
                    else
                    {
                        Utils.insertLog(this, LogActivity.OPTION_EIGHT_DESELECTED.getCode(), currentQuestionId + "");
                        action = action + activities + " OPTION_EIGHT_DESELECTED \n";

                    }
                    buttonD.setBackgroundColor(Color.parseColor("#343434"));
                    isDselected = 0;
                    optionSelected = 0;
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Button E only appears in integer questions, so it is always single-answer: selecting it sets
     * digit 9 (optionSelected 10) and clears every other button and flag.
     */
    public void optionESelected(View v) {
        int colorCode = ((ColorDrawable) v.getBackground()).getColor();
        switch (colorCode) {
            case -13355980:
                Utils.insertLog(this, LogActivity.OPTION_NINE_SELECTED.getCode(), currentQuestionId + "");
                action = action + activities + " OPTION_NINE_SELECTED \n";
                buttonE.setBackgroundColor(Color.parseColor("#f27835"));
                optionSelected = 10;
                isEselected = 1;

                buttonA.setBackgroundColor(Color.parseColor("#343434"));
                buttonB.setBackgroundColor(Color.parseColor("#343434"));
                buttonC.setBackgroundColor(Color.parseColor("#343434"));
                buttonD.setBackgroundColor(Color.parseColor("#343434"));
                buttonF.setBackgroundColor(Color.parseColor("#343434"));
                buttonG.setBackgroundColor(Color.parseColor("#343434"));
                buttonH.setBackgroundColor(Color.parseColor("#343434"));
                buttonI.setBackgroundColor(Color.parseColor("#343434"));
                buttonJ.setBackgroundColor(Color.parseColor("#343434"));
                isAselected = 0;
                isBselected = 0;
                isCselected = 0;
                isDselected = 0;
                isFselected = 0;
                isGselected = 0;
                isHselected = 0;
                isIselected = 0;
                isJselected = 0;
                break;
            case -886731:
                buttonE.setBackgroundColor(Color.parseColor("#343434"));
                isEselected = 0;
                optionSelected = 0;
                Utils.insertLog(this, LogActivity.OPTION_NINE_DESELECTED.getCode(), currentQuestionId + "");
                action = action + activities + " OPTION_NINE_DESELECTED \n";
                break;
            default:
                break;
        }
    }

    /**
     * The zero button F: selecting sets optionSelected 1 and clears every other button; the same
     * color test as optionASelected decides the direction.
     */
    public void optionZeroSelected(View v) {
        int colorCode = ((ColorDrawable) v.getBackground()).getColor();
        switch (colorCode) {
            case -13355980:
                Utils.insertLog(this, LogActivity.OPTION_ZERO_SELECTED.getCode(), currentQuestionId + "");
                action = action + activities + " OPTION_ZERO_SELECTED \n";
                buttonF.setBackgroundColor(Color.parseColor("#f27835"));
                optionSelected = 1;
                isFselected = 1;

                buttonA.setBackgroundColor(Color.parseColor("#343434"));
                buttonB.setBackgroundColor(Color.parseColor("#343434"));
                buttonC.setBackgroundColor(Color.parseColor("#343434"));
                buttonD.setBackgroundColor(Color.parseColor("#343434"));
                buttonE.setBackgroundColor(Color.parseColor("#343434"));
                buttonG.setBackgroundColor(Color.parseColor("#343434"));
                buttonH.setBackgroundColor(Color.parseColor("#343434"));
                buttonI.setBackgroundColor(Color.parseColor("#343434"));
                buttonJ.setBackgroundColor(Color.parseColor("#343434"));
                isAselected = 0;
                isBselected = 0;
                isCselected = 0;
                isDselected = 0;
                isEselected = 0;
                isGselected = 0;
                isHselected = 0;
                isIselected = 0;
                isJselected = 0;
                break;
            case -886731:
                buttonF.setBackgroundColor(Color.parseColor("#343434"));
                isFselected = 0;
                optionSelected = 0;
                Utils.insertLog(this, LogActivity.OPTION_ZERO_DESELECTED.getCode(), currentQuestionId + "");
                action = action + activities + " OPTION_ZERO_DESELECTED \n";
                break;
            default:
                break;
        }
    }

    /**
     * The one button G: selecting sets optionSelected 2 and clears every other button.
     */
    public void optionOneSelected(View v) {
        int colorCode = ((ColorDrawable) v.getBackground()).getColor();
        switch (colorCode) {
            case -13355980:
                Utils.insertLog(this, LogActivity.OPTION_ONE_SELECTED.getCode(), currentQuestionId + "");
                action = action + activities + " OPTION_ONE_SELECTED \n";
                buttonG.setBackgroundColor(Color.parseColor("#f27835"));
                optionSelected = 2;
                isGselected = 1;

                buttonA.setBackgroundColor(Color.parseColor("#343434"));
                buttonB.setBackgroundColor(Color.parseColor("#343434"));
                buttonC.setBackgroundColor(Color.parseColor("#343434"));
                buttonD.setBackgroundColor(Color.parseColor("#343434"));
                buttonE.setBackgroundColor(Color.parseColor("#343434"));
                buttonF.setBackgroundColor(Color.parseColor("#343434"));
                buttonH.setBackgroundColor(Color.parseColor("#343434"));
                buttonI.setBackgroundColor(Color.parseColor("#343434"));
                buttonJ.setBackgroundColor(Color.parseColor("#343434"));
                isAselected = 0;
                isBselected = 0;
                isCselected = 0;
                isDselected = 0;
                isEselected = 0;
                isFselected = 0;
                isHselected = 0;
                isIselected = 0;
                isJselected = 0;
                break;
            case -886731:
                buttonG.setBackgroundColor(Color.parseColor("#343434"));
                isGselected = 0;
                optionSelected = 0;
                Utils.insertLog(this, LogActivity.OPTION_ONE_DESELECTED.getCode(), currentQuestionId + "");
                action = action + activities + " OPTION_ONE_DESELECTED \n";
                break;
            default:
                break;
        }

    }

    /**
     * The two button H: selecting sets optionSelected 3 and clears every other button.
     */
    public void optionTwoSelected(View v) {
        int colorCode = ((ColorDrawable) v.getBackground()).getColor();
        switch (colorCode) {
            case -13355980:
                Utils.insertLog(this, LogActivity.OPTION_TWO_SELECTED.getCode(), currentQuestionId + "");
                Log.d("" + Utils.getCurrentDateTime(), "option2Clicked : " + currentQuestionId);
                action = action + activities + " OPTION_TWO_SELECTED \n";
                buttonH.setBackgroundColor(Color.parseColor("#f27835"));
                optionSelected = 3;
                isHselected = 1;


                buttonA.setBackgroundColor(Color.parseColor("#343434"));
                buttonB.setBackgroundColor(Color.parseColor("#343434"));
                buttonC.setBackgroundColor(Color.parseColor("#343434"));
                buttonD.setBackgroundColor(Color.parseColor("#343434"));
                buttonE.setBackgroundColor(Color.parseColor("#343434"));
                buttonF.setBackgroundColor(Color.parseColor("#343434"));
                buttonG.setBackgroundColor(Color.parseColor("#343434"));
                buttonI.setBackgroundColor(Color.parseColor("#343434"));
                buttonJ.setBackgroundColor(Color.parseColor("#343434"));
                isAselected = 0;
                isBselected = 0;
                isCselected = 0;
                isDselected = 0;
                isEselected = 0;
                isFselected = 0;
                isGselected = 0;
                isIselected = 0;
                isJselected = 0;
                break;
            case -886731:
                buttonH.setBackgroundColor(Color.parseColor("#343434"));
                isHselected = 0;
                optionSelected = 0;
                Utils.insertLog(this, LogActivity.OPTION_TWO_DESELECTED.getCode(), currentQuestionId + "");
                action = action + activities + " OPTION_TWO_DESELECTED \n";
                break;
            default:
                break;
        }

    }

    /**
     * The three button I: selecting sets optionSelected 4 and clears every other button.
     */
    public void optionThreeSelected(View v) {
        int colorCode = ((ColorDrawable) v.getBackground()).getColor();
        switch (colorCode) {
            case -13355980:
                Utils.insertLog(this, LogActivity.OPTION_THREE_SELECTED.getCode(), currentQuestionId + "");
                action = action + activities + " OPTION_THREE_SELECTED \n";
                buttonI.setBackgroundColor(Color.parseColor("#f27835"));
                optionSelected = 4;
                isIselected = 1;

                buttonA.setBackgroundColor(Color.parseColor("#343434"));
                buttonB.setBackgroundColor(Color.parseColor("#343434"));
                buttonC.setBackgroundColor(Color.parseColor("#343434"));
                buttonD.setBackgroundColor(Color.parseColor("#343434"));
                buttonE.setBackgroundColor(Color.parseColor("#343434"));
                buttonF.setBackgroundColor(Color.parseColor("#343434"));
                buttonG.setBackgroundColor(Color.parseColor("#343434"));
                buttonH.setBackgroundColor(Color.parseColor("#343434"));
                buttonJ.setBackgroundColor(Color.parseColor("#343434"));
                isAselected = 0;
                isBselected = 0;
                isCselected = 0;
                isDselected = 0;
                isEselected = 0;
                isFselected = 0;
                isGselected = 0;
                isHselected = 0;
                isJselected = 0;
                break;
            case -886731:
                buttonI.setBackgroundColor(Color.parseColor("#343434"));
                isIselected = 0;
                optionSelected = 0;
                Utils.insertLog(this, LogActivity.OPTION_THREE_DESELECTED.getCode(), currentQuestionId + "");
                action = action + activities + " OPTION_THREE_DESELECTED \n";
                break;
            default:
                break;
        }

    }

    /**
     * The four button J: selecting sets optionSelected 5 and clears every other button.
     */
    public void optionFourSelected(View v) {
        int colorCode = ((ColorDrawable) v.getBackground()).getColor();
        switch (colorCode) {
            case -13355980:
                Utils.insertLog(this, LogActivity.OPTION_FOUR_SELECTED.getCode(), currentQuestionId + "");
                action = action + activities + " OPTION_FOUR_SELECTED \n";
                buttonJ.setBackgroundColor(Color.parseColor("#f27835"));
                optionSelected = 5;
                isJselected = 1;

                buttonA.setBackgroundColor(Color.parseColor("#343434"));
                buttonB.setBackgroundColor(Color.parseColor("#343434"));
                buttonC.setBackgroundColor(Color.parseColor("#343434"));
                buttonD.setBackgroundColor(Color.parseColor("#343434"));
                buttonE.setBackgroundColor(Color.parseColor("#343434"));
                buttonF.setBackgroundColor(Color.parseColor("#343434"));
                buttonG.setBackgroundColor(Color.parseColor("#343434"));
                buttonH.setBackgroundColor(Color.parseColor("#343434"));
                buttonI.setBackgroundColor(Color.parseColor("#343434"));
                isAselected = 0;
                isBselected = 0;
                isCselected = 0;
                isDselected = 0;
                isEselected = 0;
                isFselected = 0;
                isGselected = 0;
                isHselected = 0;
                isIselected = 0;
                break;
            case -886731:
                buttonJ.setBackgroundColor(Color.parseColor("#343434"));
                isJselected = 0;
                optionSelected = 0;
                Utils.insertLog(this, LogActivity.OPTION_FOUR_DESELECTED.getCode(), currentQuestionId + "");
                action = action + activities + " OPTION_FOUR_DESELECTED \n";
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {

        Log.d("onDestroy", Utils.getCurrentDateTime());
        // The timer is stopped and the service stopped before the receiver registered in onCreate
        // is removed.
        pauseTimer();
        stopService(new Intent(this, SelrirenService.class));
        unregisterReceiver(receiver);
        super.onDestroy();
        // The progress dialog is dismissed after the base class's onDestroy.
        dismissProgress();

    }

    /**
     * Saves the current question with its mark cleared and loads the previous one; previous is
     * disabled again when the newly shown question has no predecessor.
     */
    public void previousButton(View button) {
        Utils.hideKeyboard(this);
        Utils.insertLog(this, LogActivity.PREVIOUS_BUTTON_CLICKED.getCode(), currentQuestionId + "");
        isMarked = 0;
        action = action + activities + " PREVIOUS_BUTTON_CLICKED ";
        saveActivities(action, mockTestId);
        action = "";

        // Action type 1 skips the database write when the current row's id is 1, since there is
        // nothing before it.
        setCurrentQuestionStatus(1, 0);

        setEnabled(nextButton);

        setEnabled(clear);

        markForReview.setText(getResources().getString(R.string.markForReview));

        Cursor cursor = qBankDB.getPreviousMockTestQuestion(currentQuestionId);
        if (cursor.moveToFirst()) {
            // qCount goes down by one only if a previous row was found.
            qCount = qCount - 1;
            setCommonData(cursor);

            int id = cursor.getInt(cursor.getColumnIndex("id"));
            int isSolved = cursor.getInt(cursor.getColumnIndex("isSolved"));
            int isMarked = cursor.getInt(cursor.getColumnIndex("isMarked"));
            setZooming(id, isSolved, isMarked);
            // Scrolls the palette so the newly shown question's button is near the left edge.
            autoSmoothScroll(id);
            resetQT(cursor);

            Utils.closeResultSet(cursor);
        }

        if (questionTypeId != COLUMN_MATCHING) {
            setEnabledWithFlag(markForReview, 1);
        }

        startTiming = finishTiming;

        // A second lookup from the new current question decides whether previous stays enabled.
        cursor = qBankDB.getPreviousMockTestQuestion(currentQuestionId);
        if (!cursor.moveToNext()) {
            setDisabled(prevButton);
        }

        Utils.closeResultSet(cursor);
    }

    /**
     * Saves the current question with its mark cleared and loads the next one; next is disabled
     * and mark for review gets the last-question label when the new question has no successor.
     */
    public void nextButton(View button) {

        Utils.hideKeyboard(this);
        Utils.insertLog(this, LogActivity.NEXT_BUTTON_CLICKED.getCode(), currentQuestionId + "");
        action = action + activities + " NEXT_BUTTON_CLICKED ";
        saveActivities(action, mockTestId);
        action = "";

        isMarked = 0;

        // Action type 2 skips the database write when the current row's id equals totalQuestions.
        setCurrentQuestionStatus(2, 0);

        setEnabled(prevButton);

        Cursor cursor = qBankDB.getNextMockTestQuestion(currentQuestionId);
        if (cursor.moveToFirst()) {
            qCount = qCount + 1;
            setCommonData(cursor);

            int id = cursor.getInt(cursor.getColumnIndex("id"));
            int isSolved = cursor.getInt(cursor.getColumnIndex("isSolved"));
            int isMarked = cursor.getInt(cursor.getColumnIndex("isMarked"));
            setZooming(id, isSolved, isMarked);
            autoSmoothScroll(id);
            resetQT(cursor);

            Utils.closeResultSet(cursor);
        }

       if (questionTypeId != COLUMN_MATCHING) {
            setEnabledWithFlag(markForReview, 1);
        }

        startTiming = finishTiming;

        cursor = qBankDB.getNextMockTestQuestion(currentQuestionId);
        if (!cursor.moveToNext()) {
            setDisabled(nextButton);
            markForReview.setText(getResources().getString(R.string.markForReviewLast));
        }

        Utils.closeResultSet(cursor);
    }

    /**
     * Redraws one palette button with the normal, non-current drawables; id is 1-based like in
     * setZooming.
     */
    private void changeQuestionStatus(int id, int isSolved, int marked) {
        Button my_button = questionsStatusButton[id - 1];
        if (isSolved == 1 && marked == 1) {
            my_button.setBackground(getResources().getDrawable(R.drawable.marked_answered_question_button));
        } else if (marked == 1) {
            my_button.setBackground(getResources().getDrawable(R.drawable.marked_question_button));
        } else if (isSolved == 1) {
            my_button.setBackground(getResources().getDrawable(R.drawable.attempted_question_button));
        } else {
            my_button.setBackground(getResources().getDrawable(R.drawable.round_button));
        }
    }

    /**
     * questionIndex is the row's 1-based id, so questionIndex - 2 is the button before it: id 5
     * scrolls to button index 3, labelled "Q4". Ids 1 and 2 do not scroll.
     */
    public void autoSmoothScroll(final int questionIndex) {
        final HorizontalScrollView hsv = (HorizontalScrollView) QuestionDisplayForClassPractice.this.findViewById(R.id.sc);
        hsv.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (questionIndex - 2 > -1) { // array index starts with 0 ... so auto scroll should consider from that index
                    hsv.smoothScrollTo(questionsStatusButton[questionIndex - 2].getLeft(), 0);
                }
            }
        }, 100);

    }

    /**
     * Measures the current question, redraws its palette button with the given mark, and writes it
     * to the database when the action is allowed at this position. actionType 1 is previous, 2 is
     * next and 3 is mark for review, as passed by their handlers.
     */
    private void setCurrentQuestionStatus(int actionType, int isMarked) {
        ReturnMethodValues duration = setDuration();
        int isActuallySolved = duration.getSolved();

        Double questionTime = (duration.getQuestionTime());

        Cursor cursor = qBankDB.getCurrentMockTestQuestion(currentQuestionId);

        if (cursor != null && cursor.moveToFirst()) {

            int timeTaken = cursor.getInt(cursor.getColumnIndex("timeTaken"));
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String numericUserSelectedOption = cursor.getString(cursor.getColumnIndex("numericUserSelectedOption"));
            // Numeric questions replace the button-based solved flag with setNumericLogic's
            // result.
            if (questionTypeId == NUMERIC_QUESTION) {
                ReturnMethodValues returnMethodValues = setNumericLogic(numericUserSelectedOption);
                isActuallySolved = returnMethodValues.getSolved();
                numericUserSelectedOption = returnMethodValues.getUserSelected();
            }
            changeQuestionStatus(id, isActuallySolved, isMarked);
            Utils.closeResultSet(cursor);


            // && binds tighter than ||: the write happens for mark for review up to the last id,
            // for next below the last id, and for previous above id 1. Next on question 10 of 10
            // only redraws the button, and the flags are not cleared in that case.
            if (actionType == 3 && id <= totalQuestions || actionType == 2 && id < totalQuestions || actionType == 1 && id > 1) {

                // Marking for review logs whether the question had an answer when it was marked.
                if (isActuallySolved == 1 && actionType == 3) {
                    Utils.insertLog(this, LogActivity.MARKED_FOR_REVIEW_WITH_ANSWER.getCode(), currentQuestionId + "");
                    action = action + activities + "MARKED_FOR_REVIEW_WITH_ANSWER ";
                    saveActivities(action, mockTestId);
                    action = "";
                } else if (isActuallySolved == 0 && actionType == 3) {
                    Utils.insertLog(this, LogActivity.MARKED_FOR_REVIEW_WITHOUT_ANSWER.getCode(), currentQuestionId + "");
                    action = action + activities + "MARKED_FOR_REVIEW_WITHOUT_ANSWER ";
                    saveActivities(action, mockTestId);
                    action = "";
                }

                if(questionTypeId != INTEGER_QUESTION)
                {
                    optionSelected = 0;
                }
                else
                {
                    isAselected = 0;
                    isBselected = 0;
                    isCselected = 0;
                    isDselected = 0;
                }
                // The stored time is the old timeTaken plus the seconds measured by setDuration.
                qBankDB.updateMockTestQuestion(currentQuestionId, isActuallySolved, isAselected, isBselected, isCselected, isDselected, questionTime.intValue() + timeTaken, optionSelected, isMarked, numericUserSelectedOption);
                isAselected = 0;
                isBselected = 0;
                isCselected = 0;
                isDselected = 0;
                isEselected = 0;
                isFselected = 0;
                isGselected = 0;
                isHselected = 0;
                isIselected = 0;
                isJselected = 0;
                optionSelected = 0;

            }
        }
    }

    /**
     * Marks the current question for review, saves it and moves to the next one. On the last
     * question there is no next row, so setSameState redraws it from the database, including the
     * new mark.
     */
    public void markForReview(View button) {
        Utils.hideKeyboard(this);
        isMarked = 1;

        // Action type 3 writes the mark even on the last question.
        setCurrentQuestionStatus(3, 1);
        setEnabled(prevButton);

        Cursor cursor = qBankDB.getNextMockTestQuestion(currentQuestionId);
        if (cursor != null && cursor.moveToFirst()) {
            qCount = qCount + 1;
            setCommonData(cursor);

            int isSolved = cursor.getInt(cursor.getColumnIndex("isSolved"));
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            int isMarked = cursor.getInt(cursor.getColumnIndex("isMarked"));
            setZooming(id, isSolved, isMarked);

            autoSmoothScroll(cursor.getInt(cursor.getColumnIndex("id")));
            resetQT(cursor);

            Utils.closeResultSet(cursor);
        } else {
            setSameState();
        }
        startTiming = finishTiming;

        // Mark for review stays enabled on the last question only while the timer text is not the
        // zero-timer string and the type is not 7.
        cursor = qBankDB.getNextMockTestQuestion(currentQuestionId);
        if (!cursor.moveToNext()) {
            setDisabled(nextButton);
            if (toolbarTimer.getText().toString().trim().equals(getResources().getString(R.string.zero_timer).trim())) {
                setDisabled(markForReview);
                setDisabled(clear);
            } else {

                if (questionTypeId != COLUMN_MATCHING) {
                    setEnabledWithFlag(markForReview, 1);
                }
                markForReview.setText(getResources().getString(R.string.markForReviewLast));

                setEnabled(clear);
            }
        }
        Utils.closeResultSet(cursor);
    }

    /**
     * Clears the current question's answer both in the database and on screen, keeping the time
     * spent; the question stays where it is and the navigation buttons are recomputed.
     */
    private void clearAnswer() {
        Utils.hideKeyboard(this);
        isMarked = 0;
        Utils.insertLog(this, LogActivity.CLEAR_RESPONSE.getCode(), currentQuestionId + "");
        // The clear event is only appended; the text is saved with the next navigation or submit
        // event.
        action = action + activities + " CLEAR_RESPONSE \n";
        ReturnMethodValues duration = setDuration();
        Double questionTime = (duration.getQuestionTime());
        Cursor cursor = qBankDB.getCurrentMockTestQuestion(currentQuestionId);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int timeTaken = cursor.getInt(cursor.getColumnIndex("timeTaken"));
            int id = cursor.getInt(cursor.getColumnIndex("id"));

            // The palette button is drawn as neither solved nor marked.
            changeQuestionStatus(id, 0, 0);
            // numericValue is cleared so the watcher's last accepted value does not come back on a
            // later save.
            numericValue = null;

            // Solved, every option flag, optionSelected and the mark become 0 and the numeric
            // answer null, while time still accumulates.
            qBankDB.updateMockTestQuestion(currentQuestionId, 0, 0, 0, 0, 0, questionTime.intValue() + timeTaken, 0, 0, null);
            startTiming = finishTiming;
            Utils.closeResultSet(cursor);
        }

        // The row now reads as unsolved, so the redraw paints every button unselected and empties
        // the numeric field.
        setSameState();

        isAselected = 0;
        isBselected = 0;
        isCselected = 0;
        isDselected = 0;
        isEselected = 0;
        isFselected = 0;
        isGselected = 0;
        isHselected = 0;
        isIselected = 0;
        isJselected = 0;
        optionSelected = 0;

        cursor = qBankDB.getNextMockTestQuestion(currentQuestionId);
        if (cursor != null && cursor.getCount() > 0) {
            setEnabled(nextButton);
            markForReview.setText(getResources().getString(R.string.markForReview));

            if (questionTypeId != COLUMN_MATCHING) {
                setEnabledWithFlag(markForReview, 1);
            }
        } else {
            setDisabled(nextButton);
            markForReview.setText(getResources().getString(R.string.markForReviewLast));
        }

        Utils.closeResultSet(cursor);

        cursor = qBankDB.getPreviousMockTestQuestion(currentQuestionId);
        if (cursor != null && cursor.getCount() > 0) {
            setEnabled(prevButton);
        } else {
            setDisabled(prevButton);
        }
        Utils.closeResultSet(cursor);
    }

    /**
     * Redraws the current question's answer and palette highlight from its stored row without
     * reloading its content.
     */
    private void setSameState() {
        Cursor cursor = qBankDB.getCurrentMockTestQuestion(currentQuestionId);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            resetUnselectedButtonColor(cursor);

            int id = cursor.getInt(cursor.getColumnIndex("id"));
            int isSolved = cursor.getInt(cursor.getColumnIndex("isSolved"));
            int isMarked = cursor.getInt(cursor.getColumnIndex("isMarked"));

            setZooming(id, isSolved, isMarked);

            Utils.closeResultSet(cursor);
        }
    }

    /**
     * Decides the solved flag and stored text for a numeric question. An empty field wins and
     * gives unsolved with null text. A value entered since the last save gives solved and is
     * logged and consumed. Otherwise the stored text passed in decides: empty or null is unsolved,
     * anything else solved.
     */
    private ReturnMethodValues setNumericLogic(String numericUserSelected) {
        int flag;
        ReturnMethodValues returnMethodValues = new ReturnMethodValues();
        if (isNumericEmpty) {
            flag = 0;
            numericUserSelected = null;
        } else if (numericValue != null && !numericValue.equals("")) {
            flag = 1;
            // Any value equal to zero is stored as "0": "0.000" and "-0" both become "0".
            if (Double.parseDouble(numericValue) == 0) {
                numericValue = "0";
            }
            numericUserSelected = numericValue;
            Utils.insertLog(this, LogActivity.NUMERIC_INPUT.getCode(), currentQuestionId + ", " + numericValue);
            action = action + activities + " NUMERIC_INPUT " + numericValue;
            saveActivities(action, mockTestId);
            action = "";
            // Consumed here, so a second save without new input falls back to the stored text.
            numericValue = null;
        } else if (numericUserSelected == null || numericUserSelected.equals("")) {
            flag = 0;
        } else {
            flag = 1;
        }
        returnMethodValues.setSolved(flag);
        returnMethodValues.setUserSelected(numericUserSelected);
        return returnMethodValues;
    }

    /**
     * Reads the toolbar text into finishTiming and returns the seconds since startTiming together
     * with a solved flag from the ten selection flags.
     */
    private ReturnMethodValues setDuration() {
        ReturnMethodValues returnMethodValues = new ReturnMethodValues();
        finishTiming = (toolbarTimer.getText().toString());
        Double startTimeInSeconds;

        Double finishTimeInSeconds = 0.0;

        // An empty startTiming counts as 0 seconds.
        if (!startTiming.isEmpty()) {
            String[] starts = startTiming.split(":");

            startTimeInSeconds = (Double.parseDouble(starts[0])) * 60 + (Double.parseDouble(starts[1]));
        } else {
            startTimeInSeconds = 0.0;
        }

        if (!finishTiming.isEmpty()) {
            String[] finishTimes = finishTiming.split(":");

            finishTimeInSeconds = (Double.parseDouble(finishTimes[0])) * 60 + (Double.parseDouble(finishTimes[1]));
        }

        // With startTiming "2:5" (125 s) and toolbar "03:10" (190 s) the question time is 65
        // seconds; callers truncate it with intValue before adding it to timeTaken.
        double questionTime = (finishTimeInSeconds - startTimeInSeconds);
        Log.d("finishTiming", "" + finishTiming);
        // The question counts as solved when any of the ten flags is 1; numeric questions override
        // this through setNumericLogic.
        int result = (isAselected == 1 || isBselected == 1 || isCselected == 1 || isDselected == 1 ||
                isEselected == 1 || isFselected == 1 || isGselected == 1 || isHselected == 1 ||
                isIselected == 1 || isJselected == 1) ? 1 : 0;
        returnMethodValues.setSolved(result);
        Log.d("questionTime", "" + questionTime);
        returnMethodValues.setQuestionTime(questionTime);
        return returnMethodValues;
    }

    // prevent going back to immediate previous activity
    @Override
    public void onBackPressed() {
    }

    // receiver method to close itself from other activity
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Any "finish" broadcast closes this screen; the filter is registered in onCreate.
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }

    };
}
