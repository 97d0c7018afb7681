/*
 * Drives the app under Robolectric against a local server that AppRun starts, covering the launch
 * with its version check, the update download and its hand-off to the installer, resuming into the
 * dashboard or an unfinished test, login checks, login on the main and the local server, an
 * unreachable main server and a session taken by another login. JUnit runs the @Before method
 * before every test, so each test starts with the server freshly started, and the @AfterClass
 * method stops it once after the last test. Assertions check the screens opened through
 * AppRun.next, the shadowed system services, and the lines the server logged for each request,
 * read through lastLine and countLines.
 */
package com.selriren.jupiter;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import in.selriren.base.DBHelper;
import in.selriren.base.DashBoard;
import in.selriren.base.LoginActivity;
import in.selriren.base.Mock;
import in.selriren.base.QuestionDisplayForMockTest;
import in.selriren.base.TestInstructions;
import in.selriren.base.util.Utils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static com.selriren.jupiter.AppRun.LOCAL_LOGIN_REQUEST;
import static com.selriren.jupiter.AppRun.LOGIN_REQUEST;
import static com.selriren.jupiter.AppRun.countLines;
import static com.selriren.jupiter.AppRun.lastLine;
import static com.selriren.jupiter.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, resume at launch, login on the main server, login on the local server, session lost. */
@RunWith(RobolectricTestRunner.class)
public class StartAndSignInTest {

    /**
     * Runs before every test, so a test that stopped the server, or restarted it on other data,
     * does not affect the next one.
     */
    @Before
    public void freshStart() throws Exception {
        AppRun.startServer();
    }

    /**
     * Runs once after all tests of the class, so it stops whichever server the last test left
     * running.
     */
    @AfterClass
    public static void stop() {
        AppRun.stopServer();
    }

