/*
 * Signs in through AppRun against the server it starts, then checks the profile screen, the
 * environment switch and sign-out. Results are read from the drawer header, the app's stored auth
 * value and the server log's request lines. Native graphics mode lets the chosen photo be encoded
 * to PNG, decoded by the app and read back pixel by pixel. The environment tests tell cloud from
 * local sign-ins by whether the login line holds LOGIN_REQUEST or LOCAL_LOGIN_REQUEST. header,
 * menu and latestDialog reach the navigation drawer and the newest dialog, and firstLineSince
 * searches only the log lines written after a given count.
 */
package com.selriren.jupiter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import in.selriren.base.DashBoard;
import in.selriren.base.LoginActivity;
import in.selriren.base.Profile;
import in.selriren.base.R;
import in.selriren.base.util.Utils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static com.selriren.jupiter.AppRun.LOCAL_LOGIN_REQUEST;
import static com.selriren.jupiter.AppRun.LOGIN_REQUEST;
import static com.selriren.jupiter.AppRun.lastLine;
import static com.selriren.jupiter.AppRun.serverLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile, switching environment, logout. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileAndSessionTest {

    @Before
    public void server() throws Exception {
        AppRun.startServer();
    }

    @AfterClass
    public static void stop() {
        AppRun.stopServer();
    }

    @Test
    public void profileEditAndPhotoAreSavedAndShownInTheDrawer() throws Exception {
        DashBoard dashBoard = AppRun.signIn("stud501", "secret123");
        header(dashBoard).findViewById(R.id.updateProfile).performClick();
        Profile profile = AppRun.next(Profile.class, 10000);
        EditText firstName = profile.findViewById(R.id.firstName);
        // The fields fill in after the screen opens, so the test waits for the stored first name.
        assertTrue(AppRun.waitFor(() -> "Asha".equals(firstName.getText().toString()), 10000));
        assertEquals("asha@example.org", ((EditText) profile.findViewById(R.id.emailAddress)).getText().toString());

        firstName.setText("Anita");
        profile.findViewById(R.id.saveProfile).performClick();
        // Saving updates the drawer header on the profile screen itself.
        assertTrue(AppRun.waitFor(() -> "Anita".equals(headerText(profile, R.id.headerName)), 10000));

        // Tapping the photo asks for content. The answer is a 40 by 30 all-red PNG, registered
        // with the content resolver under a content URI.
        profile.findViewById(R.id.profileImage).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(profile.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        ImageView headerImage = header(profile).findViewById(R.id.navigationImage);
        // The header shows the decoded photo at full width, with a strongly red centre pixel.
        assertTrue(AppRun.waitFor(() -> headerImage.getDrawable() instanceof BitmapDrawable, 10000));
        Bitmap shown = ((BitmapDrawable) headerImage.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertTrue(Color.red(shown.getPixel(20, 15)) > 200 && Color.green(shown.getPixel(20, 15)) < 60);

        // Back leads to a new dashboard showing the saved name. Its header image opens the profile
        // again, which reloads both the name and the photo.
        profile.onBackPressed();
        DashBoard again = AppRun.next(DashBoard.class, 10000);
        assertEquals("Anita", headerText(again, R.id.headerName));
        header(again).findViewById(R.id.navigationImage).performClick();
        Profile reloaded = AppRun.next(Profile.class, 10000);
        EditText reloadedName = reloaded.findViewById(R.id.firstName);
        assertTrue(AppRun.waitFor(() -> "Anita".equals(reloadedName.getText().toString()), 10000));
        assertTrue(((ImageView) reloaded.findViewById(R.id.profileImage)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void switchingEnvironmentSignsInAgainOnTheChosenServer() throws Exception {
        DashBoard dashBoard = AppRun.signIn("stud502", "pass@123");
        // stud502's first sign-in uses the local request body.
        assertTrue(lastLine("login/processLoginAuthentication").contains(LOCAL_LOGIN_REQUEST));

        RadioButton cloud = openEnvironment(dashBoard).findViewById(R.id.radioCloud);
        // The dialog opens with the current environment checked, and choosing the other one signs
        // in again on that server.
        assertTrue(((RadioButton) latestDialog().findViewById(R.id.radioLocal)).isChecked());
        cloud.performClick();
        DashBoard onCloud = AppRun.next(DashBoard.class, 15000);
        assertTrue(lastLine("login/processLoginAuthentication").contains(" 200 " + LOGIN_REQUEST));

        RadioButton local = openEnvironment(onCloud).findViewById(R.id.radioLocal);
        assertTrue(((RadioButton) latestDialog().findViewById(R.id.radioCloud)).isChecked());
        local.performClick();
        DashBoard onLocal = AppRun.next(DashBoard.class, 15000);
        assertTrue(lastLine("login/processLoginAuthentication").contains(" 200 " + LOCAL_LOGIN_REQUEST));
        assertTrue(((RadioButton) openEnvironment(onLocal).findViewById(R.id.radioLocal)).isChecked());
    }

    @Test
    public void logoutEndsTheSessionAndTheNextLoginGoesToTheLocalServer() throws Exception {
        DashBoard dashBoard = AppRun.signIn("stud502", "pass@123");

        menu(dashBoard, R.id.sign_out);
        // Sign-out asks for confirmation first.
        AlertDialog confirm = latestDialog();
        assertEquals("Do you really want to sign out?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // The log size before confirming lets firstLineSince look only at lines from the logout
        // on.
        int lines = serverLog().size();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoginActivity login = AppRun.next(LoginActivity.class, 10000);
        assertTrue(AppRun.waitFor(() -> firstLineSince(lines, "/logout/") != null, 10000));
        assertTrue(firstLineSince(lines, "/logout/").contains(" 200 POST /Selriren/rest/logout/502"));
        // After sign-out the stored auth value reads "no", and signing in again on the same login
        // screen goes to the local server.
        assertEquals("no", Utils.getJAuth(login));

        int loggedOut = serverLog().size();
        AppRun.signIn(login, "stud502", "pass@123");
        assertTrue(firstLineSince(loggedOut, "login/processLoginAuthentication").contains(" 200 " + LOCAL_LOGIN_REQUEST));
    }

    private static View header(Activity activity) {
        return ((NavigationView) activity.findViewById(R.id.navigation_view)).getHeaderView(0);
    }

    private static String headerText(Activity activity, int id) {
        return ((TextView) header(activity).findViewById(id)).getText().toString();
    }

    private static void menu(Activity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        AppRun.waitFor(() -> true, 0);
    }

    private static AlertDialog openEnvironment(Activity activity) {
        menu(activity, R.id.environment);
        return latestDialog();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the first line after index lines that contains part, or null if there is none.
     */
    private static String firstLineSince(int lines, String part) {
        for (String line : serverLog().subList(lines, serverLog().size())) {
            if (line.contains(part)) {
                return line;
            }
        }
        return null;
    }
}
