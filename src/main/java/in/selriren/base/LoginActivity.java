/*
 * Signs a student in by one of three routes: login ID and password, Google account, or mobile
 * number with a one-time code. Each route builds a Retrofit call and runs it in
 * LoginLocalServerAsycTask when the IS_ON_PREM preference is "true", or in LoginMainServerAsycTask
 * otherwise. The shared counter tryCount links the two: local attempts raise it, and
 * retryLocalServer replays the same login type locally while it is below 2, then on the main
 * server. A successful answer replaces the stored user, organization and hide-id records, then
 * opens the dashboard or practice screen. Startup also requests permissions and starts a logcat
 * file.
 */
package in.selriren.base;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

import in.selriren.base.base.SelrirenBaseActivity;
import in.selriren.base.beans.OrganizationVo;
import in.selriren.base.beans.StudentResponse;
import in.selriren.base.dialog.ChangePasswordDialog;
import in.selriren.base.dialog.ForgotPasswordDialog;
import in.selriren.base.interfaces.AlertActionListener;
import in.selriren.base.services.RetrofitBuilder;
import in.selriren.base.services.RetrofitServices;
import in.selriren.base.util.SelrirenCrypter;
import in.selriren.base.util.StaticConstants;
import in.selriren.base.util.Utils;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Handles its own button clicks through onClick; the AlertActionListener callback onActioned does
 * nothing here.
 */
public class LoginActivity extends SelrirenBaseActivity implements View.OnClickListener, AlertActionListener {

    /**
     * Request code matched in onActivityResult to read the Google sign-in result.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Request code for the app settings screen; when the user comes back, onActivityResult runs
     * the permission check again.
     */
    private static final int SETTING_FOR_PERMISSIONS = 9002;
    private static final int FB_SIGN_IN = 9003;
    /**
     * Fragment tags under which the forgot-password and change-password dialogs are shown.
     */
    public static final String ForgotPassword = "ForgotPasswordDialog";
    public static final String ChangePassword = "ChangePasswordDialog";
    /**
     * Login-type codes carried by both async tasks and by retryLocalServer: they pick the success
     * log entry and decide which login method is replayed on the other server.
     */
    private static final int IS_LOGIN_ID = 30;
    private static final int IS_GOOGLE = 10;
    private static final int IS_MOBILE = 20;
    private EditText mobile_verification_code_text;
    private LinearLayout linearLayoutMobile, userLoginLinearLayout;
    private TextView mobile_login;
    private EditText mobileNo;
    private RelativeLayout container;
    /**
     * Last Google sign-in result, kept so retryLocalServer can replay the Google login on the main
     * server after local attempts fail.
     */
    private GoogleSignInResult result;
    protected SignInButton signInButton;
    private DBHelper qBankDB;
    private EditText userName, password;
    private GoogleApiClient googleApiClient;
    private String mobileNumber;
    /**
     * tryCount counts local-server login attempts; at 2 the local server is given up, and several
     * paths set it to 2 directly to force the main server. retryMainServer counts main-server
     * connect or timeout failures.
     */
    private int tryCount = 0, retryMainServer = 0;
    /**
     * Static so that a logcat process started by an earlier instance of this activity can still be
     * destroyed before createDirectory starts a new one.
     */
    private static Process logcat;
    private TextInputLayout passwordTextInputLayout;
    /**
     * Set by LoginMainServerAsycTask when a call fails with a connect or timeout error; read when
     * deciding whether to fall back to the local server.
     */
    private boolean isTimeOut = false;