    @Test
    @Config(qualifiers = "large")
    public void startChecksTheVersionAndOpensTheLogin() throws Exception {
        // The large qualifier runs the launch in a large-screen configuration, and the test checks
        // that the orientation stays locked to portrait there.
        JLogin login = AppRun.launchToLogin();

        // The launch must have made the checkAppUpdate request, and the server must have logged a
        // 200 for it.
        assertTrue(lastLine("GET /Portal/rest/login/checkAppUpdate/125").contains(" 200 GET "));
        assertEquals(login.getString(R.string.app_name), text(login, in.selriren.base.R.id.toolBarText));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, login.getRequestedOrientation());
    }

    @Test
    public void aNewerVersionOnTheServerIsDownloadedThroughTheLauncherAndInstalled() throws Exception {
        // Copies the server's data file with its version raised from 8.1 to 8.2, then restarts the
        // server on that copy so that the check reports a newer version.
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8);
        Path newer = Paths.get(AppRun.BUILD, "server/data-newer.json");
        Files.write(newer, data.replace("\"version\": 8.1", "\"version\": 8.2").getBytes(StandardCharsets.UTF_8));
        AppRun.startServer(newer.toString());
        Robolectric.buildActivity(MainActivity.class).setup();

        // Waits up to 15 seconds for the update dialog to show; until the user answers it, no
        // screen may be started, which the null explicit intent confirms.
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 15000));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("New version available", text(dialog, in.selriren.base.R.id.title));
        assertEquals("Update", text(dialog, in.selriren.base.R.id.alertOk));
        assertNull(AppRun.nextExplicitIntent());

        // Installs a package under the launcher's package name and makes mobile data the active
        // connection before Update is pressed, so the click finds both the launcher and a
        // connected network.
        PackageInfo launcher = new PackageInfo();
        launcher.packageName = "com.spring.launcher.selriren";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(launcher);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        dialog.findViewById(in.selriren.base.R.id.alertOk).performClick();
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // Pressing Update must enqueue exactly one request with the download manager.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        ShadowDownloadManager.ShadowRequest download = shadowOf(shadowOf(downloads).getRequest(0));
        assertEquals("https://exam.testprep.example/Portal/download/update.apk", download.getUri().toString());
        // The host's download service runs the request on the device's mobile data only if the request allows it.
        assertTrue((download.getAllowedNetworkTypes() & DownloadManager.Request.NETWORK_MOBILE) != 0);
        // The host's download service fetches the file from the stand-in and reports it done.
        byte[] file;
        // The test fetches the request's URI itself and writes the bytes to the request's
        // destination, then sets the size, the progress and the successful status that a finished
        // download reports.
        try (InputStream in = new URL(download.getUri().toString()).openStream()) {
            file = in.readAllBytes();
        }
        Files.write(Paths.get(download.getDestination().getPath()), file);
        download.setTotalSize(file.length);
        download.setBytesSoFar(file.length);
        download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // A one-element array lets the lambda store the started intent, because a lambda can only
        // capture effectively final locals.
        Intent[] installer = new Intent[1];
        assertTrue(AppRun.waitFor(() -> (installer[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 15000));
        // The started activity must be a view intent carrying the APK mime type, which hands the
        // file to the package installer.
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());

        // Started again: a download that fails, then one that loses the network, each opens the login.
        Robolectric.buildActivity(MainActivity.class).setup();
        // On the second launch, pressUpdate waits until one request is already enqueued, presses
        // Update, and the new request is marked failed; the app must then reach the login within
        // 15 seconds.
        shadowOf(pressUpdate(downloads, 1)).setStatus(DownloadManager.STATUS_FAILED);
        AppRun.next(JLogin.class, 15000);
        Robolectric.buildActivity(MainActivity.class).setup();
        // On the third launch the new request stays pending and the active network is removed,
        // which must also lead to the login, with a no-connection toast.
        pressUpdate(downloads, 2);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppRun.next(JLogin.class, 15000);
        assertEquals("No internet connection!", ShadowToast.getTextOfLatestToast());
    }

    /** Waits for the splash's update dialog, presses Update and returns the download it enqueues. */
    private static DownloadManager.Request pressUpdate(DownloadManager downloads, int index) {
        // The index is the number of requests enqueued before this press, 1 on the second launch
        // and 2 on the third; waiting for that count together with a shown dialog that has an
        // Update button keeps the test from clicking a dialog left over from an earlier launch.
        assertTrue(AppRun.waitFor(() -> shadowOf(downloads).getRequestCount() == index && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(in.selriren.base.R.id.alertOk) != null, 15000));
        ShadowDialog.getLatestDialog().findViewById(in.selriren.base.R.id.alertOk).performClick();
        // The click must add exactly one request, and since requests are numbered from zero,
        // getRequest(index) returns that newest one, for example request 1 when the count goes
        // from 1 to 2.
        assertEquals(index + 1, shadowOf(downloads).getRequestCount());
        return shadowOf(downloads).getRequest(index);
    }

    @Test
    public void signedInUserLaunchesIntoDashboardOrBackIntoTheUnfinishedTestJoiningTheExamWifi() throws Exception {
        // Signing in first stores the user, so the next launch skips the login form and must land
        // on the dashboard.
        AppRun.signIn("stud501", "secret123");
        AppRun.launchToLogin();
        DashBoard dashBoard = AppRun.next(DashBoard.class, 10000);

        dashBoard.findViewById(in.selriren.base.R.id.mock).performClick();
        Mock mock = AppRun.next(Mock.class, 10000);
        RecyclerView list = mock.findViewById(in.selriren.base.R.id.recyclerView);
        // The rows load after the screen opens, so the test waits for the adapter to have items
        // before it looks for them.
        AppRun.waitFor(() -> list.getAdapter().getItemCount() > 0, 10000);
        // Measuring and laying out the list at 720 by 1280 makes the RecyclerView create its row
        // views; without a layout, getChildCount stays zero and no row is found.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("Mock Test 1".equals(((TextView) row.findViewById(in.selriren.base.R.id.mockTestName)).getText().toString())) {
                row.findViewById(in.selriren.base.R.id.attempt).performClick();
            }
        }
        // Reaching the instructions screen leaves Mock Test 1 started but not finished.
        AppRun.next(TestInstructions.class, 15000);

        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched off before the relaunch, and the relaunch must resume straight into
        // the question screen for that test, turn Wi-Fi back on and enable the configured exam
        // network, whose SSID is stored in quotes as the platform keeps it.
        wifi.setWifiEnabled(false);
        AppRun.launchToLogin();
        QuestionDisplayForMockTest test = AppRun.next(QuestionDisplayForMockTest.class, 10000);
        assertEquals("Mock Test 1", test.getIntent().getStringExtra("mockTestName"));
        assertTrue(wifi.isWifiEnabled());
        assertEquals("\"JupiterExam\"", shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first).SSID);
    }

    @Test
    public void loginWithIdAndPasswordReachesTheDashboard() throws Exception {
        DashBoard dashBoard = AppRun.signIn("stud501", "secret123");

        // signIn goes through the main server's login request, whose logged line must show 200;
        // the navigation header then shows the student name that the server returned.
        assertTrue(lastLine(LOGIN_REQUEST).contains(" 200 " + LOGIN_REQUEST));
        NavigationView navigation = dashBoard.findViewById(in.selriren.base.R.id.navigation_view);
        assertEquals("Asha", ((TextView) navigation.getHeaderView(0).findViewById(in.selriren.base.R.id.headerName)).getText().toString());
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        JLogin login = AppRun.launchToLogin();
        EditText userName = login.findViewById(in.selriren.base.R.id.userName);
        EditText password = login.findViewById(in.selriren.base.R.id.password);
        View button = login.findViewById(in.selriren.base.R.id.btn_login);
        // Counts the login requests logged so far, so the test can show that the presses with
        // empty fields send none.
        int logins = countLines(LOGIN_REQUEST);

        // An empty form puts the error on the user name first; once a user name is filled in, the
        // next press puts the error on the password.
        button.performClick();
        assertEquals(login.getString(in.selriren.base.R.string.Login_Id_Error_Msg), String.valueOf(userName.getError()));
        userName.setText("stud501");
        button.performClick();
        assertEquals(login.getString(in.selriren.base.R.string.Password_Error_Msg), String.valueOf(password.getError()));
        // Waits a full second on a condition that never holds, which gives any stray request time
        // to reach the server before the counts are compared.
        AppRun.waitFor(() -> false, 1000);
        assertEquals(logins, countLines(LOGIN_REQUEST));

        // A wrong password must reach the server and come back as 401, show the refusal in a
        // snackbar and start no screen.
        password.setText("wrong-password");
        button.performClick();
        assertTrue(AppRun.waitFor(() -> "Unauthorized Student!".equals(text(login, android.support.design.R.id.snackbar_text)), 10000));
        assertTrue(lastLine(LOGIN_REQUEST).contains(" 401 " + LOGIN_REQUEST));
        assertNull(AppRun.nextExplicitIntent());
    }

    @Test
    public void onPremStudentIsSignedInOnTheLocalServerAndStaysThere() throws Exception {
        // This student's login succeeds on the main server and is then repeated on the local
        // server, so both requests must log 200.
        DashBoard dashBoard = AppRun.signIn("stud502", "pass@123");

        assertTrue(lastLine(LOGIN_REQUEST).contains(" 200 " + LOGIN_REQUEST));
        assertTrue(lastLine(LOCAL_LOGIN_REQUEST).contains(" 200 " + LOCAL_LOGIN_REQUEST));
        dashBoard.findViewById(in.selriren.base.R.id.mock).performClick();
        AppRun.next(Mock.class, 10000);
        // The mock list loads after the screen opens, so the test waits until the local server's
        // path appears in the log and only then checks its status.
        assertTrue(AppRun.waitFor(() -> lastLine("GET /Selriren/rest/mtest/getByStudentId") != null, 10000));
        assertTrue(lastLine("mtest/getByStudentId").contains(" 200 GET /Selriren/rest/mtest/getByStudentId"));
    }

    @Test
    public void onPremPreferencesSendTheLoginStraightToTheLocalServer() throws Exception {
        // With the on-prem flag and a local IP already saved in preferences, signIn must go
        // straight to the local login, and the main-server login count must stay where it was.
        Utils.savePreferenceData(RuntimeEnvironment.getApplication(), "IS_ON_PREM", "true");
        Utils.savePreferenceData(RuntimeEnvironment.getApplication(), "LOCAL_IP", "127.0.0.1");
        int mainLogins = countLines(LOGIN_REQUEST);

        AppRun.signIn("stud502", "pass@123");

        assertTrue(lastLine(LOCAL_LOGIN_REQUEST).contains(" 200 " + LOCAL_LOGIN_REQUEST));
        assertEquals(mainLogins, countLines(LOGIN_REQUEST));
    }

    @Test
    public void mainServerOutOfReachTurnsTheLoginToTheClassNetwork() throws Exception {
        // Signing in first stores the organisation data that the class-network fallback reads
        // later.
        AppRun.signIn("stud501", "secret123");
        // signed out as after a change of password: the organisation and its class server stay
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).deleteRecordFromQBankUser();
        // With the main server stopped, the login must fall back to the class network and report
        // in a toast that the password was not found there; the next test's @Before starts the
        // server again.
        AppRun.stopServer();
        JLogin login = AppRun.launchToLogin();
        ((EditText) login.findViewById(in.selriren.base.R.id.userName)).setText("stud501");
        ((EditText) login.findViewById(in.selriren.base.R.id.password)).setText("secret123");
        login.findViewById(in.selriren.base.R.id.btn_login).performClick();

        assertTrue(AppRun.waitFor(() -> "Password not found on Class Network! Please check out manually. Thanks".equals(ShadowToast.getTextOfLatestToast()), 15000));
    }

    @Test
    public void sessionTakenByALoginElsewhereReturnsToLogin() throws Exception {
        DashBoard dashBoard = AppRun.signIn("stud501", "secret123");
        // Logging the same student in again outside the app replaces its session, so the app's
        // next request, the mock list, gets a 302, and the app shows the already-logged-in dialog.
        loginElsewhere("stud501", "secret123");

        dashBoard.findViewById(in.selriren.base.R.id.mock).performClick();
        Mock mock = AppRun.next(Mock.class, 10000);
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(in.selriren.base.R.id.message) != null, 10000));
        TextView message = ShadowDialog.getLatestDialog().findViewById(in.selriren.base.R.id.message);
        assertEquals("You have already logged-in somewhere else!", message.getText().toString());
        assertTrue(lastLine("mtest/getByStudentId").contains(" 302 GET "));

        // Confirming the dialog must return to the login screen and leave the stored auth value at
        // "no".
        ShadowDialog.getLatestDialog().findViewById(in.selriren.base.R.id.alertOk).performClick();
        AppRun.next(LoginActivity.class, 5000);
        assertEquals("no", Utils.getJAuth(mock));
    }

    private static void loginElsewhere(String loginId, String password) throws IOException {
        // Posts a form-encoded login straight to the server's authentication endpoint, as another
        // device would, and requires a 200. The values go into the body as they are, so they must
        // not contain & or =.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8080/app/rest/login/processLoginAuthentication").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("loginId=" + loginId + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}
