/*
 * Drives the app on the Robolectric runner as a signed-in student, against the server that AppRun
 * starts before each test and stops after the class. The first three tests choose a course,
 * subject, chapters and sometimes a topic on the practice screen, then take the test in
 * QuestionDisplay. They submit it and check the TestResult figures and the server's grading log,
 * or go on to review the answers in AnswerVerificationMockTest. The last test takes Mock Test 1
 * instead and checks how a partly right answer shows in review. The list screens are built apart
 * from the practice screen, so pickOne and pickChapters hand each list's result back through
 * giveBack. openTest builds the test screen from the app's next intent and swaps in a clock
 * handler that is slowed down before the screen is set up.
 */
package com.selriren.jupiter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import in.selriren.base.AnswerVerificationMockTest;
import in.selriren.base.ChapterList;
import in.selriren.base.CourseList;
import in.selriren.base.DBHelper;
import in.selriren.base.DashBoard;
import in.selriren.base.Mock;
import in.selriren.base.PracticeTestScreen;
import in.selriren.base.QuestionDisplay;
import in.selriren.base.QuestionDisplayForMockTest;
import in.selriren.base.R;
import in.selriren.base.SubjectList;
import in.selriren.base.TestInstructions;
import in.selriren.base.TestResult;
import in.selriren.base.TopicList;
import in.selriren.base.dialog.ViewQuestionDialog;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.selriren.jupiter.AppRun.click;
import static com.selriren.jupiter.AppRun.findText;
import static com.selriren.jupiter.AppRun.palette;
import static com.selriren.jupiter.AppRun.serverLog;
import static com.selriren.jupiter.AppRun.serverLogSince;
import static com.selriren.jupiter.AppRun.snackbarShows;
import static com.selriren.jupiter.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing a practice test, taking and submitting it, and reviewing its answers (partial ones from a mock test). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PracticeTest.TextToast.class)
public class PracticeTest {
    /**
     * Option backgrounds read by colour and colours: GREY for an unpicked option, PICKED for a
     * chosen one during a test, and RIGHT and WRONG for marked picks in review.
     */
    private static final int GREY = Color.parseColor("#343434");
    private static final int PICKED = Color.parseColor("#f27835");
    private static final int RIGHT = Color.parseColor("#398928");
    private static final int WRONG = Color.parseColor("#ee1e1e");

