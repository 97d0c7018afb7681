/*
 * Drives the mock and class practice screens end to end through AppRun. Each test signs a student
 * in, opens the Mock list from the dashboard, picks a row by its name and follows the activities
 * started in turn, waiting for each with next or startNext. Results are read from widgets, from
 * the dialog and toast shadows and from the server log, where requests counts matching lines since
 * the latest STARTED line and lastLine supplies the most recent SUBMIT record. Time is moved by
 * idling the main looper or advancing the system clock, so countdowns, auto-submit and the
 * count-up timer are checked without real waiting.
 */
package com.selriren.jupiter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import in.selriren.base.AnswerVerificationMockTest;
import in.selriren.base.DashBoard;
import in.selriren.base.Mock;
import in.selriren.base.QuestionDisplayForClassPractice;
import in.selriren.base.QuestionDisplayForMockTest;
import in.selriren.base.R;
import in.selriren.base.TestInstructions;
import in.selriren.base.TestResult;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static com.selriren.jupiter.AppRun.lastLine;
import static com.selriren.jupiter.AppRun.next;
import static com.selriren.jupiter.AppRun.palette;
import static com.selriren.jupiter.AppRun.serverLog;
import static com.selriren.jupiter.AppRun.text;
import static com.selriren.jupiter.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mock and class practice tests; native graphics, as the legacy Typeface shadow cannot read the app's font assets. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MockTestTest {

    /**
     * Background colour, compared via ColorDrawable.getColor, that a chosen option is expected to
     * carry, both before and after the test is relaunched.
     */
    private static final int SELECTED = 0xfff27835;
    /**
     * Toast expected after a submit whose result is not shown at once; compared exactly, including
     * the missing space after the comma.
     */
    private static final String RESULT_LATER = "Test submitted successfully,Result will be available after the end date of exam.";

    /**
     * Runs before every test; the server is stopped only once, after the class, and some tests
     * also stop it themselves mid-test.
     */
    @Before
    public void server() throws Exception {
        AppRun.startServer();
    }

    @AfterClass
    public static void stop() {
        AppRun.stopServer();
    }

    @Test
    public void mockListShowsTheAssignedTestsAndReloads() {
        Mock mock = openMockList("stud501", "secret123");
        List<String> rows = rows(mock);
        assertEquals(4, rows.size());
        // Each row reads name | start time | count with minutes; only the scheduled test has a
        // start time, so its row is matched by pattern rather than by a fixed date.
        assertEquals("Mock Test 1 |  | 8 Questions (30 min)", rows.get(0));
        assertEquals("Mock Test 2 |  | 3 Questions (20 min)", rows.get(1));
        assertTrue(rows.get(2), rows.get(2).matches("Scheduled Mock Test \\| \\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d [AP]M \\| 2 Questions \\(15 min\\)"));
        assertEquals("Class Practice 1 |  | 4 Questions (45 min)", rows.get(3));

        // Taken before the refresh click so the wait can demand exactly one more list request,
        // e.g. 1 before and 2 after.
        int loads = requests("GET /app/rest/mtest/getByStudentId");
        shadowOf(mock).clickMenuItem(R.id.refresh);
        assertTrue(waitFor(() -> requests("GET /app/rest/mtest/getByStudentId") == loads + 1
                && ((RecyclerView) mock.findViewById(R.id.recyclerView)).getChildCount() > 0, 10000));
        // After the reload the list must show the same four rows in the same order.
        assertEquals(rows, rows(mock));
    }

    @Test
    public void studentWithoutTestsIsToldSo() {
        AppRun.signIn("stud505", "secret505").findViewById(R.id.mock).performClick();
        Mock mock = next(Mock.class, 10000);
        assertTrue(waitFor(() -> mock.findViewById(android.support.design.R.id.snackbar_text) != null, 10000));
        // A student with no assigned tests gets a snackbar message instead of rows.
        assertEquals("You are not assigned any test for now!", text(mock, android.support.design.R.id.snackbar_text));
    }

    @Test
    public void passwordTestDownloadsAndTheInstructionsCountDownToTheStart() {
        Mock mock = openMockList("stud501", "secret123");
        row(mock, "Mock Test 2").findViewById(R.id.attempt).performClick();
        // The wait's result is ignored; the cast below fails if no dialog appeared within one
        // second.
        waitFor(() -> ShadowDialog.getLatestDialog() != null, 1000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText password = dialog.findViewById(R.id.password);
        password.setText("exam33");
        dialog.findViewById(R.id.verify).performClick();
        // A wrong password sets an error on the field and leaves the dialog open; only the correct
        // one starts the download.
        assertEquals("Please enter valid password", String.valueOf(password.getError()));
        assertTrue(dialog.isShowing());
        password.setText("exam32");
        dialog.findViewById(R.id.verify).performClick();
        TestInstructions instructions = next(TestInstructions.class, 30000);
        assertEquals("Mock Exam name is Mock Test 2.", text(instructions, R.id.test_name));
        assertEquals("The total duration of exam is 20 Minutes.", text(instructions, R.id.marks));
        // Each subject row is rendered as "name count", e.g. Physics with 1 question and
        // Mathematics with 2.
        assertEquals("[Physics 1, Mathematics 2]", subjects(instructions));
        // A test with no start time can begin at once: the countdown shows 00:00 and the start
        // button is enabled.
        assertEquals("00:00", text(instructions, R.id.remainingTime));
        assertEquals("You can start your test now!", text(instructions, R.id.testStatus).trim());
        assertTrue(instructions.findViewById(R.id.verify).isEnabled());

        // Going back recreates the list, so its rows must be waited for again before row can find
        // one.
        toolbarBack(instructions);
        Mock list = next(Mock.class, 10000);
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildCount() > 0, 10000);
        row(list, "Scheduled Mock Test").findViewById(R.id.attempt).performClick();
        TestInstructions scheduled = next(TestInstructions.class, 30000);
        assertEquals("[Physics 2]", subjects(scheduled));
        // A remaining time starting with 5 means the scheduled start lies 50 to 59 minutes ahead,
        // so the start button stays disabled until an hour of idling runs the countdown to 00:00.
        assertTrue(text(scheduled, R.id.remainingTime), text(scheduled, R.id.remainingTime).matches("5\\d:\\d\\d"));
        assertFalse(scheduled.findViewById(R.id.verify).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(60));
        assertEquals("00:00", text(scheduled, R.id.remainingTime));
        assertTrue(scheduled.findViewById(R.id.verify).isEnabled());
    }

    @Test
    public void timedMockTestTakesEveryQuestionTypeAndResumesAfterRelaunch() {
        Mock mock = openMockList("stud501", "secret123");
        row(mock, "Mock Test 1").findViewById(R.id.attempt).performClick();
        next(TestInstructions.class, 30000).findViewById(R.id.verify).performClick();
        // startNext keeps the controller so the activity can later be paused, stopped and
        // destroyed as the system would do.
        ActivityController<QuestionDisplayForMockTest> controller = startNext(QuestionDisplayForMockTest.class);
        QuestionDisplayForMockTest test = controller.get();
        assertTrue(waitFor(() -> imageShown(test), 10000));
        assertEquals("1 of 8 Single Correct", text(test, R.id.qcount) + " " + text(test, R.id.mainQuestionTypes));
        test.findViewById(R.id.B).performClick();
        // The second question's image is not fetched before it is shown; one next click must cause
        // exactly one request for it.
        assertEquals(0, requests("/mtest/getQuestionImageByMockTestAndQuestionId/31/1002/"));
        test.findViewById(R.id.next).performClick();
        assertTrue(waitFor(() -> requests("/mtest/getQuestionImageByMockTestAndQuestionId/31/1002/") == 1 && imageShown(test), 10000));
        assertEquals("Multiple Answers", text(test, R.id.questionType));
        test.findViewById(R.id.A).performClick();
        test.findViewById(R.id.C).performClick();
        test.findViewById(R.id.markForReview).performClick();
        // Palette entry 1 is the second question, which got two answers and a review mark, so it
        // uses the marked-answered drawable.
        assertEquals(R.drawable.marked_answered_question_button, shadowOf(palette(test, 1).getBackground()).getCreatedFromResId());
        // Marking for review also moves on, so the screen is now on question 3, whose four option
        // buttons show the digits 5, 6, 7 and 8.
        assertEquals("3 of 8 Integer Type 5678", text(test, R.id.qcount) + " " + text(test, R.id.mainQuestionTypes) + " "
                + text(test, R.id.A) + text(test, R.id.B) + text(test, R.id.C) + text(test, R.id.D));
        test.findViewById(R.id.C).performClick();
        test.findViewById(R.id.next).performClick();
        // The fourth question takes typed input; two values are entered, the last being "-.",
        // before moving on.
        assertEquals(View.VISIBLE, test.findViewById(R.id.answerInputLayout).getVisibility());
        ((EditText) test.findViewById(R.id.numericAnswer)).setText("9.8");
        ((EditText) test.findViewById(R.id.numericAnswer)).setText("-.");
        // Four clicks from question 4 reach question 8, the last one.
        for (int i = 0; i < 4; i++) {
            test.findViewById(R.id.next).performClick();
        }
        assertEquals("8 of 8 Column Matching", text(test, R.id.qcount) + " " + text(test, R.id.mainQuestionTypes));
        assertEquals(View.VISIBLE, test.findViewById(R.id.textlayout).getVisibility());
        // A column matching question is shown as unsupported, and review marking is switched off
        // for it.
        assertEquals("Invalid Question type", text(test, R.id.invalidText));
        assertFalse(test.findViewById(R.id.markForReview).isEnabled());
        // Idling the looper one minute must lower the toolbar timer by exactly 60 seconds, e.g.
        // 29:10 (1750 s) to 28:10 (1690 s).
        int left = seconds(text(test, R.id.toolbarTimer));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(left - 60, seconds(text(test, R.id.toolbarTimer)));
        // Jumping back to question 1 through the palette must still show option B as chosen.
        palette(test, 0).performClick();
        assertEquals("1 of 8", text(test, R.id.qcount));
        assertEquals(SELECTED, ((ColorDrawable) test.findViewById(R.id.B).getBackground()).getColor());

        controller.pause().stop().destroy();
        // After the activity is destroyed the app is launched again, and the pending test opens
        // directly; it asks the server once for the test's updated password and shows a dialog
        // until that is done.
        AppRun.launchToLogin();
        QuestionDisplayForMockTest resumed = next(QuestionDisplayForMockTest.class, 10000);
        assertTrue(waitFor(() -> requests("/mtest/getUpdatedTestPassword/31") == 1, 10000));
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
        assertEquals("1 of 8", text(resumed, R.id.qcount));
        assertEquals(SELECTED, ((ColorDrawable) resumed.findViewById(R.id.B).getBackground()).getColor());
        assertEquals(R.drawable.marked_answered_question_button, shadowOf(palette(resumed, 1).getBackground()).getCreatedFromResId());
        int resumedLeft = seconds(text(resumed, R.id.toolbarTimer));
        // Mock Test 1 lasts 30 minutes; after the minute idled above, the resumed timer must fall
        // between 25 and 29 minutes.
        assertTrue(text(resumed, R.id.toolbarTimer), resumedLeft > 25 * 60 && resumedLeft < 29 * 60);

        // With the server stopped, the submit fails: a snackbar asks to check the connection and
        // the test stays on question 1.
        AppRun.stopServer();
        resumed.findViewById(R.id.testSubmit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> AppRun.snackbarShows(resumed, "Please check your internet connection!"), 20000));
        assertEquals("1 of 8 Single Correct", text(resumed, R.id.qcount) + " " + text(resumed, R.id.mainQuestionTypes));
    }

    @Test
    public void handSubmitShowsTheResultAndAPendingTestStillResumesFromTheList() {
        Mock mock = openMockList("stud501", "secret123");
        row(mock, "Mock Test 2").findViewById(R.id.attempt).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null, 1000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password)).setText("exam32");
        dialog.findViewById(R.id.verify).performClick();
        next(TestInstructions.class, 30000).findViewById(R.id.verify).performClick();
        QuestionDisplayForMockTest test = next(QuestionDisplayForMockTest.class, 10000);
        assertTrue(waitFor(() -> imageShown(test), 10000));
        test.findViewById(R.id.B).performClick();
        test.findViewById(R.id.next).performClick();
        test.findViewById(R.id.A).performClick();
        test.findViewById(R.id.testSubmit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestResult result = next(TestResult.class, 20000);
        // The server's SUBMIT record and the result screen are checked separately, each against
        // its own expected text.
        assertTrue(lastLine(" SUBMIT stud501 ").endsWith(" SUBMIT stud501 test 32 score 4.0 of 12 correct 1 partial 0 unattempted 1"));
        assertEquals("Mock Test 2", text(result, R.id.test_name));
        assertTrue(text(result, R.id.test_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("5.0 Out Of 12", text(result, R.id.score));
        // Fields in order: questions, attempted, correct, incorrect, partial, bonus score.
        assertEquals("3 2 1 1 0 1.0", text(result, R.id.question_count) + " " + text(result, R.id.attempeted_questions) + " "
                + text(result, R.id.correct_Answer) + " " + text(result, R.id.incorrect_Answer) + " "
                + text(result, R.id.partial_Answer) + " " + text(result, R.id.bonus_score));
        assertEquals("View Answers", text(result, R.id.verify));
        result.findViewById(R.id.verify).performClick();
        AnswerVerificationMockTest answers = next(AnswerVerificationMockTest.class, 20000);

        toolbarBack(answers);
        Mock list = next(Mock.class, 10000);
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildCount() > 0, 10000);
        // A submitted test is no longer offered in the list.
        assertFalse(rows(list).toString().contains("Mock Test 2"));
        // Mock Test 1 is opened and backed out of at its instructions; the next attempt on it goes
        // straight to question 1.
        row(list, "Mock Test 1").findViewById(R.id.attempt).performClick();
        toolbarBack(next(TestInstructions.class, 30000));
        Mock again = next(Mock.class, 10000);
        waitFor(() -> ((RecyclerView) again.findViewById(R.id.recyclerView)).getChildCount() > 0, 10000);
        row(again, "Mock Test 1").findViewById(R.id.attempt).performClick();
        assertEquals("1 of 8", text(next(QuestionDisplayForMockTest.class, 10000), R.id.qcount));
    }

    @Test
    public void aTestDownloadedOnTheExamWifiRunsWithWifiOffAndRejoinsTheNetworkToSubmit() {
        // The SSID given here is the one the app is later expected to join, shown at the end with
        // quotes as WifiManager reports SSIDs.
        downloadOnAndSubmitWithoutWifi("JupiterExam");
    }

    /** The app joins the Wi-Fi table's network, not the hall's, and removes it after the upload. */
    @Test
    public void aTestDownloadedOnAnotherExamHallRejoinsTheExamNetworkAndRemovesIt() {
        downloadOnAndSubmitWithoutWifi("JupiterExam-Hall2");
    }

    /**
     * Puts the device on the given Wi-Fi network, downloads Mock Test 1 for this account and
     * expects the app to have switched Wi-Fi off once the test opens. It then drops the
     * connection, answers and submits, and expects the app to have joined "JupiterExam", uploaded
     * test 31, removed that network's configuration and switched Wi-Fi off again.
     */
    private void downloadOnAndSubmitWithoutWifi(String ssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo examNetwork = ShadowWifiInfo.newInstance();
        shadowOf(examNetwork).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(examNetwork);
        wifiConnected(true);
        Mock mock = openMockList("stud504", "secret504");
        row(mock, "Mock Test 1").findViewById(R.id.attempt).performClick();
        next(TestInstructions.class, 30000).findViewById(R.id.verify).performClick();
        QuestionDisplayForMockTest test = next(QuestionDisplayForMockTest.class, 10000);
        assertFalse(wifi.isWifiEnabled());

        // Wi-Fi off: no connection, until the app joins a network (Robolectric's WifiManager connects on reconnect).
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
        wifiConnected(false);
        test.findViewById(R.id.B).performClick();
        test.findViewById(R.id.testSubmit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(TestResult.class, 30000);
        assertEquals("\"JupiterExam\"", wifi.getConnectionInfo().getSSID());
        assertTrue(lastLine(" SUBMIT stud504 ").contains(" SUBMIT stud504 test 31 "));
        // The first element of the last enabled network is its id; a null configuration for it
        // means the app removed the network after uploading.
        assertNull(shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first));
        assertFalse(wifi.isWifiEnabled());
    }

    /**
     * Sets the ConnectivityManager's Wi-Fi entry, keeping its detailed state and state in
     * agreement, connected or disconnected together.
     */
    private static void wifiConnected(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(connected ? DetailedState.CONNECTED
                : DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected ? State.CONNECTED : State.DISCONNECTED));
    }

    @Test
    public void timerSubmitsTheTestAndAHiddenResultLeadsBackToTheList() {
        Mock mock = openMockList("stud504", "secret504");
        row(mock, "Unpublished Mock Test").findViewById(R.id.attempt).performClick();
        next(TestInstructions.class, 30000).findViewById(R.id.verify).performClick();
        QuestionDisplayForMockTest test = next(QuestionDisplayForMockTest.class, 10000);
        test.findViewById(R.id.C).performClick();
        // Nine idle minutes leave under a minute on this test, so the auto-submit alert counts
        // down from 00:something; one more minute submits it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertEquals(View.VISIBLE, test.findViewById(R.id.alertLayout).getVisibility());
        assertTrue(text(test, R.id.alertMessage).startsWith("Auto-submitting in 00:"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Mock list = next(Mock.class, 20000);
        assertEquals(RESULT_LATER, ShadowToast.getTextOfLatestToast());
        // The trailing "auto" marks a submission made by the timer rather than by hand.
        assertTrue(lastLine(" SUBMIT stud504 ").endsWith(" SUBMIT stud504 test 35 score 4.0 of 8 correct 1 partial 0 unattempted 1 auto"));
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildCount() > 0, 10000);
        assertFalse(rows(list).toString().contains("Unpublished Mock Test"));
    }

    @Test
    public void classPracticeTestCountsUpAndIsSubmittedForALaterResult() throws Exception {
        Mock mock = openMockList("stud501", "secret123");
        row(mock, "Class Practice 1").findViewById(R.id.attempt).performClick();
        next(TestInstructions.class, 30000).findViewById(R.id.verify).performClick();
        Intent intent = AppRun.nextExplicitIntent();
        assertEquals(QuestionDisplayForClassPractice.class.getName(), intent.getComponent().getClassName());
        // The intent is taken by hand and the activity brought up to resume only, rather than
        // through next.
        QuestionDisplayForClassPractice test = Robolectric.buildActivity(QuestionDisplayForClassPractice.class, intent)
                .create().start().postCreate(null).resume().get();
        // spin is used here instead of waitFor, as explained on spin.
        assertTrue(spin(() -> imageShown(test), 10000));
        assertEquals("Class Test", text(test, R.id.test_type));
        int shown = seconds(text(test, R.id.toolbarTimer));
        // The timer counts up: after 65 s on the clock and more spinning it must read at least 65
        // s more, e.g. 00:05 (5 s) to 01:10 (70 s) or later.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(65));
        // Spinning for 300 ms runs the reposted tasks and moves the clock a further 100 ms per
        // round, hence the at-least check below.
        spin(() -> false, 300);
        assertTrue(text(test, R.id.toolbarTimer), seconds(text(test, R.id.toolbarTimer)) >= shown + 65);
        test.findViewById(R.id.B).performClick();
        test.findViewById(R.id.testSubmit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(Mock.class, 20000);
        assertEquals(RESULT_LATER, ShadowToast.getTextOfLatestToast());
        // Four questions for 16 marks; one correct answer gives 4.0, leaving 3 unattempted.
        assertTrue(lastLine(" SUBMIT stud501 ").endsWith(" SUBMIT stud501 test 34 score 4.0 of 16 correct 1 partial 0 unattempted 3"));
    }

    /** The class practice timer reposts itself with no delay, so the looper is never idle: its tasks run one at a time. */
    private static boolean spin(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // At most 200 tasks per round, as the queue never empties, so the clock and the
            // condition are still reached.
            for (int i = 0; i < 200 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            // Moving the clock makes the next delayed tasks due for the following round.
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            // The timeout is measured in real time, not on the advanced system clock.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Gives other threads real time between rounds.
            Thread.sleep(20);
        }
    }

    /**
     * True once the question body's first child is an ImageView with a drawable set.
     */
    private static boolean imageShown(Activity test) {
        ViewGroup body = test.findViewById(R.id.linearLayout);
        return body.getChildCount() > 0 && body.getChildAt(0) instanceof ImageView && ((ImageView) body.getChildAt(0)).getDrawable() != null;
    }

    /**
     * Parses "mm:ss" into seconds, e.g. "29:10" is 29*60+10 = 1750; any other shape throws.
     */
    private static int seconds(String minutesSeconds) {
        String[] parts = minutesSeconds.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /**
     * Joins each subject row's name and count with a space and returns the list's text, e.g.
     * "[Physics 2]".
     */
    private static String subjects(Activity instructions) {
        ViewGroup layout = instructions.findViewById(R.id.dynamicLinearLayout);
        List<String> subjects = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View view = layout.getChildAt(i);
            subjects.add(((TextView) view.findViewById(R.id.subjects)).getText() + " " + ((TextView) view.findViewById(R.id.counts)).getText());
        }
        return subjects.toString();
    }

    /**
     * The wait's result is ignored; an empty list shows up later when row finds no match.
     */
    private static Mock openMockList(String loginId, String password) {
        DashBoard dashBoard = AppRun.signIn(loginId, password);
        dashBoard.findViewById(R.id.mock).performClick();
        Mock mock = next(Mock.class, 10000);
        waitFor(() -> ((RecyclerView) mock.findViewById(R.id.recyclerView)).getChildCount() > 0, 10000);
        return mock;
    }

    /** Like AppRun.next, but hands back the controller, so the test can take the activity down as the system would. */
    private static <T extends Activity> ActivityController<T> startNext(Class<T> expected) {
        // One-element array so the lambda can store the intent it reads.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = AppRun.nextExplicitIntent()) != null, 10000);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(expected, started[0]).setup();
        waitFor(() -> true, 0);
        return controller;
    }

    private static void toolbarBack(Activity activity) {
        // The first ImageButton among the toolbar's children is taken as the back button; without
        // one the test fails.
        Toolbar toolbar = activity.findViewById(R.id.toolBar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no toolbar back button");
    }

    /**
     * Scans every adapter position and returns the first row whose name matches exactly; no match
     * fails the test.
     */
    private static View row(Mock mock, String name) {
        RecyclerView list = mock.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = rowAt(list, i);
            if (name.equals(((TextView) row.findViewById(R.id.mockTestName)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Builds one "name | start | count" line per adapter position, in list order.
     */
    private static List<String> rows(Mock mock) {
        RecyclerView list = mock.findViewById(R.id.recyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = rowAt(list, i);
            rows.add(((TextView) row.findViewById(R.id.mockTestName)).getText() + " | " + ((TextView) row.findViewById(R.id.startTime)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.countWithMin)).getText());
        }
        return rows;
    }

    private static View rowAt(RecyclerView list, int position) {
        // Scrolling first lets an off-screen position get a view holder, which would otherwise be
        // null.
        list.scrollToPosition(position);
        waitFor(() -> true, 0);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Counts log lines containing the fragment from the last line with " STARTED " onward, so
     * requests from before the latest server start are ignored; e.g. lines STARTED, GET a,
     * STARTED, GET a give 1. With no such line the whole log is counted.
     */
    private static int requests(String part) {
        List<String> lines = serverLog();
        int started = 0;
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).contains(" STARTED ")) {
                started = i;
            }
        }
        int count = 0;
        for (String line : lines.subList(started, lines.size())) {
            if (line.contains(part)) {
                count++;
            }
        }
        return count;
    }
}
