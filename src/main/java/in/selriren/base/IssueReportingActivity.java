/*
 * Collects an issue report (reason, description and optional test name) and sends it with zipped
 * log files to the server. onCreate wires the views in setMapping, then reads the caller's extras
 * to lock the reason buttons through setChecked. The report button checks the network, then
 * uploadMultiFileLocal validates the form and starts CompressFiles. That task zips the log files
 * into a fixed folder on external storage. When it finishes on the main thread, it posts the
 * folder's files and a JSON MailLogs record through Retrofit. mailSubject, set by the radio group
 * listener, links selection, validation and upload.
 */
package in.selriren.base;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import in.selriren.base.base.SelrirenBaseActivity;
import in.selriren.base.beans.MailLogs;
import in.selriren.base.interfaces.AlertActionListener;
import in.selriren.base.services.RetrofitBuilder;
import in.selriren.base.services.RetrofitServices;
import in.selriren.base.util.StaticConstants;
import in.selriren.base.util.Utils;
import in.selriren.base.util.ZipManager;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IssueReportingActivity extends SelrirenBaseActivity implements AlertActionListener {

    private EditText mailBody;
    /**
     * mailSubject is not a separate view; it points at whichever radio button is currently
     * checked, as set by the group listener.
     */
    private RadioButton mailSubject, unableToLogin, noMockSeen, incorrectAnswer, incorrectQuestion, others;
    private RadioGroup reportCheckGroup;
    private EditText testName;
    /**
     * isLog comes from the caller; when false, CompressFiles gets an empty array, returns null,
     * and the screen closes with the failure toast.
     */
    private boolean isLog;
    private RelativeLayout container;
    /**
     * questionId and testId stay 0 when the caller passes none and are sent as they are in
     * MailLogs.
     */
    private int questionId, testId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.issue_reporting);
        setActivity(this);
        Fabric.with(this, new Crashlytics());

        // setMapping must run first: it finds the views and installs the radio group listener that
        // setChecked relies on to fill mailSubject.
        setMapping();

        if (getIntent() != null && getIntent().getExtras() != null) {
            String issue = getIntent().getExtras().getString("issue");
            // Bundle getters return 0 or false for absent keys, so the dashboard, which passes no
            // ids, yields questionId and testId of 0.
            questionId = getIntent().getExtras().getInt("questionId");
            testId = getIntent().getExtras().getInt("testId");
            isLog = getIntent().getExtras().getBoolean("isLog");
            // Without an issue extra the reason buttons stay as laid out and the user picks
            // freely.
            if (issue != null)
                setChecked(issue);
        }
    }

    /**
     * Every child of the group is disabled and greyed with the base colour, then the buttons that
     * match the caller are re-enabled, shown in hebBlack, and one is checked. Checking a button
     * fires the group listener, which sets mailSubject. An unlisted issue value leaves all reasons
     * disabled and none checked, so reporting only shows the select-a-reason snackbar.
     */
    private void setChecked(String issue) {

        for (int i = 0; i < reportCheckGroup.getChildCount(); i++) {
            (reportCheckGroup.getChildAt(i)).setEnabled(false);
        }

        unableToLogin.setTextColor(ContextCompat.getColor(this, R.color.base));
        noMockSeen.setTextColor(ContextCompat.getColor(this, R.color.base));
        incorrectAnswer.setTextColor(ContextCompat.getColor(this, R.color.base));
        incorrectQuestion.setTextColor(ContextCompat.getColor(this, R.color.base));
        others.setTextColor(ContextCompat.getColor(this, R.color.base));

        switch (issue) {
            case "Login": {
                unableToLogin.setChecked(true);
                unableToLogin.setEnabled(true);
                unableToLogin.setTextColor(ContextCompat.getColor(this, R.color.hebBlack));
                break;
            }
            // "Question" checks incorrectAnswer but also enables incorrectQuestion, so the user
            // can switch between the two.
            case "Question": {
                incorrectQuestion.setEnabled(true);
                incorrectAnswer.setChecked(true);
                incorrectAnswer.setEnabled(true);
                incorrectAnswer.setTextColor(ContextCompat.getColor(this, R.color.hebBlack));
                incorrectQuestion.setTextColor(ContextCompat.getColor(this, R.color.hebBlack));
                break;
            }
            // All three branches enable the same two buttons and check noMockSeen, whatever
            // isOnPremCloud and isCloudServer return.
            case "DashBoard": {
                if (isOnPremCloud()) {
                    if (!isCloudServer()) {
                        noMockSeen.setEnabled(true);
                        noMockSeen.setChecked(true);
                        others.setEnabled(true);
                        noMockSeen.setTextColor(ContextCompat.getColor(this, R.color.hebBlack));
                        others.setTextColor(ContextCompat.getColor(this, R.color.hebBlack));
                    } else {
                        noMockSeen.setEnabled(true);
                        noMockSeen.setChecked(true);
                        others.setEnabled(true);
                        noMockSeen.setTextColor(ContextCompat.getColor(this, R.color.hebBlack));
                        others.setTextColor(ContextCompat.getColor(this, R.color.hebBlack));
                    }
                } else {
                    noMockSeen.setEnabled(true);
                    noMockSeen.setChecked(true);
                    others.setEnabled(true);
                    noMockSeen.setTextColor(ContextCompat.getColor(this, R.color.hebBlack));
                    others.setTextColor(ContextCompat.getColor(this, R.color.hebBlack));
                }
                break;
            }
            case "Navigation": {
                noMockSeen.setEnabled(true);
                noMockSeen.setChecked(true);
                others.setEnabled(true);
                noMockSeen.setTextColor(ContextCompat.getColor(this, R.color.hebBlack));
                others.setTextColor(ContextCompat.getColor(this, R.color.hebBlack));
                break;
            }


        }
    }

    private void setMapping() {
        container = (RelativeLayout) findViewById(R.id.container);
        mailBody = (EditText) findViewById(R.id.mailBody);
        unableToLogin = (RadioButton) findViewById(R.id.unableToLogin);
        noMockSeen = (RadioButton) findViewById(R.id.noMockSeen);
        incorrectAnswer = (RadioButton) findViewById(R.id.incorrectAnswer);
        incorrectQuestion = (RadioButton) findViewById(R.id.incorrectQuestion);
        others = (RadioButton) findViewById(R.id.others);
        testName = (EditText) findViewById(R.id.testName);
        reportCheckGroup = (RadioGroup) findViewById(R.id.reportCheckGroup);
        AppCompatButton report = (AppCompatButton) findViewById(R.id.reportAction);

        // Choosing the mock-not-seen reason, matched by the button's displayed text, shows the
        // test name field; any other reason hides it. A hidden field skips validation and is left
        // out of the body.
        reportCheckGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mailSubject = (RadioButton) findViewById(checkedId);
                if (mailSubject.getText().toString().equals("Mock Test not seen")) {
                    testName.setVisibility(View.VISIBLE);
                } else {
                    testName.setVisibility(View.GONE);
                }
            }
        });

        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.sleepView(v);
                Utils.hideKeyboard(IssueReportingActivity.this);

                // The connection check runs before validation, so an offline user sees no form
                // errors.
                if (!Utils.isNetworkConnected(IssueReportingActivity.this)) {
                    Utils.showSnackToast(container, "No connection");
                    return;
                }
                // studentId is read here on the main thread and carried into CompressFiles for the
                // MailLogs record.
                int studentId=Utils.getStudentId(IssueReportingActivity.this);
                uploadMultiFileLocal(studentId);
            }
        });
    }

    /**
     * Validates the report form and, when logs are requested, zips and uploads them.
     */
    private void uploadMultiFileLocal(final int studentId) {
        // Test name rules apply only while mock-not-seen is chosen and the field is visible. After
        // trimming, the name must be non-empty, begin with a letter, hold only letters, digits,
        // underscores and spaces, and be at most 45 characters; "Mock 2" passes, while "2nd mock"
        // fails the pattern.
        if (mailSubject != null && mailSubject.getText().toString().equals("Mock Test not seen")) {
            if (testName.getVisibility() == View.VISIBLE) {
                if (testName.getText().toString().trim().length() == 0 || testName.getText().toString().isEmpty()) {
                    Utils.errorTimer(testName, "Please enter test name");
                    return;
                } else if (!testName.getText().toString().trim().matches("^(|[a-zA-Z]+[a-zA-Z0-9_ ]*)$")) {
                    Utils.errorTimer(testName, "Invalid test name");
                    return;
                } else if (testName.getText().toString().trim().length() > 45) {
                    Utils.errorTimer(testName, "Test name is too long");
                    return;
                }
            }
        }

        // A reason must be checked and the description must be at least 10 characters after
        // trimming; "bad q" (5) is rejected.
        if (mailSubject != null && mailSubject.isChecked()) {
            if (mailBody.getText().toString().trim().length() < 10) {
                Utils.errorTimer(mailBody, "Write issue here (min 10 characters)");
                return;
            }
            // Logs are zipped and sent only when isLog is set, and only after the checks above
            // pass. Without them CompressFiles has nothing to send and says so.
            File[] file = isLog ? Utils.getLogFiles(IssueReportingActivity.this) : new File[0];
            new CompressFiles(file, studentId).execute();
        } else {
            Utils.showSnackToast(container, "Select a reason to report.");
        }

    }

    /**
     * AlertActionListener callback: any reported alert action closes the screen.
     */
    @Override
    public void onActioned() {
        finish();
    }

    /**
     * As an inner class it reads the activity's fields, such as mailSubject, testName and
     * container, directly; the lint warning for this is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private class CompressFiles extends AsyncTask<Void, Void, File> {
        private File[] files;
        private int studentId;

        private CompressFiles(File[] files, int studentId) {
            this.files = files;
            this.studentId=studentId;
        }

        @Override
        protected void onPreExecute() {
            // connectToMainServer runs before the upload is built, whenever isCloudServer is
            // false.
            if (!isCloudServer()) {
                connectToMainServer();
            }
            showProgress(IssueReportingActivity.this, "Reporting...");
        }

        @Override
        protected File doInBackground(Void... voids) {
            // An empty file array returns null, and onPostExecute then ends with the failure
            // toast.
            if (files.length != 0) {
                try {

                    // Archives go to one fixed folder, CVsZips, on external storage. The folder,
                    // not the zip, is returned, and every file in it is uploaded later.
                    File zipFile = new File(Environment.getExternalStorageDirectory() + "/CVsZips");
                    if (!zipFile.exists()) {
                        zipFile.mkdirs();
                    }

                    List<String> filePaths = new ArrayList<>();
                    int i = 1;
                    // Listed files that are missing on disk are skipped; i only numbers the debug
                    // log tags.
                    for (File f : files) {
                        Log.d("file " + i, "" + f.getName());
                        if (f.exists()) {
                            filePaths.add(f.getAbsolutePath());
                        }
                        i++;
                    }

                    // Clear out any previous archive before zipping the current logs
                    File file[] = zipFile.listFiles();
                    // Deleting every entry first leaves errorLog.zip as the only file the upload
                    // picks up; listFiles can return null, hence the check.
                    if (file != null) {
                        for (File f : file) {
                            if (f.exists())
                                f.delete();
                        }
                    }

                    // If zipping throws IOException the task returns null; other exceptions are
                    // not caught here.
                    ZipManager.zip(filePaths, zipFile.getAbsolutePath() + "/errorLog.zip");
                    return zipFile;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(File zipFile) {
            dismissProgress();

            if (zipFile == null) {
                Toast.makeText(IssueReportingActivity.this, "Something wrong with reporting issue. Please try again later.", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            // Progress is shown again for the upload and is dismissed in either Retrofit callback.
            showProgress(IssueReportingActivity.this, "Reporting...");
            MailLogs mailLogs = new MailLogs();
            // mailSubject is non-null here because validation only starts the task with a checked
            // reason; its text becomes the subject.
            mailLogs.setMailSubject(mailSubject.getText().toString());
            if (testName.getVisibility() == View.VISIBLE) {
                // While the test name is visible, it is quoted onto the body; e.g. body "cannot
                // find it" and name "Mock 2" give "cannot find it 'Mock 2'".
                mailLogs.setBody(mailBody.getText().toString() + " '" + testName.getText().toString().trim() + "'");
            } else {
                mailLogs.setBody(mailBody.getText().toString());
            }
            mailLogs.setStudentId(studentId);
            mailLogs.setOs(String.valueOf(Build.VERSION.SDK_INT));
            mailLogs.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL);
            mailLogs.setQuestionId(questionId);
            mailLogs.setTestId(testId);
            // The timestamp uses the device's default locale and time zone.
            mailLogs.setCurrentDate(new SimpleDateFormat("yyyy.MM.dd  'at' HH:mm:ss ").format(new Date()));
            // getText().toString() does not return null, so only the empty check decides; the
            // untrimmed text is sent even when the field is hidden.
            if (testName.getText().toString() == null || testName.getText().toString().isEmpty()) {
                mailLogs.setTestName(null);
            } else {
                mailLogs.setTestName(testName.getText().toString());
            }

            // versionName and versionCode are joined with a space; if the package lookup fails,
            // the APK version is left unset.
            PackageInfo pInfo;
            try {
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String version = pInfo.versionName;
                int verCode = pInfo.versionCode;
                mailLogs.setApkVersion(version + " " + verCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            List<MultipartBody.Part> filesToSend = new ArrayList<>();
            // Each file in the folder becomes a part named "files" with a multipart/form-data
            // body, and the MailLogs record travels beside them as JSON.
            if (zipFile.exists() && zipFile.listFiles().length > 0) {
                for (File file : zipFile.listFiles()) {
                    if (file.exists()) {
                        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                        filesToSend.add(MultipartBody.Part.createFormData("files", file.getName(), requestBody));
                    }
                }

                // The client is built with StaticConstants.TIME_OUT_FILE for the file upload.
                RetrofitServices service = RetrofitBuilder.getClient(StaticConstants.TIME_OUT_FILE, false).create(RetrofitServices.class);
                Call<ResponseBody> mCall = service.sendTrunkMultiPart(filesToSend, new Gson().toJson(mailLogs));
                mCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Only HTTP 200 counts as success and opens the success alert. Any other
                        // code, or a transport failure, shows a snackbar and keeps the screen
                        // open.
                        if (response.code() == 200) {
                            alertDialogAction(IssueReportingActivity.this, "SUCCESS", "You have successfully submitted your report.", "OK");

                        } else {
                            Utils.showSnackToast(container, "Something wrong with reporting issue. Please try again later.");
                        }
                        dismissProgress();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        dismissProgress();
                        Utils.showSnackToast(container, "Something wrong with reporting issue. Please try again later.");
                    }
                });
            } else {
                // An empty or missing folder ends with the failure toast and closes the screen.
                Toast.makeText(IssueReportingActivity.this, "Something wrong with reporting issue. Please try again later.", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Back is ignored; the screen closes through onActioned or the failure paths that call finish.
     */
    @Override
    public void onBackPressed() {
    }
}
