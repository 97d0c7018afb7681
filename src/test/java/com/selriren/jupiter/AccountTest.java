/*
 * Robolectric tests that drive the login screen against a separate local server process and read
 * that server's log. The log shows which requests arrived and which codes or passwords the server
 * issued. Each test launches the app to its login screen, types into fields and clicks. It then
 * calls AppRun.waitFor, which idles the main looper until a snackbar, toast, dialog or new
 * activity appears. Google sign-in is tested by swapping the activity's API client for a local
 * class that always reports connected.
 */
package com.selriren.jupiter;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;

import in.selriren.base.DashBoard;
import in.selriren.base.LoginActivity;
import in.selriren.base.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static com.selriren.jupiter.AppRun.click;
import static com.selriren.jupiter.AppRun.countLines;
import static com.selriren.jupiter.AppRun.findText;
import static com.selriren.jupiter.AppRun.lastLine;
import static com.selriren.jupiter.AppRun.snackbarShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** OTP login, Google sign-in, forgot password, change of an auto-generated password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs before every test. startServer first stops any running server, so each test starts
     * against fresh data from the default data file.
     */
    @Before
    public void server() throws Exception {
        AppRun.startServer();
    }

    @AfterClass
    public static void stop() {
        // Stops the last server once every test in the class has run.
        AppRun.stopServer();
    }

    @Test
    public void otpLogin() throws Exception {
        JLogin login = AppRun.launchToLogin();
        click(login.findViewById(R.id.mobile_login));
        EditText mobile = login.findViewById(R.id.mobile_no);
        mobile.setText("12345");
        // The request count taken before the click lets the assertion below show that the
        // five-digit number was rejected on the device without any request.
        int requests = countLines("generateOtp");
        click(login.findViewById(R.id.generate_otp_textView));
        // String.valueOf turns a missing error into "null", so the comparison fails cleanly
        // instead of throwing.
        assertEquals(login.getString(R.string.Mobile_No_Error_Msg), String.valueOf(mobile.getError()));
        assertEquals(requests, countLines("generateOtp"));

        mobile.setText("9876500001");
        click(login.findViewById(R.id.generate_otp_textView));
        assertTrue(AppRun.waitFor(() -> snackbarShows(login, login.getString(R.string.OTP_Send)), 15000));
        // Keeps everything after the final space of the last log line for this number. A line
        // ending " OTP 9876500001 123456" gives "123456".
        String code = lastLine(" OTP 9876500001 ").replaceAll(".* ", "");

        EditText otp = login.findViewById(R.id.mobile_verification_code_text);
        // The wrong code is picked so it can never equal the issued one: 111111 when the issued
        // code is 000000, otherwise 000000.
        otp.setText(code.equals("000000") ? "111111" : "000000");
        click(login.findViewById(R.id.btn_login));
        assertTrue(AppRun.waitFor(() -> snackbarShows(login, "Unauthorized Student!"), 15000));

        otp.setText(code);
        click(login.findViewById(R.id.btn_login));
        // The same field now holds the issued code, and login must open the dashboard within 20
        // seconds.
        assertNotNull(AppRun.next(DashBoard.class, 20000));
    }

    @Test
    public void googleSignIn() throws Exception {
        JLogin login = AppRun.launchToLogin();
        click(((ViewGroup) login.findViewById(R.id.signInButton)).getChildAt(0));
        Intent signInScreen = AppRun.nextExplicitIntent();
        // Only the end of the class name is checked, so any package for the sign-in screen passes.
        assertTrue(signInScreen.getComponent().getClassName().endsWith("SignInHubActivity"));
        Field client = LoginActivity.class.getDeclaredField("googleApiClient");
        client.setAccessible(true);
        // Swapped in by reflection before the result is delivered, so the activity's handling of
        // the result uses a client that reports itself connected.
        client.set(login, new ConnectedClient(login));

        Intent data = new Intent();
        // The account's expiry is one hour after now in epoch seconds (now / 1000 + 3600), so it
        // has not expired when the app reads it.
        data.putExtra("googleSignInAccount", GoogleSignInAccount.zaa("{\"id\":\"1\",\"email\":\"asha@example.org\",\"displayName\":\"Asha\","
                + "\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600) + "\",\"obfuscatedIdentifier\":\"1\",\"grantedScopes\":[\"email\"]}"));
        data.putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        // Delivers the result as if the sign-in screen returned OK with the account and a success
        // status.
        shadowOf(login).receiveResult(signInScreen, Activity.RESULT_OK, data);
        assertNotNull(AppRun.next(DashBoard.class, 20000));
    }

    @Test
    public void forgotPassword() throws Exception {
        JLogin login = AppRun.launchToLogin();
        // The link is found by its displayed text anywhere in the window, not by id.
        click(findText(login.getWindow().getDecorView(), "Forgot password?"));
        DialogFragment dialog = dialog(login, LoginActivity.ForgotPassword);
        EditText loginId = dialog.getView().findViewById(R.id.login_id);
        loginId.setText("nobody");
        click(dialog.getView().findViewById(R.id.send));
        // An unknown login id must produce this toast; the options card is checked only after a
        // known id is sent.
        assertTrue(AppRun.waitFor(() -> "Student not found!".equals(ShadowToast.getTextOfLatestToast()), 15000));

        loginId.setText("stud501");
        click(dialog.getView().findViewById(R.id.send));
        View options = dialog.getView().findViewById(R.id.sendPasswordCardView);
        // A known id reveals the options card. Both the mobile and the email choice must be
        // offered.
        assertTrue(AppRun.waitFor(() -> options.getVisibility() == View.VISIBLE, 15000));
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.checkBoxMobile).getVisibility());
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.checkBoxEmail).getVisibility());

        click(dialog.getView().findViewById(R.id.checkBoxMobile));
        click(dialog.getView().findViewById(R.id.send_password));
        assertTrue(AppRun.waitFor(() -> "Password is sent successfully".equals(ShadowToast.getTextOfLatestToast()), 15000));
        // The new password is taken from the server log after its final space, just as the OTP
        // code is.
        String newPassword = lastLine(" PASSWORD stud501 ").replaceAll(".* ", "");

        ((EditText) login.findViewById(R.id.userName)).setText("stud501");
        ((EditText) login.findViewById(R.id.password)).setText(newPassword);
        click(login.findViewById(R.id.btn_login));
        // Logging in with the issued password must open the change-password dialog rather than the
        // dashboard.
        DialogFragment change = dialog(login, LoginActivity.ChangePassword);
        // The phone turns while the new password is on its way; the reply finds the dialog detached.
        ((EditText) change.getView().findViewById(R.id.password)).setText("newpass1");
        ((EditText) change.getView().findViewById(R.id.confirmPassword)).setText("newpass1");
        // Counted before the click so the wait below can detect the new update request.
        int changes = countLines("updatePassword");
        click(change.getView().findViewById(R.id.changePassword));
        ShadowDialog.getLatestDialog().dismiss(); // the progress window goes with the turned screen
        // recreate destroys and rebuilds the activity while the update request is still in flight.
        login.recreate();
        // Passes once the server has logged the update, whatever the rebuilt screen shows.
        assertTrue(AppRun.waitFor(() -> countLines("updatePassword") > changes, 15000));
        // Gives the looper one more second, with a condition that never holds, so a late reply is
        // handled before the test ends. The false result is ignored; an exception thrown while
        // handling that reply would still fail the test.
        AppRun.waitFor(() -> false, 1000);
    }

    @Test
    public void changeAutoGeneratedPassword() throws Exception {
        JLogin login = AppRun.launchToLogin();
        ((EditText) login.findViewById(R.id.userName)).setText("stud503");
        ((EditText) login.findViewById(R.id.password)).setText("abcdef");
        click(login.findViewById(R.id.btn_login));
        // For this account the given password leads to the change-password dialog instead of the
        // dashboard.
        DialogFragment dialog = dialog(login, LoginActivity.ChangePassword);
        EditText password = dialog.getView().findViewById(R.id.password);
        EditText confirm = dialog.getView().findViewById(R.id.confirmPassword);
        // Counted before the two invalid attempts so the check below can show neither reached the
        // server.
        int requests = countLines("updatePassword");

        password.setText("abc");
        confirm.setText("abc");
        click(dialog.getView().findViewById(R.id.changePassword));
        // Three characters breaks the 6 to 20 length rule, reported on the new-password field.
        assertEquals("Password must be between 6 and 20 characters", String.valueOf(password.getError()));
        password.setText("newpass1");
        confirm.setText("newpass2");
        click(dialog.getView().findViewById(R.id.changePassword));
        // A mismatch is also reported on the new-password field, not on the confirm field.
        assertEquals("New password and conform password should be same", String.valueOf(password.getError()));
        assertEquals(requests, countLines("updatePassword"));

        confirm.setText("newpass1");
        click(dialog.getView().findViewById(R.id.changePassword));
        assertTrue(AppRun.waitFor(() -> "Password has successfully changed".equals(ShadowToast.getTextOfLatestToast()), 15000));
        // After the success toast, the dialog must be removed from its activity within 5 seconds.
        assertTrue(AppRun.waitFor(() -> !dialog.isAdded(), 5000));

        ((EditText) login.findViewById(R.id.password)).setText("newpass1");
        click(login.findViewById(R.id.btn_login));
        assertNotNull(AppRun.next(DashBoard.class, 20000));
    }

    /** The host has no Play services, so its client never connects; this one stands for a connected client and takes the sign-out call. */
    private static final class ConnectedClient extends GoogleApiClient {
        private final Context context;

        ConnectedClient(Context context) {
            this.context = context;
        }

        @Override
        public <A extends Api.AnyClient, T extends BaseImplementation.ApiMethodImpl<? extends Result, A>> T execute(T call) {
            // Returns the given call object without starting it.
            return call;
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public Looper getLooper() {
            // Callbacks scheduled on this looper run whenever the test idles the main looper.
            return Looper.getMainLooper();
        }

        @Override
        public boolean isConnected() {
            // Every status query answers connected and successful, whichever API is asked about.
            return true;
        }

        @Override
        public boolean isConnecting() {
            return false;
        }

        @Override
        public boolean hasConnectedApi(Api<?> api) {
            return true;
        }

        @Override
        public ConnectionResult getConnectionResult(Api<?> api) {
            return ConnectionResult.RESULT_SUCCESS;
        }

        @Override
        public void connect() {
        }

        @Override
        public ConnectionResult blockingConnect() {
            return ConnectionResult.RESULT_SUCCESS;
        }

        @Override
        public ConnectionResult blockingConnect(long time, TimeUnit unit) {
            return ConnectionResult.RESULT_SUCCESS;
        }

        @Override
        public void disconnect() {
        }

        @Override
        public void reconnect() {
        }

        @Override
        public PendingResult<Status> clearDefaultAccountAndReconnect() {
            // Completes at once with success, bound to this client.
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS, this);
        }

        @Override
        public void stopAutoManage(FragmentActivity activity) {
        }

        @Override
        public void registerConnectionCallbacks(ConnectionCallbacks callbacks) {
        }

        @Override
        public boolean isConnectionCallbacksRegistered(ConnectionCallbacks callbacks) {
            return false;
        }

        @Override
        public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
        }

        @Override
        public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        }

        @Override
        public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) {
            return false;
        }

        @Override
        public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }
    }

    /**
     * Looks up the fragment by tag on each pass until it is attached and its view exists. The
     * one-element array carries the found fragment out of the lambda, which can capture only
     * effectively final locals. Fails with the tag in the message after 20 seconds.
     */
    private static DialogFragment dialog(Activity activity, String tag) {
        DialogFragment[] shown = new DialogFragment[1];
        assertTrue(tag + " not shown", AppRun.waitFor(() -> (shown[0] = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)) != null
                && shown[0].getView() != null, 20000));
        return shown[0];
    }
}
