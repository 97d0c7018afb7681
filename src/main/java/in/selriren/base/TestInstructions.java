/*
 * Shows the instructions for the test found first in the local mock-test question table: its name,
 * duration, question count and per-subject question counts. The start button stays disabled until
 * a countdown to the allowed start time runs out. startTest then reports the start to the server,
 * writes a local log entry and opens either the mock-test or the class-practice question screen,
 * based on an intent extra. The timer is created in onCreate and cancelled in onDestroy, and back
 * presses are ignored.
 */
package in.selriren.base;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import in.selriren.base.base.SelrirenBaseActivity;
import in.selriren.base.services.RetrofitBuilder;
import in.selriren.base.services.RetrofitServices;
import in.selriren.base.util.StaticConstants;
import in.selriren.base.util.Utils;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TestInstructions extends SelrirenBaseActivity {
    private TextView remainingTime;
    private TextView testStatus;
    private Button startTest;
    /**
     * Id taken from the first question row. The count filter, the metadata query and the start log
     * request all read it.
     */
    private int mockTestId;
    /**
     * Kept so onDestroy can cancel it; it stays null when no metadata row is found.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(darkenColor(
                    getResources().getColor(R.color.ColorPrimaryDark)));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_test_instructions);
        setActivity(this);
        Fabric.with(this, new Crashlytics());
        setToolbarTitle("Test Instructions");
        DBHelper mDbHelper = DBHelper.getInstance(this);
        Cursor cursor = mDbHelper.getQuestionsFromMockTestQuestions();
        if (cursor != null && cursor.getCount() > 0) {
            // Only the first question row is read, and its testId decides which test every later
            // query shows.
            cursor.moveToFirst();
            mockTestId = cursor.getInt(cursor.getColumnIndex("testId"));
            saveTestLogs(mockTestId);
            Utils.closeResultSet(cursor);
        } else {
            Utils.closeResultSet(cursor);
            Toast.makeText(this, "It looks old version application. " +
                    "Please update latest one. ", Toast.LENGTH_SHORT).show();
            // finish() does not leave onCreate, so with no question rows the queries below still
            // run with mockTestId at 0.
            finish();
        }
        // Each count row carries its own mockId, and only rows equal to mockTestId get a view. The
        // container is made visible whenever the cursor has any rows.
        cursor = mDbHelper.getSubjectWiseCount();
        if (cursor != null && cursor.getCount() > 0) {
            LinearLayout dynamicLinearLayout = (LinearLayout) findViewById(R.id.dynamicLinearLayout);
            dynamicLinearLayout.setVisibility(View.VISIBLE);
            while (cursor.moveToNext()) {
                int testId = cursor.getInt(cursor.getColumnIndex("mockId"));
                if (testId == mockTestId) {
                    View view = getLayoutInflater().inflate(R.layout.subject_count, null);
                    AppCompatTextView subject = (AppCompatTextView) view.findViewById(R.id.subjects);
                    AppCompatTextView countView = (AppCompatTextView) view.findViewById(R.id.counts);
                    int count = cursor.getInt(cursor.getColumnIndex("count"));
                    subject.setText(String.format("%s", cursor.getString(cursor.getColumnIndex("subject"))));
                    countView.setText(String.format(Locale.ENGLISH, "%d", count));
                    dynamicLinearLayout.addView(view);
                }
            }
        }
        Utils.closeResultSet(cursor);
        cursor = mDbHelper.getDataForMockTestId(mockTestId);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // All values are read before the cursor is closed. testDuration is shown as stored
            // text, followed by the word Minutes.
            String testDuration = cursor.getString(cursor.getColumnIndex("testDuration"));
            String mockTestName = cursor.getString(cursor.getColumnIndex("mockTestName"));
            int timeLeftToStartExam = cursor.getInt(cursor.getColumnIndex("timeLeftToStartExam"));
            int numberOfQuestions = cursor.getInt(cursor.getColumnIndex("numberOfQuestions"));
            Utils.closeResultSet(cursor);
            TextView testName = (TextView) findViewById(R.id.test_name);
            testName.setText(Html.fromHtml("Mock Exam name is " + "<b><font color='" + "#0b854a" + "'>" + mockTestName + "</font>.</b>"));
            TextView marks = (TextView) findViewById(R.id.marks);
            marks.setText(Html.fromHtml("The total duration of exam is <b><font color='red'>" + testDuration + "</font></b> " + "Minutes."));
            TextView attempted = (TextView) findViewById(R.id.attempted);
            attempted.setText(Html.fromHtml("The exam contains <b><font color='red'>" + numberOfQuestions + "</font></b> " + "questions."));
            TextView instruction = (TextView) findViewById(R.id.instruction);
            instruction.setText(Html.fromHtml("Four possible answers are given and there is one or " + "more correct answer for each question."));
            TextView loginInstruction = (TextView) findViewById(R.id.test_login_instruction);
            loginInstruction.setText(Html.fromHtml("Do not log-in on any other " + "devices during the examination."));
            startTest = (Button) findViewById(R.id.verify);
            // Start stays disabled until the timer's onFinish enables it.
            setDisabled(startTest, "Start Test");
            testStatus = (TextView) findViewById(R.id.testStatus);
            remainingTime = (TextView) findViewById(R.id.remainingTime);
            // timeLeftToStartExam is in seconds, so 125 gives 125000 ms with a tick each second. A
            // value of 0 or below finishes at once and enables the button.
            countDownTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(Math.round(timeLeftToStartExam)), 1000) {
                public void onTick(long millisUntilFinished) {
                    // Seconds are the remainder after whole minutes, and minutes are not wrapped
                    // at 60. For example, 125000 ms shows 02:05 and 3700 s shows 61:40.
                    String hms = String.format(Locale.ENGLISH, "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                    remainingTime.setText(hms);
                }

                public void onFinish() {
                    String message = "You can start your test now!";
                    testStatus.setText(Html.fromHtml("<b><font color='#0b854a'> " + message + " </font></b>"));
                    remainingTime.setText(R.string.zero_timer);
                    setEnabled(startTest, "Start Test");
                }
            }.start();
        }
        Utils.closeResultSet(cursor);
    }

    @Override
    protected void onDestroy() {
        // Cancelled here so that ticks stop updating views after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * The start log request goes out before the local log and navigation, and its result is not
     * awaited.
     */
    public void startTest(View view) {
        testStartLog();
        Utils.sleepView(view);
        Utils.insertLog(this, LogActivity.START_TEST.getCode(), "Start Test");
        // A missing classPracticeTest extra reads as 0 and opens the mock-test screen; any other
        // value opens the class-practice screen. finish removes this screen from the back stack.
        if (getIntent().getExtras().getInt("classPracticeTest") == 0) {
            startActivity(new Intent(this, QuestionDisplayForMockTest.class));
            finish();
        } else {
            startActivity(new Intent(this, QuestionDisplayForClassPractice.class));
            finish();
        }
    }

    private void testStartLog() {
        String jAuth = Utils.getJAuth(this);
        RetrofitServices mRetrofitService = RetrofitBuilder.getClient(StaticConstants.TIME_OUT_NORMAL, true).create(RetrofitServices.class);
        // Both callbacks are empty, so a failed log request has no effect on the test.
        mRetrofitService.testStartLog(jAuth, mockTestId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Left empty, so back does nothing on the instructions screen.
     */
    @Override
    public void onBackPressed() {

    }
}