    /**
     * Runs before every test, while stop runs once after the last one.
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
    public void courseSubjectChaptersAndTopicAreChosenFromTheServerLists() throws Exception {
        // With two chapters, the label shows the first chapter plus a count of the others, e.g.
        // "Kinematics + 1". The topic row is disabled, but the test can still start.
        PracticeTestScreen screen = chooseChapters("Kinematics", "Units and Measurements");
        assertEquals("Kinematics + 1", text(screen, R.id.chapter_name));
        assertFalse(screen.findViewById(R.id.topicRelativeLayout).isEnabled());
        assertTrue(screen.findViewById(R.id.btn_start_test).isEnabled());

        // Re-opening the chapter list with null skips the name check. With Units and Measurements
        // alone, tapping the topic row only shows a snackbar, because the server lists no topic
        // for that chapter.
        click(screen.findViewById(R.id.chapterRelativeLayout));
        pickChapters(screen, null, "Units and Measurements");
        click(screen.findViewById(R.id.topicRelativeLayout));
        assertTrue(AppRun.waitFor(() -> snackbarShows(screen, "No topic available!"), 10000));

        // With Kinematics alone, the topic row opens a list of that chapter's two topics.
        click(screen.findViewById(R.id.chapterRelativeLayout));
        pickChapters(screen, null, "Kinematics");
        click(screen.findViewById(R.id.topicRelativeLayout));
        pickOne(screen, TopicList.class, Arrays.asList("Projectile Motion", "Vectors and Scalars"), "Projectile Motion");
        assertEquals("Projectile Motion", text(screen, R.id.topic_name));

        click(screen.findViewById(R.id.btn_start_test));
        ActivityController<QuestionDisplay> controller = openTest();
        QuestionDisplay test = controller.get();
        // Limiting the test to one topic gives 4 questions, against 8 for the two whole chapters
        // in the other tests.
        assertEquals("1 of 4", text(test, R.id.qcount));
        // Closing needs the confirm dialog's positive button before the screen finishes.
        test.findViewById(R.id.testClose).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(test::isFinishing, 5000));
        // Once the screen is destroyed, its clock label must not change over five idle seconds, so
        // the timer's re-posts have to stop with it.
        controller.pause().stop().destroy();
        String clock = text(test, R.id.toolbarTimer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(clock, text(test, R.id.toolbarTimer));
    }

    @Test
    public void everyQuestionTypeIsAnsweredMovedThroughAndSubmitted() throws Exception {
        click(chooseChapters("Kinematics", "Units and Measurements").findViewById(R.id.btn_start_test));
        QuestionDisplay test = openTest().get();
        assertEquals("1 of 8", text(test, R.id.qcount));
        assertEquals("Single Answer", text(test, R.id.questionType));
        // The question's image is the first child of linearLayout, and the second tap on it opens
        // the ViewQuestionDialog tagged "QSFMT".
        View image = ((LinearLayout) test.findViewById(R.id.linearLayout)).getChildAt(0);
        image.performClick();
        image.performClick();
        assertTrue(AppRun.waitFor(() -> test.getSupportFragmentManager().findFragmentByTag("QSFMT") != null, 5000));
        ((ViewQuestionDialog) test.getSupportFragmentManager().findFragmentByTag("QSFMT")).dismiss();
        // On a single-answer question, picking C and then B leaves only B picked.
        test.findViewById(R.id.C).performClick();
        test.findViewById(R.id.B).performClick();
        assertEquals(Arrays.asList(GREY, PICKED, GREY, GREY), colours(test, R.id.A, R.id.B, R.id.C, R.id.D));

        test.findViewById(R.id.next).performClick();
        assertEquals("Multiple Answers", text(test, R.id.questionType));
        // On a multiple-answer question, A and C both stay picked.
        test.findViewById(R.id.A).performClick();
        test.findViewById(R.id.C).performClick();
        assertEquals(Arrays.asList(PICKED, GREY, PICKED, GREY), colours(test, R.id.A, R.id.B, R.id.C, R.id.D));

        test.findViewById(R.id.next).performClick();
        EditText numeric = test.findViewById(R.id.numericAnswer);
        // "-." is typed and left by moving away and back. The seven-digit "1234567" is then
        // refused: the field is emptied and the answerInstruction toast shows.
        numeric.setText("-.");
        test.findViewById(R.id.prev).performClick();
        test.findViewById(R.id.next).performClick();
        numeric.setText("1234567");
        assertEquals("", numeric.getText().toString());
        assertEquals(test.getString(R.string.answerInstruction), ShadowToast.getTextOfLatestToast());
        numeric.setText("9.8");

        test.findViewById(R.id.next).performClick();
        // Marking question 4 for review moves on to question 5 and gives palette button 3 the
        // marked drawable. B is then answered on question 5.
        test.findViewById(R.id.markForReview).performClick();
        assertEquals("5 of 8", text(test, R.id.qcount));
        assertEquals(R.drawable.marked_question_button, background(palette(test, 3)));
        test.findViewById(R.id.B).performClick();

        // A palette tap jumps straight to question 8; after answering it and going back, its
        // button shows as attempted.
        palette(test, 7).performClick();
        assertEquals("8 of 8", text(test, R.id.qcount));
        test.findViewById(R.id.three).performClick();
        test.findViewById(R.id.prev).performClick();
        assertEquals("7 of 8", text(test, R.id.qcount));
        assertEquals(R.drawable.attempted_question_button, background(palette(test, 7)));
        // Thirty idle seconds on question 7 before clearing it should leave about 30 in its
        // timeTaken, checked after submitting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        test.findViewById(R.id.clear).performClick();

        // The log size before submitting lets serverLogSince see only the submission's lines.
        int logged = serverLog().size();
        TestResult result = submit(test);
        assertEquals("Practice Test", text(result, R.id.test_name));
        assertEquals("8", text(result, R.id.question_count));
        // Five are attempted: questions 1, 2, 3, 5 and 8. Question 4 was only marked, 6 was never
        // answered and 7 was cleared, which gives the "unattempted 3" in the log. Four right and
        // one wrong score 4.0 of 8, so the wrong answer takes nothing off.
        assertEquals("5", text(result, R.id.attempeted_questions));
        assertEquals("4", text(result, R.id.correct_Answer));
        assertEquals("1", text(result, R.id.incorrect_Answer));
        assertEquals("4.0 Out Of 8", text(result, R.id.score));
        String graded = serverLogSince(logged);
        // The grading log must hold stud501's SUBMIT line with these counts and no STATUS_MISMATCH
        // line.
        assertTrue(graded, graded.contains(" SUBMIT stud501 ") && graded.contains(" correct 4 partial 0 unattempted 3"));
        assertFalse(graded, graded.contains("STATUS_MISMATCH"));
        // Reads the stored row that DBHelper returns for 7, to check the time measured before the
        // clear; a delta of 1 allows for a second either way.
        Cursor cleared = DBHelper.getInstance(test).getMockTestQuestion(7);
        assertTrue(cleared.moveToFirst());
        assertEquals(30, cleared.getInt(cleared.getColumnIndex("timeTaken")), 1);
        cleared.close();
    }

    @Test
    public void answersAreReviewedFromTheResult() throws Exception {
        click(chooseChapters("Kinematics", "Units and Measurements").findViewById(R.id.btn_start_test));
        QuestionDisplay test = openTest().get();
        // Only questions 1 to 3 are answered: B, then A alone on the multiple-answer question,
        // then 9.8.
        test.findViewById(R.id.B).performClick();
        test.findViewById(R.id.next).performClick();
        test.findViewById(R.id.A).performClick();
        test.findViewById(R.id.next).performClick();
        ((EditText) test.findViewById(R.id.numericAnswer)).setText("9.8");
        TestResult result = submit(test);
        assertEquals("View Answers", text(result, R.id.verify));
        result.findViewById(R.id.verify).performClick();
        AnswerVerificationMockTest review = AppRun.next(AnswerVerificationMockTest.class, 10000);

        assertEquals("1 of 8", text(review, R.id.qCount));
        assertEquals(RIGHT, colour(review, R.id.B));
        // On question 1 the picked B shows RIGHT, and only B carries the correct-answer tick.
        assertEquals(Arrays.asList(false, true, false, false), ticks(review, R.id.A, R.id.B, R.id.C, R.id.D));
        // The palette shows question 1 as current and attempted, question 2 as incorrect, question
        // 3 as attempted and question 4, left unanswered, as a plain round button.
        assertEquals(R.drawable.current_question_attempted, background(palette(review, 0)));
        assertEquals(R.drawable.incorrect_answer, background(palette(review, 1)));
        assertEquals(R.drawable.attempted_question_button, background(palette(review, 2)));
        assertEquals(R.drawable.round_button, background(palette(review, 3)));

        // The solution button toggles its own label. While the solution is shown it reads
        // "Question", with an image first in linearLayout, and a second tap restores "Solution".
        review.findViewById(R.id.solution).performClick();
        assertEquals("Question", text(review, R.id.solution));
        assertTrue(((ViewGroup) review.findViewById(R.id.linearLayout)).getChildAt(0) instanceof ImageView);
        review.findViewById(R.id.solution).performClick();
        assertEquals("Solution", text(review, R.id.solution));

        review.findViewById(R.id.next).performClick();
        assertEquals("2 of 8", text(review, R.id.qCount));
        // Question 2's picked A shows WRONG even though the ticks mark A and C as correct, so in
        // this review a partly right multiple answer counts as wrong. The mock test below shows it
        // as partial instead.
        assertEquals(Arrays.asList(WRONG, GREY), colours(review, R.id.A, R.id.C));
        assertEquals(Arrays.asList(true, false, true, false), ticks(review, R.id.A, R.id.B, R.id.C, R.id.D));
        palette(review, 2).performClick();
        // A numeric answer is checked against a range (here 9.7 to 9.9), with the student's 9.8
        // shown. The unanswered question 4 shows one exact value and an empty answer.
        assertEquals("Answer Range : 9.7,9.9", text(review, R.id.correctAnswer));
        assertEquals("9.8", text(review, R.id.numericAnswer));
        palette(review, 3).performClick();
        assertEquals("Correct Answer : 3.14", text(review, R.id.correctAnswer));
        assertEquals("", text(review, R.id.numericAnswer));

        // Taps each ImageButton child of the toolbar, which must finish the review screen.
        Toolbar toolbar = review.findViewById(R.id.toolBar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(review.isFinishing());
    }

    @Test
    public void aPartialMockTestShowsAPartlyRightAnswerAsPartialAndAWrongSingleAnswerAsWrong() {
        DashBoard dashBoard = AppRun.signIn("stud501", "secret123");
        dashBoard.findViewById(R.id.mock).performClick();
        RecyclerView tests = AppRun.next(Mock.class, 10000).findViewById(R.id.recyclerView);
        // A one-element array lets the lambda hand back the row it finds.
        View[] row = new View[1];
        assertTrue(AppRun.waitFor(() -> (row[0] = findText(tests, "Mock Test 1")) != null, 20000));
        ((View) row[0].getParent()).findViewById(R.id.attempt).performClick();
        TestInstructions instructions = AppRun.next(TestInstructions.class, 30000);
        // The instructions' start button is disabled until the screen has loaded, so the test
        // waits for it.
        assertTrue(AppRun.waitFor(() -> instructions.findViewById(R.id.verify).isEnabled(), 10000));
        instructions.findViewById(R.id.verify).performClick();
        QuestionDisplayForMockTest test = AppRun.next(QuestionDisplayForMockTest.class, 10000);
        test.findViewById(R.id.A).performClick();
        test.findViewById(R.id.next).performClick();
        test.findViewById(R.id.A).performClick();
        // Picks A on the first two questions and then submits.
        test.findViewById(R.id.testSubmit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.next(TestResult.class, 30000).findViewById(R.id.verify).performClick();
        AnswerVerificationMockTest review = AppRun.next(AnswerVerificationMockTest.class, 10000);

        // Collects each status button's drawable. There must be at least one incorrect status, and
        // exactly one partial, since indexOf equals lastIndexOf.
        ViewGroup strip = review.findViewById(R.id.question_status);
        List<Integer> statuses = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            statuses.add(background(strip.getChildAt(i)));
        }
        assertTrue(statuses.contains(R.drawable.incorrect_answer));
        int partial = statuses.indexOf(R.drawable.partial_answer);
        assertTrue(partial >= 0);
        assertEquals(partial, statuses.lastIndexOf(R.drawable.partial_answer));
        // The partial one is a multiple-answer question where only A was picked. Selecting it
        // swaps in partial_selected, A shows RIGHT, C stays GREY, and the ticks mark A and C.
        palette(review, partial).performClick();
        assertEquals("Multiple Answers", text(review, R.id.questionType));
        assertEquals(R.drawable.partial_selected, background(palette(review, partial)));
        assertEquals(Arrays.asList(RIGHT, GREY), colours(review, R.id.A, R.id.C));
        assertEquals(Arrays.asList(true, false, true, false), ticks(review, R.id.A, R.id.B, R.id.C, R.id.D));
    }

    /**
     * Signs in and opens the practice screen. Only the course row is tapped: after the course pick
     * the subject list follows, and after the subject the chapter list, without further taps.
     */
    private static PracticeTestScreen chooseChapters(String... chapters) {
        DashBoard dashBoard = AppRun.signIn("stud501", "secret123");
        dashBoard.findViewById(R.id.practice).performClick();
        PracticeTestScreen screen = AppRun.next(PracticeTestScreen.class, 10000);
        click(screen.findViewById(R.id.courseRelativeLayout));
        pickOne(screen, CourseList.class, Arrays.asList("JEE Main", "NEET"), "JEE Main");
        pickOne(screen, SubjectList.class, Arrays.asList("Physics", "Mathematics"), "Physics");
        pickChapters(screen, Arrays.asList("Kinematics", "Units and Measurements"), chapters);
        return screen;
    }