    /**
     * Receives local broadcasts with action "otp" while the activity is resumed, puts the
     * "message" extra into the code field and submits it through otpLogin, so the code need not be
     * typed.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("otp".equalsIgnoreCase(action)) {
                String message = intent.getStringExtra("message");
                // The code field starts non-focusable in mobile mode, so it is made editable
                // before the code is filled in.
                mobile_verification_code_text.setFocusableInTouchMode(true);
                mobile_verification_code_text.setText(message);
                otpLogin();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(darkenColor(getResources().getColor(R.color.ColorPrimaryDark)));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_login);
        setActivity(this);
        // Crashlytics and Firebase are set up before initializeComponent builds the Google client
        // and before signOut can reach FirebaseAuth.
        Fabric.with(this, new Crashlytics());
        FirebaseApp.initializeApp(this);
        setToolbarTitle("Login");
        initializeComponent();
        readWritePermissions();
        // Shows the local-network dialog at start when the student is on-prem with a known server
        // IP; the returned flag is not needed here.
        checkOnPrem();
    }

    //method which init components
    private void initializeComponent() {
        // Binds the views; the mobile panel is hidden so the screen opens in login-ID mode, and
        // googleSignIn then wires and labels the Google button.
        container = (RelativeLayout) findViewById(R.id.container);
        mobile_login = (TextView) findViewById(R.id.mobile_login);
        linearLayoutMobile = (LinearLayout) findViewById(R.id.linearLayoutMobile);
        linearLayoutMobile.setVisibility(View.GONE);
        userLoginLinearLayout = (LinearLayout) findViewById(R.id.userLoginLinearLayout);
        mobile_verification_code_text = (EditText) findViewById(R.id.mobile_verification_code_text);
        mobileNo = (EditText) findViewById(R.id.mobile_no);
        userName = (EditText) findViewById(R.id.userName);
        password = (EditText) findViewById(R.id.password);
        passwordTextInputLayout = (TextInputLayout) findViewById(R.id.passwordTextInputLayout);
        TextView generateOtp = (TextView) findViewById(R.id.generate_otp_textView);
        generateOtp.setOnClickListener(this);
        AppCompatButton loginButton = (AppCompatButton) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        googleSignIn();
    }

    //method which reset mobile no
    public void resetMobileNumber(View v) {
        Utils.sleepView(v);
        mobileNo.setText("");
        mobile_verification_code_text.setText("");
        logUser();
    }

    @Override
    public void onClick(View v) {

        // All three actions need a connection, so the keyboard is hidden and the tap is rejected
        // with a snackbar when offline.
        Utils.hideKeyboard(LoginActivity.this);
        Utils.sleepView(v);
        if (!Utils.isNetworkConnected(this)) {
            Utils.showSnackToast(container, "No connection");
            return;
        }
        // Google sign-in is offered only off-prem; for an on-prem student checkOnPrem shows the
        // local-network dialog and blocks it.
        if (v.getId() == R.id.signInButton) {
            if (!checkOnPrem()) {
                signIn();
            }
        } else if (v.getId() == R.id.btn_login) {
            // An on-prem student logs in through the stored LOCAL_IP first; failures there fall
            // back to the main server through retryLocalServer.
            if (Utils.getPreferenceData(this, "IS_ON_PREM").equals("true")) {
                connectToLocalServer(Utils.getPreferenceData(this, "LOCAL_IP"));
                signInByStudentIdOnLocalServer(IS_LOGIN_ID);
            } else {
                signInByStudentIdOnMainServer();
            }
        } else if (v.getId() == R.id.generate_otp_textView) {
            generateOtp(v);
        }
    }

    protected void rebrand(String message) {
        // Only a stored jAuth other than "no" moves the user on. An unfinished mock test (testType
        // 1) whose testId differs from the stored result's testId is resumed through redirect;
        // otherwise the hide ids decide between dashboard and practice.
        setToolbarTitle("" + message);
        String jAuth = Utils.getJAuth(this);
        qBankDB = DBHelper.getInstance(this);
        if (jAuth != null && !jAuth.equals("no")) {
            Cursor cursor = qBankDB.getQuestionsFromMockTestQuestions();
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int testType = cursor.getInt(cursor.getColumnIndex("testType"));
                if (testType == 1) {
                    // testId defaults to 5 when there is no result row, so a mock test 7 with no
                    // result redirects to test 7, while a mock test 5 with no result does not.
                    int testId = 5, mockTestId = cursor.getInt(cursor.getColumnIndex("testId"));
                    Utils.closeResultSet(cursor);
                    Cursor testResultCursor = qBankDB.getDataForTestResult();
                    if (testResultCursor != null && testResultCursor.getCount() > 0) {
                        testResultCursor.moveToFirst();
                        testId = testResultCursor.getInt(testResultCursor.getColumnIndex("testId"));
                        Utils.closeResultSet(testResultCursor);
                    }
                    Utils.closeResultSet(testResultCursor);
                    if (mockTestId != testId) {
                        redirect(mockTestId, true);
                        return;
                    }
                }
            }
            // Reached when there is no pending mock test to resume.
            Utils.closeResultSet(cursor);
            Cursor hideIds = qBankDB.getHideIds();
            if (hideIds != null && hideIds.getCount() > 0) {
                // The first row with isOnPrem 1 and a nonzero hideId decides: 2 opens practice, 3
                // opens the dashboard and finishes, any other value stays here. Rows (1, 0) then
                // (1, 3) skip the first and open the dashboard.
                while (hideIds.moveToNext()) {
                    int isOnPrem = hideIds.getInt(hideIds.getColumnIndex("isOnPrem"));
                    if (isOnPrem == 1) {
                        int hideId = hideIds.getInt(hideIds.getColumnIndex("hideIds"));

                        // Zero marks a row with nothing hidden, so the scan moves on to the next
                        // row.
                        if (hideId == 0) {
                            continue;
                        }
                        // Closed here because the method returns right after the switch.
                        Utils.closeResultSet(hideIds);
                        switch (hideId) {
                            case 2:
                                goToPractice();
                                break;
                            case 3:
                                Intent intent = new Intent(this, DashBoard.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                }
            }
            Utils.closeResultSet(hideIds);
            // No on-prem hide id applied, so practice is the default destination.
            goToPractice();
        }
    }

    //Method which performs background tasks when activity is visible
    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed and removed in onPause, so an OTP broadcast fills the
        // field only when the screen is visible.
        LocalBroadcastManager.getInstance(this).registerReceiver((receiver), new IntentFilter("otp"));
    }

    //Method which performs background tasks when activity is not visible
    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    //method which clears the displayed error after 3 sec
    private void timer(final TextView msg) {
        // Clears the field's error after three seconds: Math.round(3f) is 3, giving 3000 ms; the
        // one-second ticks are ignored.
        new CountDownTimer(TimeUnit.SECONDS.toMillis(Math.round(3f)), 1000) {
            public void onTick(long millisecondsLeft) {

            }

            public void onFinish() {
                msg.setError(null);
            }
        }.start();
    }

    //method which use googleapiclient to get google plus data
    private void googleSignIn() {
        // The options add the email scope, whose value handleSignInResult sends to the server;
        // enableAutoManage ties the client to this activity's lifecycle.
        signInButton = (SignInButton) findViewById(R.id.signInButton);
        signInButton.setOnClickListener(this);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        signInButton.setSize(SignInButton.SIZE_WIDE);
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, null)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        googleApiClient.connect();
        setGooglePlusButtonText(signInButton);
    }

    //method which set text of google plus button
    protected void setGooglePlusButtonText(SignInButton signInButton) {
        // Relabels only the first TextView child of the button and stops; a button with no
        // TextView child keeps its label.
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText(R.string.GoogleLogin);
                return;
            }
        }
    }

    //method which signin using google plus
    protected void signIn() {
        // The chosen account comes back in onActivityResult under RC_SIGN_IN.
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), RC_SIGN_IN);
    }

    //method which SignOut
    protected void signOut() {
        // Signs out of both Firebase and the Google client; the callback ignores the returned
        // status.
        FirebaseAuth.getInstance().signOut();
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {

                    }
                });
    }

    //OnActivity Result Method to get Data From google plus
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is kept in the field so retryLocalServer can replay it; the progress shown
        // here is dismissed by the login task, or by handleSignInResult on failure.
        if (requestCode == RC_SIGN_IN) {
            result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            showProgress(this, "Signing In");
            handleSignInResult(result);
        } else if (requestCode == SETTING_FOR_PERMISSIONS) {
            // Back from the settings screen opened by alertMessage, the permissions are checked
            // again.
            readWritePermissions();
        }
    }

    //method which login using result from google plus
    private void handleSignInResult(GoogleSignInResult result) {
        try {
            // On success the name and email are read, the Google session is ended at once, and the
            // main server's loginByGoogle call runs with the change-password dialog disabled and
            // type IS_GOOGLE.
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                if (acct == null) return;
                String name = acct.getDisplayName();
                String emailAddress = acct.getEmail();
                signOut();
                connectToMainServer();
                String contentType = Utils.getContentType(2);
                Call<StudentResponse> call = RetrofitBuilder.getClient(StaticConstants.TIME_OUT_NORMAL, true)
                        .create(RetrofitServices.class)
                        .loginByGoogle(contentType, emailAddress, name);
                new LoginMainServerAsycTask(false, IS_GOOGLE).execute(call);
            } else {
                dismissProgress();
                // The button is made clickable again so the user can retry.
                signInButton.setClickable(true);
            }
        } catch (Exception e) {
            dismissProgress();
            e.printStackTrace();
        }
    }

    //method which switch btw otp/student id and password login ui
    public void mobileLogin(View view) {
        // The mode is read from the toggle's own label: showing MobileLogin means login-ID mode is
        // active and a tap switches to mobile mode, which on-prem students cannot use. Each switch
        // clears the fields of the mode being left.
        if (mobile_login.getText().toString().equals(getResources().getString(R.string.MobileLogin))) {
            if (checkOnPrem()) return;
            mobile_login.setText(getResources().getString(R.string.UserLogin));
            mobile_login.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.ic_user), null, null, null);
            linearLayoutMobile.setVisibility(View.VISIBLE);
            userLoginLinearLayout.setVisibility(View.GONE);
            // Kept non-focusable until generateOtp succeeds or an OTP broadcast arrives.
            mobile_verification_code_text.setFocusable(false);
            if (userName != null) userName.setText("");
            if (password != null) password.setText("");
        } else if (mobile_login.getText().toString().equals(getResources().getString(R.string.UserLogin))) {
            mobile_login.setText(getResources().getString(R.string.MobileLogin));
            mobile_login.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.ic_mobile), null, null, null);
            linearLayoutMobile.setVisibility(View.GONE);
            userLoginLinearLayout.setVisibility(View.VISIBLE);
            if (mobileNo != null) mobileNo.setText("");
            if (mobile_verification_code_text != null) mobile_verification_code_text.setText("");
        }
    }

    //method which finish activity
    @Override
    public void onBackPressed() {
        // Back always closes the activity.
        finish();
    }

    public void forgotPassword(View view) {
        // Opens the forgot-password dialog under its tag and clears any typed password.
        Utils.sleepView(view);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        DialogFragment dialogFragment = new ForgotPasswordDialog();
        dialogFragment.show(transaction, ForgotPassword);
        if (password.getText() != null) password.setText("");
    }

    //method which call webservice url using jstudentId and password on main server
    public void signInByStudentIdOnMainServer() {
        // The same login button serves mobile mode, so a visible mobile panel hands off to
        // otpLogin; retryLocalServer's IS_LOGIN_ID replay goes the same way.
        if (linearLayoutMobile.getVisibility() == View.VISIBLE) {
            otpLogin();
            return;
        }
        if (userName != null) {
            // An empty field gets an error, focus and the three-second clear from timer, and no
            // call is made.
            if (userName.getText().toString().equals("")) {
                userName.setError(getResources().getString(R.string.Login_Id_Error_Msg));
                userName.requestFocus();
                timer(userName);
                return;
            } else userName.setError(null);
        }
        if (password != null) {
            if (password.getText().toString().equals("")) {
                password.setError(getResources().getString(R.string.Password_Error_Msg), null);
                timer(password);
                password.requestFocus();
                return;
            } else passwordTextInputLayout.setError(null);
        }
        connectToMainServer();
        // Any progress dialog left from an earlier attempt is dismissed before the new one is
        // shown.
        dismissProgress();
        showProgress(this, "Signing In");
        String contentType = Utils.getContentType(2);
        Call<StudentResponse> call = RetrofitBuilder.getClient(StaticConstants.TIME_OUT_NORMAL, true)
                .create(RetrofitServices.class)
                .loginByStudentId(contentType, userName.getText().toString().trim(), password.getText().toString().trim());
        // isAutoGeneratePassword is true here, so a server-generated password leads to the
        // change-password dialog.
        new LoginMainServerAsycTask(true, IS_LOGIN_ID).execute(call);
    }

    //method which check on prem or not
    private boolean checkOnPrem() {
        // Returns true only when IS_ON_PREM is "true" and getServerIP gives an address; callers
        // then skip Google and mobile login while the two-action dialog is shown.
        if (Utils.getPreferenceData(this, "IS_ON_PREM").equals("true") && getServerIP() != null) {
            showTwoActionsDialog(getResources().getString(R.string.Alert), getResources().getString(R.string.LocalNetwork));
            return true;
        }
        return false;
    }

    //method which call webservice using jstudentId and password on local server
    public void signInByStudentIdOnLocalServer(int loginType) {
        // Counted before validation, so a call that stops on an empty field still uses up one of
        // the two local attempts.
        tryCount++;
        String loginId = null, loginPassword = null;
        // On-prem uses the typed credentials; otherwise the stored login id and the decrypted
        // stored password are replayed, which is how retryLocalServer reaches here without user
        // input.
        if (Utils.getPreferenceData(this, "IS_ON_PREM").equals("true")) {
            if (userName != null) {
                if (userName.getText().toString().equals("")) {
                    userName.setError(getResources().getString(R.string.Login_Id_Error_Msg));
                    userName.requestFocus();
                    timer(userName);
                    return;
                } else userName.setError(null);
            }
            if (password != null) {
                if (password.getText().toString().equals("")) {
                    password.setError(getResources().getString(R.string.Password_Error_Msg), null);
                    timer(password);
                    password.requestFocus();
                    return;
                } else passwordTextInputLayout.setError(null);
            }
            if (userName != null) loginId = userName.getText().toString();
            if (password != null) loginPassword = password.getText().toString();
        } else {
            // This local password shadows the EditText field of the same name within this branch.
            String password = Utils.getPassword(this);
            loginId = Utils.getLoginId(this);
            // Without a stored password there is nothing to replay, so the user is told and no
            // call is made.
            if (password == null || password.equals("")) {
                Toast.makeText(this, "Password not found on Class Network! Please check out manually. Thanks", Toast.LENGTH_SHORT).show();
                return;
            }
            loginPassword = SelrirenCrypter.decrypt(password);

        }
        showProgress(this, "Signing In To Local Server");
        String contentType = Utils.getContentType(2);
        Call<StudentResponse> call = RetrofitBuilder.getClient(StaticConstants.TIME_OUT_NORMAL, true)
                .create(RetrofitServices.class)
                .loginByStudentId(contentType, loginId, loginPassword);
        // The login type travels with the task so a failure can replay the same method.
        new LoginLocalServerAsycTask(loginType).execute(call);
    }

    private void retryLocalServer(int loginType) {
        // Example: the first local try sets tryCount to 1 and fails, so it is retried locally; the
        // second makes it 2 and fails, so the login falls to the main server. Pinning tryCount at
        // 2 also makes otpLogin use stored credentials and stops the main-server task from sending
        // on-prem students back here.
        dismissProgress();
        String localIP = getServerIP();
        if (tryCount < 2 && localIP != null) {
            connectToLocalServer(localIP);
            signInByStudentIdOnLocalServer(loginType);
        } else {
            tryCount = 2;
            Toast.makeText(this, getResources().getString(R.string.loginInstruction), Toast.LENGTH_SHORT).show();
            connectToMainServer();
            // The failed login type picks the main-server replay; an IS_GOOGLE try with no stored
            // result replays nothing.
            if (loginType == IS_MOBILE) otpLogin();
            else if (loginType == IS_GOOGLE && result != null) handleSignInResult(result);
            else if (loginType == IS_LOGIN_ID) signInByStudentIdOnMainServer();
        }
    }

    //method which call webservice url using mobile number
    public void generateOtp(View v) {
        Utils.sleepView(v);
        // Accepts exactly ten digits starting with 7, 8 or 9: "9876543210" passes, while
        // "6876543210" and "987654321" fail.
        mobileNumber = mobileNo.getText().toString();
        if (!mobileNumber.matches("^[7-9][0-9]{9}$") || mobileNumber.equals("")) {
            mobileNo.setError(getResources().getString(R.string.Mobile_No_Error_Msg));
            mobileNo.requestFocus();
            timer(mobileNo);
            return;
        }
        if (!Utils.isNetworkConnected(this)) {
            Utils.showSnackToast(container, "No connection");
            return;
        }
        connectToMainServer();
        showProgress(this, "Generating OTP");
        String contentType = Utils.getContentType(3);
        Call<ResponseBody> call = RetrofitBuilder.getClient(StaticConstants.TIME_OUT_NORMAL, true)
                .create(RetrofitServices.class)
                .generateOTP(contentType, mobileNumber);
        // Runs asynchronously through enqueue, unlike the login calls, which go through the
        // AsyncTasks.
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                // A 200 with a body clears the stored user record, stores the mobile number, shows
                // the OTP-sent message and makes the code field editable and focused.
                if (response.code() == 200 && response.isSuccessful() && response.body() != null) {
                    qBankDB = DBHelper.getInstance(LoginActivity.this);
                    qBankDB.deleteRecordFromQBankUser();
                    qBankDB.insertMobileNo(mobileNumber);
                    Utils.showSnackToastInfinite(container, getResources().getString(R.string.OTP_Send));
                    mobile_verification_code_text.setFocusableInTouchMode(true);
                    mobile_verification_code_text.requestFocus();
                    dismissProgress();
                } else {
                    dismissProgress();
                    Utils.showSnackToast(container, "Please check your internet connection!");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dismissProgress();
                // Connection and timeout failures get a RETRY action; any other failure only a
                // snackbar.
                if (t instanceof ConnectException || t instanceof SocketTimeoutException) {
                    messageWithActions(LoginActivity.this, container, "RETRY", "Connection time-out! Please check internet connection. Once working fine then retry to login again.");
                } else {
                    Utils.showSnackToast(container, "Please check your internet connection!");
                }
            }
        });
    }

    //method which call webservice using otp
    public void otpLogin() {
        // Repeats the mobile-number check from generateOtp because the OTP broadcast and the login
        // button both call this method directly.
        mobileNumber = mobileNo.getText().toString();
        if (!mobileNumber.matches("^[7-9][0-9]{9}$") || mobileNumber.equals("")) {
            mobileNo.setError(getResources().getString(R.string.Mobile_No_Error_Msg));
            mobileNo.requestFocus();
            timer(mobileNo);
            return;
        }
        // The code must be non-empty and all digits after trimming: " 4821 " passes, while "48a1"
        // fails.
        if (mobile_verification_code_text.getText().toString().trim().equals("") || !mobile_verification_code_text.getText().toString().trim().matches("[0-9]+")) {
            mobile_verification_code_text.setError(getResources().getString(R.string.OTP_Enter), null);
            timer(mobile_verification_code_text);
            return;
        }
        connectToMainServer();
        dismissProgress();
        showProgress(this, "Signing In");
        String contentType = Utils.getContentType(2);
        // Once local attempts are used up, a stored login id and token are preferred over the OTP
        // and sent as a login-id call; without both, the OTP call below is made.
        if (tryCount >= 2) {
            String token = Utils.getPassword(this);
            String loginId = Utils.getLoginId(this);
            if (token != null && loginId != null) {
                Call<StudentResponse> call = RetrofitBuilder.getClient(StaticConstants.TIME_OUT_NORMAL, true)
                        .create(RetrofitServices.class)
                        .loginByStudentId(contentType, loginId.trim(), SelrirenCrypter.decrypt(token.trim()));
                new LoginMainServerAsycTask(true, IS_LOGIN_ID).execute(call);
                return;
            }

        }
        mobile_verification_code_text.setError(null);
        // This local copy shadows the field and holds the same value.
        String mobileNumber = mobileNo.getText().toString();
        Call<StudentResponse> call = RetrofitBuilder.getClient(StaticConstants.TIME_OUT_NORMAL, true)
                .create(RetrofitServices.class)
                .loginByOTP(contentType, mobileNumber, mobile_verification_code_text.getText().toString());
        // OTP logins never trigger the change-password dialog.
        new LoginMainServerAsycTask(false, IS_MOBILE).execute(call);
    }

    //Method which performs background tasks when activity is Destroy
    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed before the activity is torn down; the database is
        // closed only if this screen obtained it.
        dismissProgress();
        super.onDestroy();
        if (qBankDB != null) qBankDB.close();
    }

    /**
     * Dialog shown by checkOnPrem: the first button only closes it with the local-network message,
     * the second clears stored preferences through Utils.clearPreferenceData and shows the login
     * instruction.
     */
    private void showTwoActionsDialog(String title, String msg) {
        //Creating view for custom dialog
        View alertView = LayoutInflater.from(this).inflate(R.layout.alert_double, container, false);

        //Creating dialog and setting attribute for dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.baseAlertDialog);
        builder.setView(alertView);
        // Can be dismissed by tapping outside, unlike the alertMessage dialog.
        builder.setCancelable(true);

        //Finding all view and set data to view
        AppCompatTextView titleTextView = (AppCompatTextView) alertView.findViewById(R.id.title);
        titleTextView.setText(title);
        AppCompatTextView subTitle = (AppCompatTextView) alertView.findViewById(R.id.message);
        subTitle.setText(msg);
        AppCompatButton firstButton = (AppCompatButton) alertView.findViewById(R.id.firstAction);
        AppCompatButton secondButton = (AppCompatButton) alertView.findViewById(R.id.secondAction);

        //Setting animation for dialog
        final AlertDialog alert = builder.create();
        Utils.buildDialog(R.style.DialogAnimationAlert, alert);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Transparent window background so only the inflated layout is drawn; applied only
            // from KitKat.
            alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        alert.show();
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                Toast.makeText(LoginActivity.this, getResources().getString(R.string.LocalNetwork), Toast.LENGTH_SHORT).show();
            }
        });
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                Utils.clearPreferenceData(LoginActivity.this);
                Toast.makeText(LoginActivity.this, getResources().getString(R.string.loginInstruction), Toast.LENGTH_SHORT).show();
            }
        });

    }

    // **************** PERMISSION

    //method which initialise permission
    private void readWritePermissions() {
        // Needs storage and both location permissions; the log directory is created at once only
        // when all are held, otherwise after the grant in onRequestPermissionsResult.
        String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
        if (!Utils.hasPermissions(this, PERMISSIONS)) {
            Utils.requestPermissions(this, PERMISSIONS);
        } else {
            createDirectory();
        }
    }

    //onRequestPermission Result Method to get Response for permission
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 0 is handled; results are walked in order and the first denial stops
        // the loop with a dialog.
        switch (requestCode) {
            case 0: {
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            // Android reports false here once the user has chosen not to be asked
                            // again, so that case leads to the settings dialog instead of another
                            // request.
                            if (ActivityCompat.shouldShowRequestPermissionRationale
                                    (this, permissions[i])) {
                                alertMessage("Warning", "Permission are compulsorily required for this app." +
                                        "Please allow all permissions to use the features.", false);
                                return;
                            } else {
                                alertMessage("Turn on permissions", "If you denied the permission,you can not use this service." +
                                        "Please turn on permissions at [Setting] > [Permission]", true);
                                return;
                            }
                        } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            // Storage being granted is enough to start logging, even before later
                            // results are checked.
                            if (permissions[i].equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                createDirectory();
                            }
                        }
                    }
                    return;
                }
            }
        }
    }

    //Dialog which redirects to setting to grant permissions
    protected void alertMessage(String title, String message, final boolean isSetting) {

        //Creating view for custom dialog
        View alertView = LayoutInflater.from(this).inflate(R.layout.alert, container, false);

        //Creating dialog and setting attribute for dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.baseAlertDialog);
        // Not cancelable, so the user must press the button, which opens app settings when
        // isSetting is true and asks for the permissions again otherwise.
        builder.setView(alertView);
        builder.setCancelable(false);

        //Finding all view and set data to view
        AppCompatTextView titleTextView = (AppCompatTextView) alertView.findViewById(R.id.title);
        titleTextView.setText(title);
        AppCompatTextView subTitle = (AppCompatTextView) alertView.findViewById(R.id.message);
        subTitle.setText(message);
        Button okButton = (Button) alertView.findViewById(R.id.alertOk);
        if (isSetting) okButton.setText(R.string.GoToSetting);

        final AlertDialog alert = builder.create();
        Utils.buildDialog(R.style.DialogAnimationAlert, alert);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        alert.show();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                if (isSetting) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    // Started for a result so that coming back from settings re-runs
                    // readWritePermissions via onActivityResult.
                    startActivityForResult(intent, SETTING_FOR_PERMISSIONS);
                } else readWritePermissions();
            }
        });
    }

    //method which create directory, drops old log files and starts writing logcat to a new one
    private void createDirectory() {
        // Although external storage writability is checked, the folders live under getFilesDir:
        // CVS/log, with a new file named after the current time in milliseconds.
        if (Utils.isExternalStorageWritable()) {
            File appDirectory = new File(getFilesDir() + "/CVS");
            File logDirectory = new File(appDirectory + "/log");
            File logFile = new File(logDirectory, System.currentTimeMillis() + ".txt");
            if (!appDirectory.exists()) {
                if (appDirectory.mkdir()) Log.d("appDirectory", "appDirectory created ");
            }
            if (!logDirectory.exists()) {
                if (logDirectory.mkdir()) Log.d("logDirectory", "logDirectory created ");
            }
            // Files whose base name is not all digits are deleted; numbered names are read as
            // their time and removed when compareTwoDateTime matches them against the moment two
            // days ago.
            File[] files = logDirectory.listFiles();
            long fileTime = 0;
            for (File file : files) {
                String fileName = Utils.getFileNameWithoutExtension(file.getName());
                if (fileName.matches("[0-9]+")) {
                    // fileTime keeps the previous file's value when a name is not numeric; such a
                    // file is already deleted, so the exists check below skips it.
                    fileTime = Long.valueOf(fileName);
                } else {
                    file.delete();
                }
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_MONTH, -2);
                if (Utils.compareTwoDateTime(Utils.convertMilliSecondIntoDateTime(fileTime), Utils.convertMilliSecondIntoDateTime(calendar.getTimeInMillis()))) {
                    if (file.exists()) file.delete();
                }
            }
            try {
                // The logcat buffer is cleared and any earlier capture process is destroyed before
                // a new one starts writing to the new file, so only the latest process is kept in
                // the static field.
                Runtime.getRuntime().exec("logcat -c");
                if (logcat != null) logcat.destroy();
                logcat = Runtime.getRuntime().exec("logcat -f" + logFile);
            } catch (IOException e) {
                e.printStackTrace();

            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The single menu item opens IssueReportingActivity tagged as a "Login" issue with isLog
        // set.
        getMenuInflater().inflate(R.menu.issue, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.issue) {
            Utils.hideKeyboard(LoginActivity.this);
            Utils.sleepMenuItem(item);
            Intent intent = new Intent(this, IssueReportingActivity.class);
            intent.putExtra("issue", "Login");
            intent.putExtra("isLog", true);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActioned() {

    }

    /**
     * Runs a login call against the local server off the main thread; status holds the login type.
     * A null or 404 response, and any code other than 401, 302 or 200, goes to retryLocalServer.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoginLocalServerAsycTask extends AsyncTask<Call, Void, Response<StudentResponse>> {
        private int status;

        private LoginLocalServerAsycTask(int status) {
            this.status = status;
        }

        @Override
        protected Response<StudentResponse> doInBackground(Call... calls) {
            try {
                // IOExceptions are swallowed and reported as null, which onPostExecute treats as a
                // failed attempt.
                if (calls[0] != null) return calls[0].execute();
            } catch (IOException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Response<StudentResponse> response) {
            if (response != null && response.code() != HttpsURLConnection.HTTP_NOT_FOUND) {
                if (response.code() == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                    dismissProgress();
                    Utils.showSnackToast(container, "Unauthorized Student!");
                } else if (response.code() == HttpsURLConnection.HTTP_MOVED_TEMP) {
                    dismissProgress();
                    alertDialogAction(LoginActivity.this, "ERROR", "You have already logged-in on another device. Please logout first then login. OR contact to admin. ", "OK");
                } else if (response.code() == HttpsURLConnection.HTTP_OK && response.isSuccessful()) {
                    StudentResponse studentResponse = response.body();
                    // A 200 without a jauth token only closes the progress dialog.
                    if (studentResponse != null && studentResponse.getJauth() != null) {
                        qBankDB = DBHelper.getInstance(LoginActivity.this);
                        qBankDB.deleteRecordFromQBankUser();
                        qBankDB.deleteRecordFromLog();
                        qBankDB.insertIntoUserTable(studentResponse, studentResponse.getJauth());
                        switch (status) {
                            case IS_LOGIN_ID:
                                Utils.insertLog(LoginActivity.this, LogActivity.LOGIN_ID_AND_PASSWORD_LOGIN.getCode(), "Login successful, login Id and password ");
                                break;
                            case IS_GOOGLE:
                                Utils.insertLog(LoginActivity.this, LogActivity.GMAIL_LOGIN.getCode(), "Login successful, Gmail Login ");
                                break;
                            default:
                                Utils.insertLog(LoginActivity.this, LogActivity.OTP_LOGIN.getCode(), "Login successful, OTP Login ");
                                break;
                        }
                        List<OrganizationVo> organizationVoList = studentResponse.getOrganizationVos();
                        if (organizationVoList != null && !organizationVoList.isEmpty()) {
                            qBankDB.deleteRecordFromOrg();
                            for (OrganizationVo organizationVo : organizationVoList) {
                                qBankDB.insertOrg(organizationVo);
                            }
                            // An organization list while no server IP is known is treated as an
                            // unsynchronised server, so the stored data is cleared and the screen
                            // reset.
                            if (getServerIP() == null) {
                                Toast.makeText(LoginActivity.this, "Your server is not sychronised, please synchronise the server and login again", Toast.LENGTH_LONG).show();
                                clearDB();
                                clearBackToLogin();
                                return;
                            }
                        }
                        List<Integer> hideFunctionalityIds = studentResponse.getHideFunctionalityIds();
                        // An on-prem answer with hide ids is final: they replace the stored ones,
                        // with 1 for on-prem and 2 as the last argument, where the main-server
                        // task passes 1.
                        if (studentResponse.isOnPrem() && hideFunctionalityIds != null && !hideFunctionalityIds.isEmpty()) {
                            qBankDB.deleteHideIds();
                            qBankDB.insertHideIds(hideFunctionalityIds, studentResponse.isOnPrem() ? 1 : 0, 2);
                            // Hide id 3 opens the dashboard and closes this screen; any other set
                            // goes to practice.
                            if (hideFunctionalityIds.contains(3)) {
                                dismissProgress();
                                Intent intent = new Intent(LoginActivity.this, DashBoard.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                                return;
                            }
                            goToPractice();
                        } else {
                            // Otherwise the local login is undone and redone on the main server;
                            // tryCount 2 keeps the main-server task from sending it back here.
                            qBankDB.deleteRecordFromQBankUser();
                            qBankDB.deleteRecordFromLog();
                            tryCount = 2;
                            connectToMainServer();
                            signInByStudentIdOnMainServer();
                        }
                    } else dismissProgress();
                } else {
                    dismissProgress();
                    retryLocalServer(status);
                }
            } else {
                dismissProgress();
                retryLocalServer(status);
            }
        }
    }

    /**
     * Runs a login call against the main server off the main thread. isAutoGeneratePassword is
     * true for login-id calls and false for Google and OTP calls; status holds the login type.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoginMainServerAsycTask extends AsyncTask<Call, Void, Response<StudentResponse>> {
        private boolean isAutoGeneratePassword;
        private int status;

        private LoginMainServerAsycTask(boolean isAutoGeneratePassword, int status) {
            this.isAutoGeneratePassword = isAutoGeneratePassword;
            this.status = status;
        }

        @Override
        protected Response<StudentResponse> doInBackground(Call... calls) {
            try {
                if (calls[0] != null) return calls[0].execute();
            } catch (IOException e) {
                // Only connect and timeout failures are counted; they decide in onPostExecute
                // whether the local server is tried.
                if (e instanceof ConnectException || e instanceof SocketTimeoutException) {
                    isTimeOut = true;
                    retryMainServer++;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Response<StudentResponse> response) {
            if (response != null && response.code() != HttpsURLConnection.HTTP_NOT_FOUND) {
                if (response.code() == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                    dismissProgress();
                    Utils.showSnackToast(container, "Unauthorized Student!");
                } else if (response.code() == HttpsURLConnection.HTTP_OK && response.isSuccessful()) {
                    StudentResponse studentResponse = response.body();
                    if (studentResponse != null && studentResponse.getJauth() != null) {
                        qBankDB = DBHelper.getInstance(LoginActivity.this);
                        qBankDB.deleteRecordFromQBankUser();
                        qBankDB.deleteRecordFromLog();
                        qBankDB.insertIntoUserTable(studentResponse, studentResponse.getJauth());
                        switch (status) {
                            case IS_LOGIN_ID:
                                Utils.insertLog(LoginActivity.this, LogActivity.LOGIN_ID_AND_PASSWORD_LOGIN.getCode(), "Login successful, login Id and password ");
                                break;
                            case IS_GOOGLE:
                                Utils.insertLog(LoginActivity.this, LogActivity.GMAIL_LOGIN.getCode(), "Login successful, Gmail Login ");
                                break;
                            default:
                                Utils.insertLog(LoginActivity.this, LogActivity.OTP_LOGIN.getCode(), "Login successful, OTP Login ");
                                break;
                        }
                        List<OrganizationVo> organizationVoList = studentResponse.getOrganizationVos();
                        if (organizationVoList != null && !organizationVoList.isEmpty()) {
                            qBankDB.deleteRecordFromOrg();
                            for (OrganizationVo organizationVo : organizationVoList) {
                                qBankDB.insertOrg(organizationVo);
                            }
                        }
                        // A server-generated password on an off-prem login-id call makes the
                        // student choose a new one in ChangePasswordDialog instead of moving on.
                        if (studentResponse.isPasswordAutoGenerated() && isAutoGeneratePassword && !studentResponse.isOnPrem()) {
                            password.setText("");
                            FragmentManager fm = getFragmentManager();
                            FragmentTransaction transaction = fm.beginTransaction();
                            DialogFragment dialogFragment = new ChangePasswordDialog();
                            dialogFragment.show(transaction, ChangePassword);
                            dismissProgress();
                        }
                        else {
                            List<Integer> hideFunctionalityIds = studentResponse.getHideFunctionalityIds();
                            // An on-prem student with hide ids and a known server IP is sent
                            // through the local server first while tryCount is below 2; after that
                            // the hide ids are stored with 1 as the last argument and decide the
                            // destination.
                            if (studentResponse.isOnPrem() && hideFunctionalityIds != null && getServerIP() != null && !hideFunctionalityIds.isEmpty()) {
                                if (tryCount < 2) {
                                    dismissProgress();
                                    retryLocalServer(status);
                                    return;
                                }
                                qBankDB.deleteHideIds();
                                qBankDB.insertHideIds(hideFunctionalityIds, studentResponse.isOnPrem() ? 1 : 0, 1);
                                // Hide id 3 opens the dashboard and closes this screen; every
                                // other set goes to practice.
                                if (hideFunctionalityIds.contains(3)) {
                                    dismissProgress();
                                    Intent intent = new Intent(LoginActivity.this, DashBoard.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                } else if (hideFunctionalityIds.contains(2)) goToPractice();
                                else goToPractice();
                            } else goToPractice();
                        }
                    } else dismissProgress();
                } else {
                    // Codes other than 401 and 200 show the connection message.
                    dismissProgress();
                    Utils.showSnackToast(container, "Unable to connect internet! Please check connection manually. Thanks");
                }
            } else {
                dismissProgress();
                // Example: a first timeout makes retryMainServer 1 and goes to retryLocalServer,
                // which replays on the main server when tryCount is 2; a second timeout makes it 2
                // and only the message is shown. A 404 or a non-timeout failure shows the message
                // at once, unless isTimeOut is still set from an earlier timeout.
                if (isTimeOut && retryMainServer <= 1) retryLocalServer(status);
                else
                    Utils.showSnackToast(container, "Unable to connect internet! Please check connection manually. Thanks");
            }
        }
    }
}
