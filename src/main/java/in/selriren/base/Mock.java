/*
 * Shows the student's list of mock tests and starts a chosen test. On create and on refresh, the
 * list is fetched from the server into the adapter and mirrored into a local table. A tap passes
 * through a three-second double-click gate and an optional password dialog. It then reaches
 * getMockTestQuestions, which either resumes questions already cached for that test or downloads
 * them. Downloading also stores Wi-Fi details, the test duration and the questions in the
 * database, then opens TestInstructions. A 302 response or a body that fails to parse sends the
 * user to login.
 */
package in.selriren.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;

import in.selriren.base.adapters.MockTestAdapter;
import in.selriren.base.base.SelrirenBaseActivity;
import in.selriren.base.beans.MasterTestListResponse;
import in.selriren.base.beans.QuestionMobileVo;
import in.selriren.base.beans.TestQuestionsResponse;
import in.selriren.base.interfaces.MockTestListener;
import in.selriren.base.services.RetrofitBuilder;
import in.selriren.base.services.RetrofitServices;
import in.selriren.base.util.StaticConstants;
import in.selriren.base.util.Utils;

import io.fabric.sdk.android.Fabric;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Mock Test  List
 */
public class Mock extends SelrirenBaseActivity implements MockTestListener, View.OnClickListener {

