/*
 * Shows the outcome of a finished test, using the first row returned by
 * DBHelper.getDataForTestResult. onCreate fills the result screen's text views from that row and
 * then closes the cursor. The resultShowHide column sets the label of the verify button. verify
 * later reads that label back to choose the next screen: the Mock list or
 * AnswerVerificationMockTest. Back presses are swallowed, so the button is the only way out of
 * this screen.
 */
package in.selriren.base;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import in.selriren.base.base.SelrirenBaseActivity;
import in.selriren.base.util.Utils;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class TestResult extends SelrirenBaseActivity {

    /**
     * The label set on this button in onCreate is also the state that verify branches on.
     */
    private Button verify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar colour is set before super.onCreate, and only on API 21 and up, where
        // Window.setStatusBarColor exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(darkenColor(getResources().getColor(R.color.ColorPrimaryDark)));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_result);
        Fabric.with(this, new Crashlytics());
        verify = (Button) findViewById(R.id.verify);

        setActivity(this);

        DBHelper helper = DBHelper.getInstance(this);
        Cursor resultSet = helper.getDataForTestResult();
        // Only the first row is read. With a null or empty cursor every view keeps its layout text
        // and the button keeps its inflated label.
        if (resultSet != null && resultSet.getCount() > 0) {
            resultSet.moveToFirst();
            String testName = resultSet.getString(resultSet.getColumnIndex("testName"));
            int duration = resultSet.getInt(resultSet.getColumnIndex("duration"));
            int numberOfQuestions = resultSet.getInt(resultSet.getColumnIndex("noOfQuestions"));
            int attemptedQuestions = resultSet.getInt(resultSet.getColumnIndex("attemptedQuestions"));
            double score = resultSet.getDouble(resultSet.getColumnIndex("score"));
            int outOfScore = resultSet.getInt(resultSet.getColumnIndex("outOfScore"));
            String examDate = resultSet.getString(resultSet.getColumnIndex("examDate"));
            double bonus = resultSet.getDouble(resultSet.getColumnIndex("bonus"));
            int correctAnswer = resultSet.getInt(resultSet.getColumnIndex("correctAnswer"));
            int incorrectAnswer = resultSet.getInt(resultSet.getColumnIndex("inCorrectAnswer"));
            int partialAnswer = resultSet.getInt(resultSet.getColumnIndex("partial_answer"));
            int resultShowHideKey = resultSet.getInt(resultSet.getColumnIndex("resultShowHide"));

            if (testName != null) {
                ((TextView) findViewById(R.id.test_name)).setText(testName);
            }
            if (examDate != null) {
                ((TextView) findViewById(R.id.test_date)).setText(examDate);
            }
            TextView test_duration = ((TextView) findViewById(R.id.test_duration));
            int localTestId = resultSet.getInt(resultSet.getColumnIndex("testId"));
            // A testId of 0 means duration holds seconds, which are split into minutes and
            // seconds: 125 gives "2 Min 5 Sec". Any other id shows duration as whole minutes, so
            // 30 gives "30 Minutes".
            if (localTestId == 0) {
                test_duration.setText(String.format(Locale.ENGLISH, "%d Min %d Sec",
                        duration / 60, duration % 60));
            } else {
                test_duration.setText(String.format(Locale.ENGLISH, "%d Minutes",
                        duration));
            }

            ((TextView) findViewById(R.id.question_count))
                    .setText(String.valueOf(numberOfQuestions));
            ((TextView) findViewById(R.id.attempeted_questions)).setText(String.valueOf(attemptedQuestions));
            ((TextView) findViewById(R.id.score))
                    .setText(String.format(Locale.ENGLISH, "%s Out Of %d", score + bonus, outOfScore));
            ((TextView) findViewById(R.id.bonus_score)).setText(String.valueOf(bonus));

            TextView correct_Answer = ((TextView) findViewById(R.id.correct_Answer));
            correct_Answer.setText(String.format(Locale.ENGLISH,"%d", correctAnswer));
            ((TextView) findViewById(R.id.incorrect_Answer)).setText(String.format(Locale.ENGLISH,"%d", incorrectAnswer));
            ((TextView) findViewById(R.id.partial_Answer)).setText(String.format(Locale.ENGLISH,"%d", partialAnswer));

            // A resultShowHide of 1 gives the OK label, which verify maps to the Mock screen. Any
            // other value offers the answer review instead.
            if (resultShowHideKey == 1) {
                verify.setText(R.string.OK);
            } else {
                verify.setText(R.string.ViewAnswers);
            }
        }
        // Reached on both paths, including when the query returned no rows.
        Utils.closeResultSet(resultSet);
    }

    /**
     * Empty override, so Back does nothing and verify remains the exit.
     */
    @Override
    public void onBackPressed() {
    }


    /**
     * Disables the button first, so further taps before finish cannot start a second activity. It
     * compares the current label with the literal "OK". A match opens Mock and anything else opens
     * AnswerVerificationMockTest; either way this screen finishes.
     */
    public void verify(View view) {
        verify.setClickable(false);
        if (verify.getText().equals("OK")) {
            startActivity(new Intent(TestResult.this, Mock.class));
            finish();
        } else {
            startActivity(new Intent(TestResult.this, AnswerVerificationMockTest.class));
            finish();
        }
    }
}
