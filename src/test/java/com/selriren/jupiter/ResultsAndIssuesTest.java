package com.selriren.jupiter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import in.selriren.base.AnswerVerification;
import in.selriren.base.DashBoard;
import in.selriren.base.IssueReportingActivity;
import in.selriren.base.LoginActivity;
import in.selriren.base.Mock;
import in.selriren.base.QuestionDisplayForMockTest;
import in.selriren.base.R;
import in.selriren.base.ResultActivity;
import in.selriren.base.ResultDetailsActivity;
import in.selriren.base.TestInstructions;
import in.selriren.base.TestResult;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static com.selriren.jupiter.AppRun.next;
import static com.selriren.jupiter.AppRun.serverLog;
import static com.selriren.jupiter.AppRun.serverLogSince;
import static com.selriren.jupiter.AppRun.signIn;
import static com.selriren.jupiter.AppRun.text;
import static com.selriren.jupiter.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResultsAndIssuesTest {

    @Before
    public void server() throws Exception {
        AppRun.startServer();
    }

    @AfterClass
    public static void stop() {
        AppRun.stopServer();
    }

    @Test
    public void attemptedTestOpensItsResultAndAnswers() throws Exception {
        DashBoard dashBoard = AppRun.signIn("stud501", "secret123");
        submitMockTest1(dashBoard, true);
        int requests = serverLog().size();
        ResultActivity results = openResults(dashBoard);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(waitFor(() -> !progress.isShowing(), 10000));
        assertTrue(serverLogSince(requests).contains("200 GET /app/rest/mtest/getAttemptedTestByStudentId"));
        View row = waitForRow(results, "Mock Test 1");
        assertTrue(text(row, R.id.examDate).matches(" +\\d{4}-\\d{2}-\\d{2} \\( Duration 30 min \\)"));
        assertEquals("4.0 out of 32", text(row, R.id.testScore));

        row.findViewById(R.id.viewSolutions).performClick();
        ResultDetailsActivity details = next(ResultDetailsActivity.class, 30000);
        assertTrue(serverLogSince(requests).contains("200 GET /app/rest/mtest/getMockTestQuestionsForWeb/31/"));
        assertEquals("Result Summary", text(details, R.id.toolBarText));
        assertEquals("Mock Test 1", text(details, R.id.test_name));
        assertEquals("4.0 Out Of 32", text(details, R.id.score));

        details.findViewById(R.id.viewAnswers).performClick();
        AnswerVerification answers = next(AnswerVerification.class, 10000);
        assertEquals("1 of 8", text(answers, R.id.qCount));
        assertEquals(Color.parseColor("#398928"), ((ColorDrawable) answers.findViewById(R.id.B).getBackground()).getColor());
    }

    @Test
    public void onPremAttemptRegeneratesIntoTestResult() throws Exception {
        DashBoard dashBoard = AppRun.signIn("stud502", "pass@123");
        submitMockTest1(dashBoard, false);
        int requests = serverLog().size();
        waitForRow(openResults(dashBoard), "Mock Test 1").findViewById(R.id.regenerateResult).performClick();
        TestResult result = next(TestResult.class, 30000);
        assertTrue(serverLogSince(requests).contains("200 GET /Selriren/rest/mtest/getMockTestQuestionsForWeb/31/"));
        assertTrue(result.getIntent().getBooleanExtra("onPrem", false));
        assertEquals("0.0 Out Of 32", text(result, R.id.score));
    }

    @Test
    public void offlineListComesFromTheDevice() throws Exception {
        DashBoard dashBoard = AppRun.signIn("stud501", "secret123");
        submitMockTest1(dashBoard, false);
        int requests = serverLog().size();
        ConnectivityManager connectivity = (ConnectivityManager) dashBoard.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((NavigationView) dashBoard.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.resultMenu, 0);
        ResultActivity results = next(ResultActivity.class, 10000);
        waitForRow(results, "Mock Test 1").findViewById(R.id.viewSolutions).performClick();
        assertTrue(waitFor(() -> "Solutions not downloaded. Please go online!".equals(snackbar(results)), 5000));
        assertTrue(!serverLogSince(requests).contains("mtest/getAttemptedTestByStudentId") && !serverLogSince(requests).contains("mtest/getMockTestQuestionsForWeb"));
    }

    @Test
    public void resultDetailsRanksTheTestsStudents() throws Exception {
        DashBoard kiran = AppRun.signIn("stud504", "secret504");
        submitMockTest1(kiran, false);
        ((NavigationView) kiran.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.sign_out, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DashBoard asha = signIn(next(LoginActivity.class, 10000), "stud501", "secret123");
        submitMockTest1(asha, true);

        waitForRow(openResults(asha), "Mock Test 1").findViewById(R.id.regenerateResult).performClick();
        ResultDetailsActivity details = next(ResultDetailsActivity.class, 30000);
        RecyclerView topStudents = details.findViewById(R.id.topStudents);
        assertTrue(waitFor(() -> topStudents.getChildCount() == 2, 10000));
        List<String> ranks = new ArrayList<>();
        for (int i = 0; i < topStudents.getChildCount(); i++) {
            View row = topStudents.getChildAt(i);
            ranks.add(text(row, R.id.rank) + " " + text(row, R.id.name) + " " + text(row, R.id.score));
        }
        assertEquals("[1 Asha Rao 4.0, 2 Kiran Das 0.0]", ranks.toString());
    }

    @Test
    public void issueReportsCarryTheLogs() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        JLogin login = AppRun.launchToLogin();
        // what the device's "logcat -f" (started by the login screen) writes
        File log = new File(login.getFilesDir(), "CVS/log/" + System.currentTimeMillis() + ".txt");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "I/login: started".getBytes(StandardCharsets.UTF_8));

        shadowOf(login).clickMenuItem(R.id.issue);
        IssueReportingActivity report = next(IssueReportingActivity.class, 10000);
        assertTrue(((RadioButton) report.findViewById(R.id.unableToLogin)).isChecked());
        int uploads = uploads().size();
        EditText body = report.findViewById(R.id.mailBody);
        body.setText(" too short ");
        report.findViewById(R.id.reportAction).performClick();
        assertEquals("Write issue here (min 10 characters)", String.valueOf(body.getError()));
        sendReport(report, "My login id is refused");
        String upload = lastUpload(uploads);
        assertTrue(upload, upload.contains("\"mailSubject\":\"Unable to login\",\"body\":\"My login id is refused\",\"studentId\":0"));
        assertEquals("[" + log.getName() + "]", zipEntries(upload).toString());
        // Storage that takes no archive, and a screen opened without the log flag: the report says it was not sent.
        Path storage = Environment.getExternalStorageDirectory().toPath();
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/dev/null/storage"));
        shadowOf(login).clickMenuItem(R.id.issue);
        reportFails(next(IssueReportingActivity.class, 10000));
        ShadowEnvironment.setExternalStorageDirectory(storage);
        reportFails(Robolectric.buildActivity(IssueReportingActivity.class, new Intent().putExtra("issue", "Login")).setup().get());
        assertEquals(uploads + 1, uploads().size());

        DashBoard dashBoard = signIn(login, "stud501", "secret123");
        dashBoard.findViewById(R.id.issueReporting).performClick();
        report = next(IssueReportingActivity.class, 10000);
        EditText testName = report.findViewById(R.id.testName);
        assertEquals(View.VISIBLE, testName.getVisibility());
        ((EditText) report.findViewById(R.id.mailBody)).setText("A test is missing from my list");
        report.findViewById(R.id.reportAction).performClick();
        assertEquals("Please enter test name", String.valueOf(testName.getError()));
        testName.setText("Mock Test 9");
        sendReport(report, "A test is missing from my list");
        upload = lastUpload(uploads + 1);
        assertTrue(upload, upload.contains("\"mailSubject\":\"Mock Test not seen\",\"body\":\"A test is missing from my list \\u0027Mock Test 9\\u0027\",\"studentId\":501"));
        assertTrue(upload, upload.contains("\"testName\":\"Mock Test 9\""));

        ((NavigationView) dashBoard.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.issueMenu, 0);
        report = next(IssueReportingActivity.class, 10000);
        report.findViewById(R.id.others).performClick();
        sendReport(report, "The drawer menu is slow");
        assertTrue(lastUpload(uploads + 2).contains("\"mailSubject\":\"Others\",\"body\":\"The drawer menu is slow\",\"studentId\":501"));

        submitMockTest1(dashBoard, true);
        waitForRow(openResults(dashBoard), "Mock Test 1").findViewById(R.id.viewSolutions).performClick();
        next(ResultDetailsActivity.class, 30000).findViewById(R.id.viewAnswers).performClick();
        next(AnswerVerification.class, 10000).findViewById(R.id.issue).performClick();
        report = next(IssueReportingActivity.class, 10000);
        assertTrue(((RadioButton) report.findViewById(R.id.incorrectAnswer)).isChecked());
        sendReport(report, "The key of question one looks wrong");
        upload = lastUpload(uploads + 3);
        assertTrue(upload, upload.contains("\"mailSubject\":\"Incorrect answer\""));
        assertTrue(upload, upload.contains("\"questionId\":1001,\"testId\":31"));
        List<String> files = zipEntries(upload);
        assertTrue(files.toString(), files.contains(log.getName()) && files.stream().anyMatch(f -> f.matches("q1001_[0-9]+\\.png")));
    }

    /** From the dashboard: opens Mock Test 1, answers (B) to its first question or nothing, submits it and waits for the result. */
    private static void submitMockTest1(DashBoard dashBoard, boolean answer) {
        dashBoard.findViewById(R.id.mock).performClick();
        waitForRow(next(Mock.class, 10000), "Mock Test 1").findViewById(R.id.attempt).performClick();
        TestInstructions instructions = next(TestInstructions.class, 30000);
        assertTrue(waitFor(() -> instructions.findViewById(R.id.verify).isEnabled(), 10000));
        instructions.findViewById(R.id.verify).performClick();
        QuestionDisplayForMockTest test = next(QuestionDisplayForMockTest.class, 10000);
        if (answer) {
            test.findViewById(R.id.B).performClick();
        }
        test.findViewById(R.id.testSubmit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(TestResult.class, 30000);
    }

    private static ResultActivity openResults(DashBoard dashBoard) {
        dashBoard.findViewById(R.id.result).performClick();
        return next(ResultActivity.class, 10000);
    }

    private static void sendReport(IssueReportingActivity report, String body) {
        ((EditText) report.findViewById(R.id.mailBody)).setText(body);
        report.findViewById(R.id.reportAction).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && "SUCCESS".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title)), 20000));
        ShadowDialog.getLatestDialog().findViewById(R.id.alertOk).performClick();
        assertTrue(report.isFinishing());
    }

    private static void reportFails(IssueReportingActivity report) {
        ((EditText) report.findViewById(R.id.mailBody)).setText("My login id is refused");
        report.findViewById(R.id.reportAction).performClick();
        assertTrue(waitFor(report::isFinishing, 10000));
        assertEquals("Something wrong with reporting issue. Please try again later.", ShadowToast.getTextOfLatestToast());
    }

    private static View waitForRow(Activity screen, String name) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        View[] found = new View[1];
        assertTrue("no row " + name, waitFor(() -> (found[0] = row(list, name)) != null, 20000));
        return found[0];
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.mockTestName))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String snackbar(Activity screen) {
        return text(screen, android.support.design.R.id.snackbar_text);
    }

    private static List<String> uploads() {
        List<String> uploads = new ArrayList<>();
        for (String line : serverLog()) {
            if (line.contains(" UPLOAD ")) {
                uploads.add(line.substring(line.indexOf(" UPLOAD ") + 8));
            }
        }
        return uploads;
    }

    /** Upload number {@code index} (0-based) in the stand-in's log, which must be its last: "folder mailLogsVo-JSON". */
    private static String lastUpload(int index) {
        List<String> uploads = uploads();
        assertEquals("uploads", index + 1, uploads.size());
        return uploads.get(index);
    }

    private static List<String> zipEntries(String upload) throws IOException {
        File folder = new File(upload.substring(0, upload.indexOf(' ')));
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(new File(folder, "1-errorLog.zip"))) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                names.add(entry.getName());
            }
        }
        return names;
    }
}