    private RelativeLayout container;
    private MockTestAdapter adapter;
    private RecyclerView recyclerView;
    private DBHelper qBankDB;
    /**
     * Click gate for onMockTestClick: set false when a test is opened and set back to true 3000 ms
     * after each click.
     */
    boolean preventDoubleCLick = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setStatusBarColor exists only from API 21, hence the version check; older devices keep
        // the theme colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(
                    this.darkenColor(this.getResources().getColor(R.color.ColorPrimaryDark)));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mock);
        this.setActivity(this);
        Fabric.with(this, new Crashlytics());
        Answers.getInstance().logLogin(new LoginEvent()
                .putMethod("MockList")
                .putSuccess(true)
                .putCustomAttribute("Student_Email", Utils.getStudentEmailId(this))
                .putCustomAttribute("Student_Id", Utils.getStudentId(this)));
        qBankDB = DBHelper.getInstance(this);
        // Logged on every creation of this screen, so returning here via a new Intent logs it
        // again.
        Utils.insertLog(this, LogActivity.MOCK_TEST_TAB_CLICKED.getCode(), "Mock Test Tab Clicked");
        setToolbarTitle("Mock Test");
        container = (RelativeLayout) findViewById(R.id.container);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        getMockList();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            Utils.hideKeyboard(this);
            Utils.sleepMenuItem(item);
            getMockList();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A fresh empty adapter is attached before any network check, so an earlier list is cleared
     * even when offline and only the snack is shown.
     */
    private void getMockList() {
        adapter = new MockTestAdapter(new ArrayList<MasterTestListResponse>(), this);
        setListViews(recyclerView);
        recyclerView.setAdapter(adapter);
        if (Utils.isNetworkConnected(this)) {
            setRecyclerList();
        } else {
            Utils.showSnackToast(container, "No connection");
        }
    }

    private void setRecyclerList() {
        showProgress(this, "Getting Mock Test");
        String header_JAuth = Utils.getJAuth(this);
        RetrofitServices service = RetrofitBuilder.getClient(StaticConstants.TIME_OUT_NORMAL, true).create(RetrofitServices.class);
        Call<List<MasterTestListResponse>> mockListCall = service.getMockList(header_JAuth);
        mockListCall.enqueue(new Callback<List<MasterTestListResponse>>() {
            @Override
            public void onResponse(Call<List<MasterTestListResponse>> call, Response<List<MasterTestListResponse>> response) {
                // Only a 200 with a non-empty list replaces the adapter contents and the cached
                // table. A null or empty body keeps the list empty and shows a snack that stays
                // until dismissed.
                if (response.code() == 200 && response.isSuccessful()) {
                    List<MasterTestListResponse> responses = response.body();
                    if (responses != null && responses.size() > 0) {
                        adapter.clearAllData();
                        adapter.addAllData(responses);
                        // Deleting before inserting leaves the table holding just the latest
                        // server list, with no entries from older lists.
                        qBankDB.deleteRecordFromQbankMockTest(); //Delete Older MockTest
                        qBankDB.insertIntoQBankMockTest(responses); //Insert data into QbankMockTest Table
                        dismissProgress();
                    } else {
                        dismissProgress();
                        Utils.showSnackToastInfinite(container, "You are not assigned any test for now!");
                    }
                } else if (response.code() == 302) {
                    dismissProgress();
                    redirectToLogin();
                } else {
                    dismissProgress();
                    Utils.showSnackToast(container, "Please check your internet connection!");
                }
            }

            @Override
            public void onFailure(Call<List<MasterTestListResponse>> call, Throwable t) {
                dismissProgress();
                String errorMessage = t.getLocalizedMessage();
                // A JSON error where an array was expected but a string arrived is handled as a
                // lost session and sends the user to login.
                if (errorMessage != null && errorMessage.toLowerCase().contains("Expected BEGIN_ARRAY but was STRING at ".trim().toLowerCase())) {
                    redirectToLogin();
                } else if (t instanceof ConnectException || t instanceof SocketTimeoutException) {
                    // Only connection and timeout failures get the message with a RETRY action;
                    // every other failure gets a plain snack.
                    messageWithActions(Mock.this, container, "RETRY", "Connection time-out! Please check internet connection. Once working fine then retry to get mock tests.");
                } else {
                    Utils.showSnackToast(container, "Please check your internet connection!");
                }
            }
        });
    }

    @Override
    public void onMockTestClick(final int testId, final String testName, final String testPwd, final int classPracticeTest) {

        // The reset below is posted on every click, including ignored ones. Example: clicks at 0
        // ms and 1000 ms open one test, and the gate reopens at 3000 ms from the first click's
        // reset.
        if (preventDoubleCLick) {//To stop double Click
            String studentLoginID = Utils.getStudentLoginId(this);
            // QuestionId and Action Performed are left blank, and "Test Started " is appended
            // after the trailing label.
            String logMsg = "Time: " + (Utils.getCurrentDateTime()) + ", " + "Student Login Id: " + studentLoginID + ", QuestionId: "
                    + "" + ", " + "Action Performed: " + "";
            saveActivities(logMsg + "Test Started ", testId);
            // A non-empty test password routes through the dialog, which calls
            // getMockTestQuestions only after a match; otherwise questions are requested at once.
            if (testPwd != null && !testPwd.isEmpty()) {
                testPasswordDialog(testId, testName, testPwd, classPracticeTest);
                dismissProgress();
            } else {
                getMockTestQuestions(testId, classPracticeTest);//call api
            }
            preventDoubleCLick = false;//to stop double click
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                preventDoubleCLick = true;//to start again on next click
            }
        }, 3000);

    }

    /**
     * Asks for the test password and fetches questions only when the trimmed entry equals the
     * trimmed expected password. The dialog cannot be closed by back or outside touch, only by
     * verify, cancel or the dismiss icon.
     */
    public void testPasswordDialog(final int testId, final String testName, final String testPWD, final int classPracticeTest) {
        final View v = LayoutInflater.from(this).inflate(R.layout.test_password_dialog, null);
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(v);

        final TextView titleTv = (TextView) v.findViewById(R.id.title);
        ImageView dialogDismiss = (ImageView) v.findViewById(R.id.dialogDismiss);
        final EditText test_Password = (EditText) v.findViewById(R.id.password);
        Button verifyBtn = (Button) v.findViewById(R.id.verify);
        Button cancleBtn = (Button) v.findViewById(R.id.cancel);
        Utils.setArialFontWithAutoSize(titleTv, this);

        titleTv.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        titleTv.setText(String.format("Test Name : %s", testName));

        final AlertDialog dialogs = dialog.create();
        dialogs.show();

        final Window window = dialogs.getWindow();
        if (window != null) {
            // Widens the dialog to full screen width while its height follows the content.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        dialogs.setCancelable(false);

        verifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The three branches cover empty, mismatched and matching input. Example: expected
                // " abc " and typed "abc " both trim to "abc", so the check passes.
                if (test_Password.getText().toString().trim().length() == 0) {
                    test_Password.setError(getResources().getString(R.string.Enter_Password), null);
                } else if (!test_Password.getText().toString().trim().equals(testPWD.trim())) {
                    test_Password.setError(getResources().getString(R.string.Password_Error_Msg), null);
                } else if (test_Password.getText().toString().trim().equals(testPWD.trim())) {
                    // The keyboard is hidden and the request started before the dialog closes; the
                    // progress shown by getMockTestQuestions then covers the screen.
                    Utils.hideKeyboard(Mock.this);
                    getMockTestQuestions(testId, classPracticeTest);//call api
                    dialogs.dismiss();
                }
            }
        });

        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
            }
        });
        dialogDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
            }
        });
    }

    /**
     * Uses the first row of the cached questions table to decide whether to resume or download. If
     * that row's testId matches and no result row exists, or the result row is for another test,
     * it redirects to the cached test without any network call. A result already saved for this
     * same test, or cached questions for another test, fall through to the download.
     */
    public void getMockTestQuestions(final int testId, final int classPracticeTest) {

        showProgress(this, "Please Wait");
        //Check Mock Test Questions Ids
        @SuppressLint("Recycle")
        Cursor mockTestQuestions = qBankDB.getQuestionsFromMockTestQuestions();
        if (mockTestQuestions != null && mockTestQuestions.getCount() > 0) {
            mockTestQuestions.moveToFirst();
            int recordTestId = mockTestQuestions.getInt(mockTestQuestions.getColumnIndex("testId"));
            Utils.closeResultSet(mockTestQuestions);
            if (recordTestId == testId) {
                //Check Test Result
                @SuppressLint("Recycle")
                Cursor testResult = qBankDB.getDataForTestResult();
                if (testResult != null && testResult.getCount() > 0) {
                    testResult.moveToFirst();
                    int testResultTestId = testResult.getInt(testResult.getColumnIndex("testId"));
                    Utils.closeResultSet(testResult);
                    if (testResultTestId != testId) {
                        dismissProgress();
                        redirect(testId, false);
                        return;
                    }
                } else {
                    Utils.closeResultSet(testResult);
                    dismissProgress();
                    // With no result row, recordTestId equals testId here, so the redirect targets
                    // the requested test.
                    redirect(recordTestId, false);
                    return;
                }

            }
        }
        Utils.closeResultSet(mockTestQuestions);

        //Call Api for Questions
        String header_JAuth = Utils.getJAuth(this);
        // Screen size in pixels is sent with the request alongside the test id.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        RetrofitServices service = RetrofitBuilder.getClient(StaticConstants.TIME_OUT_NORMAL, false).create(RetrofitServices.class);
        Call<TestQuestionsResponse> call = service.getMockTestQuestions(header_JAuth, testId, width, height);
        call.enqueue(new Callback<TestQuestionsResponse>() {
            @Override
            public void onResponse(Call<TestQuestionsResponse> call, Response<TestQuestionsResponse> response) {

                if (response.code() == 200 && response.isSuccessful()) {
                    TestQuestionsResponse testQuestionsResponse = response.body();
                    if (testQuestionsResponse == null) {
                        dismissProgress();
                        Utils.showSnackToast(container, "No questions available!");
                        return;
                    }

                    // Stored Wi-Fi credentials are replaced only when both name and password are
                    // non-empty; otherwise the earlier pair stays.
                    if (testQuestionsResponse.getWifiName() != null && !testQuestionsResponse.getWifiName().isEmpty() &&
                            (testQuestionsResponse.getWifiPassword() != null && !testQuestionsResponse.getWifiPassword().isEmpty())) {
                        qBankDB.deleteRecordFromWifi();
                        qBankDB.insertIntoWifiInfo(testQuestionsResponse.getWifiName(), testQuestionsResponse.getWifiPassword());
                    }

                    // Checks whether the device is on one of the test's listed networks. SSID
                    // quotes are stripped, and names are compared trimmed and case-insensitively.
                    // Example: a connected SSID of "\"Lab-1\"" becomes Lab-1 and matches a listed
                    // " lab-1 ". With no Wi-Fi connection, ssiD stays null and freeSsidAvailable
                    // stays null.
                    Set<String> listOfWifiNames = testQuestionsResponse.getWifiNames();
                    String freeSsidAvailable = null;
                    if (listOfWifiNames != null && !listOfWifiNames.isEmpty()) {
                        ConnectivityManager cm = (ConnectivityManager) Mock.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                        WifiManager wifiManager = null;
                        String ssiD = null;
                        if (cm != null) {
                            NetworkInfo activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                            if (activeNetwork != null && activeNetwork.isConnected()) {
                                wifiManager = (WifiManager) Mock.this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                if (wifiManager != null) {
                                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                                    if (wifiInfo != null) {
                                        if (!TextUtils.isEmpty(wifiInfo.getSSID())) {
                                            ssiD = wifiInfo.getSSID().replace("\"", "");
                                        }
                                    }
                                }
                            }
                        }


                        boolean available = false;
                        if (ssiD != null) {
                            for (String value : listOfWifiNames) {
                                if (value != null && value.trim().equalsIgnoreCase(ssiD.trim())) {
                                    // A match marks the network available either way; the loop
                                    // stops early only when Wi-Fi is enabled.
                                    if (wifiManager.isWifiEnabled()) {
                                        available = true;
                                        break;
                                    } else {
                                        available = true;
                                    }
                                }
                            }
                        }
                        if (available) {
                            // The matched SSID, not the listed spelling, is what gets stored with
                            // the test.
                            freeSsidAvailable = ssiD;
                        }
                    }

                    // Server values are longs narrowed to int; a duration of 0 leaves the stored
                    // test row unchanged, including its start-time and SSID fields.
                    int durationInMinutes = Long.valueOf(testQuestionsResponse.getDurationInMinutes()).intValue();
                    Integer examStartDuration = Long.valueOf(testQuestionsResponse.getTimeLeftForStartExam()).intValue();
                    if (durationInMinutes != 0) {
                        qBankDB.updateMockTestById(testId, String.valueOf(durationInMinutes), examStartDuration, freeSsidAvailable);
                    }
                    Set<QuestionMobileVo> setOfQuestions = testQuestionsResponse.getQuestionMobileVos();
                    // Older questions are removed only when new ones arrived, so an empty set
                    // keeps the previous cache. Control then falls through to the snack below.
                    if (setOfQuestions != null && setOfQuestions.size() > 0) {
                        qBankDB.deleteRecordFromMockTestQuestions();    //Delete Older Test Questions
                        qBankDB.insertMockQuestions(setOfQuestions, testQuestionsResponse.getId(), testQuestionsResponse.getName(), 1, testQuestionsResponse.isPartial());
                        // IS_SUBMIT is reset to "false" before the instructions screen opens,
                        // marking the freshly loaded test as not yet submitted.
                        Utils.savePreferenceData(Mock.this, "IS_SUBMIT", "false");
                        saveTestLogs(testId);//save logs
                        dismissProgress();
                        Intent intent = new Intent(Mock.this, TestInstructions.class);
                        intent.putExtra("classPracticeTest", classPracticeTest);
                        startActivity(intent);
                        return;
                    }
                } else if (response.code() == 302) {

                    dismissProgress();
                    redirectToLogin();
                    return;
                }
                // Reached for any status other than 200 or 302, and for a 200 whose question set
                // is null or empty.
                dismissProgress();
                Utils.showSnackToast(container, "Please check your internet connection!");
            }

            @Override
            public void onFailure(Call<TestQuestionsResponse> call, Throwable t) {
                dismissProgress();
                String errorMessage = t.getLocalizedMessage();
                // Same lost-session check as the list call, but for an expected object, since this
                // endpoint returns one test rather than a list.
                if (errorMessage != null && errorMessage.toLowerCase().contains("Expected BEGIN_OBJECT but was STRING at ".trim().toLowerCase())) {
                    redirectToLogin();
                } else {
                    Utils.showSnackToast(container, "Please check your internet connection!");
                }
            }
        });
    }

    /**
     * super.onBackPressed() is not called, so back opens DashBoard and this activity is not
     * finished by this method.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, DashBoard.class));
        dismissProgress();
    }


    /**
     * Closes the navigation drawer when the layout has one, then reloads the list from scratch
     * through getMockList.
     */
    @Override
    public void onClick(View v) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer);
        if (drawer != null) {
            drawer.closeDrawers();
        }
        getMockList();
    }
}