    /**
     * Creates the test screen the app started. Its clock label re-posts itself with no delay, and on this host the
     * clock moves only between idles, so the label's re-posts are spaced by the second it shows.
     */
    private static ActivityController<QuestionDisplay> openTest() throws Exception {
        // One-element array so the lambda can keep the intent it polls for.
        Intent[] started = new Intent[1];
        assertTrue(AppRun.waitFor(() -> (started[0] = AppRun.nextExplicitIntent()) != null, 15000));
        assertEquals(QuestionDisplay.class.getName(), started[0].getComponent().getClassName());
        ActivityController<QuestionDisplay> controller = Robolectric.buildActivity(QuestionDisplay.class, started[0]);
        // The private customHandler field is replaced before setup, so the timer posts made while
        // the screen starts already go through the slowed handler.
        Field clock = QuestionDisplay.class.getDeclaredField("customHandler");
        clock.setAccessible(true);
        clock.set(controller.get(), new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                // Pushes each message to at least one second past now. For example, a post for
                // uptime 5000 made at 5000 runs at 6000, so a zero-delay re-post cannot spin
                // within a single idle.
                return super.sendMessageAtTime(msg, Math.max(uptimeMillis, SystemClock.uptimeMillis() + 1000));
            }
        });
        controller.setup();
        AppRun.waitFor(() -> true, 0);
        return controller;
    }

    /**
     * Taps submit, confirms the dialog and waits up to 20 seconds for the result screen.
     */
    private static TestResult submit(QuestionDisplay test) {
        test.findViewById(R.id.testSubmit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return AppRun.next(TestResult.class, 20000);
    }

    /** Opens the list the screen started, checks it shows the server's names, taps one row and returns it to the screen. */
    private static void pickOne(PracticeTestScreen screen, Class<? extends Activity> listClass, List<String> shown, String choice) {
        Activity list = AppRun.next(listClass, 10000);
        ListView listView = list.findViewById(R.id.list);
        assertEquals(shown, items(listView));
        // A choice missing from the names gives -1 here. The click uses a freshly made row view
        // for that position.
        int position = items(listView).indexOf(choice);
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        giveBack(screen, list);
    }

    /**
     * A null shown skips the name check, which is used when the list is re-opened. Each chosen
     * name is checked in the list before OK is pressed.
     */
    private static void pickChapters(PracticeTestScreen screen, List<String> shown, String... choices) {
        Activity list = AppRun.next(ChapterList.class, 10000);
        ListView listView = list.findViewById(R.id.list);
        if (shown != null) {
            assertEquals(shown, items(listView));
        }
        for (String choice : choices) {
            listView.setItemChecked(items(listView).indexOf(choice), true);
        }
        list.findViewById(R.id.button_ok).performClick();
        giveBack(screen, list);
    }

    /**
     * The list screen must already be finishing. Its result code and result intent are then
     * delivered to the practice screen, with the list's own starting intent matching the request
     * the screen made.
     */
    private static void giveBack(Activity screen, Activity list) {
        assertTrue(list.isFinishing());
        shadowOf(screen).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        AppRun.waitFor(() -> true, 0);
    }

    /**
     * Reads each adapter item as a String, in adapter order.
     */
    private static List<String> items(ListView listView) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            names.add((String) listView.getAdapter().getItem(i));
        }
        return names;
    }

    /**
     * Gives the drawable resource the view's background was inflated from, so it can be compared
     * with R.drawable ids.
     */
    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static List<Integer> colours(Activity activity, int... ids) {
        List<Integer> colours = new ArrayList<>();
        for (int id : ids) {
            colours.add(colour(activity, id));
        }
        return colours;
    }

    private static int colour(Activity activity, int id) {
        // Assumes the background is a plain ColorDrawable; any other background throws a
        // ClassCastException here.
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    /** Whether each option carries the tick that marks a correct answer. */
    private static List<Boolean> ticks(Activity activity, int... ids) {
        List<Boolean> ticks = new ArrayList<>();
        for (int id : ids) {
            // The tick is the left compound drawable, at index 0.
            ticks.add(((TextView) activity.findViewById(id)).getCompoundDrawables()[0] != null);
        }
        return ticks;
    }

    /**
     * On a device a text toast of an app that targets API 29, as this one does, has a view with a message view, which
     * the test screen restyles; this host's toasts have none.
     */
    @Implements(Toast.class)
    public static class TextToast extends ShadowToast {
        @Implementation
        @Override
        protected View getView() {
            // The message view is built once and set on the toast, so later calls find
            // super.getView() non-null and return the same view.
            if (super.getView() == null) {
                FrameLayout view = new FrameLayout(RuntimeEnvironment.getApplication());
                TextView message = new TextView(RuntimeEnvironment.getApplication());
                message.setId(android.R.id.message);
                view.addView(message);
                setView(view);
            }
            return super.getView();
        }
    }
}
