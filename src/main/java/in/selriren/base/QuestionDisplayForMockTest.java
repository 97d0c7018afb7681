/*
 * Runs one timed mock test on Android. Questions come from the local DBHelper tables and are shown
 * as an image or as text, with answer buttons or a numeric field, while a countdown runs. At the
 * end every answer is scored on the device and the result is posted together with a gzipped
 * activity log. Next, previous, palette jumps, mark for review and clear all save through one
 * path: setDuration turns the startTiming and finishTiming display strings into seconds and reads
 * the ten isXselected flags, the current row is updated, answer state is reset, and the target row
 * is loaded through setCommonData, setZooming and resetQT. A submit may first turn Wi-Fi on and
 * join the test's network through LongOperation, which then calls submitResult once more; a
 * successful response stores the result, regroups the questions and opens the result or test-list
 * screen.
 */
package in.selriren.base;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.google.gson.Gson;

import in.selriren.base.base.SelrirenBaseActivity;
import in.selriren.base.beans.MockTestVo;
import in.selriren.base.beans.QuestionMobileVo;
import in.selriren.base.beans.QuestionResult;
import in.selriren.base.beans.ReturnMethodValues;
import in.selriren.base.beans.SubmitMockTestResponse;
import in.selriren.base.beans.TestResultRequest;
import in.selriren.base.dialog.ViewQuestionDialog;
import in.selriren.base.interfaces.AlertActionListener;
import in.selriren.base.interfaces.DoubleClickListener;
import in.selriren.base.interfaces.RetryQuestionListener;
import in.selriren.base.services.SelrirenService;
import in.selriren.base.services.RetrofitBuilder;
import in.selriren.base.services.RetrofitServices;
import in.selriren.base.util.Constants;
import in.selriren.base.util.StaticConstants;
import in.selriren.base.util.Utils;

import io.fabric.sdk.android.Fabric;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements AlertActionListener so a dialog can send the user back to the test list. It
 * implements RetryQuestionListener so a failed question fetch can swap in a RETRY button, and a
 * later successful fetch can redraw the question and restart the timer.
 */
public class QuestionDisplayForMockTest extends SelrirenBaseActivity implements AlertActionListener, RetryQuestionListener {

    /**
     * Question type ids as stored in the questionTypeId column. Any other id is handled as a
     * four-option A–D question, both when resetQT lays out the inputs and when submitResult scores
     * the row.
     */
    private static final int COLUMN_MATCHING = 7;
    private static final int INTEGER_QUESTION = 3;
    private static final int NUMERIC_QUESTION = 6;
    /**
     * Database helper for all question, log, Wi-Fi and result reads and writes in this screen. It
     * is first assigned in initComponent, and setQuestionsStatus needs it straight after that.
     */
    private DBHelper qBankDB;
    /**
     * For option questions buttonA–buttonD carry the letters A–D. For integer questions
     * buttonA–buttonE stand for the digits 5–9, and buttonF–buttonJ, found under the ids zero to
     * four, stand for the digits 0–4.
     */
    private TextView buttonA, buttonB, buttonC, buttonD, buttonE, buttonF, buttonG, buttonH, buttonI, buttonJ, questionType, alertMessage, positiveMark, negativeMark, section, toolbarTimer,mainQuestionTypes,upDownTextView;
    /**
     * Input used only for numeric questions; resetNumericField empties it and attaches its
     * watcher.
     */
    private EditText numericAnswer;
    /**
     * Kept as a field so resetNumericField can remove the previous watcher before adding the next
     * one, leaving exactly one watcher on the field no matter how many numeric questions were
     * visited.
     */
    private TextWatcher numericWatcher;
    /**
     * Last mm:ss string written by onTick. It is handed to Utils.setTimerTracker on user actions
     * and on destroy, and it is used in the auto-submit banner.
     */
    private String timeCountDown;
    /**
     * The countdown now running. Each startTimer call replaces it, and pauseTimer cancels
     * whichever instance is current; it is null only before the first start.
     */
    private CountDownTimer countDownTimer = null;
    private Button prevButton, nextButton, markForReview;
    private LinearLayout container, alertLayout;
    /**
     * Palette buttons in row order, indexed by row id minus one. setZooming, changeQuestionStatus
     * and autoSmoothScroll depend on the id column running from 1 to totalQuestions in the same
     * order the palette was built.
     */
    private Button[] questionsStatusButton = null;
    /**
     * Each flag is 1 while its button is highlighted for the current question. setDuration reports
     * the question as solved when any flag is 1, but only the A–D flags reach the userGivenAnswer
     * columns when a row is written.
     */
    private int isAselected, isBselected, isCselected, isDselected, isEselected, isFselected, isGselected, isHselected, isIselected, isJselected;
    /**
     * True while the numeric field is empty. setNumericLogic then saves the question as unsolved
     * with a null value, whatever the row held before.
     */
    private boolean isNumericEmpty = true;
    /**
     * numericValue is the last numeric text the watcher accepted, or null after an empty field, a
     * lone minus or a rejected edit; setNumericLogic consumes it and clears it. activities is the
     * log prefix that setCommonData rebuilds for each question.
     */
    private String numericValue, activities;
    /**
     * questionTypeId, currentQuestionId and mainType describe the question on screen and are
     * rewritten by setCommonData. qCount is its 1-based position for the counter label.
     * optionSelected holds an integer answer as the digit plus one, with 0 meaning no answer.
     * mockTestId is the id that saveActivities files log text under.
     */
    private int questionTypeId, currentQuestionId, qCount, totalQuestions, testId, isMarked, optionSelected, mockTestId, mainType;
    /**
     * Wi-Fi connection attempts made for the pending submit. At 0, submitResult starts
     * LongOperation; that task raises the count before calling submitResult again, so a second
     * failure shows a toast and sets the count back to 0.
     */
    private int cnt;
    /**
     * SSID that LongOperation added. After a successful submit, a network connected under this
     * name is removed even if it differs from the test's stored wifiName.
     */
    private String joinedWifiName;
    /**
     * startTiming and finishTiming are timer readings in "minutes:seconds" form. Their difference
     * in seconds is the time charged to the current question, so startTiming has to be set before
     * the first setDuration call, which onCreate does.
     */
    private String startTiming, finishTiming, timeStamp, studentLoginId;
    /**
     * Activity text collected for the log. Option clicks only append to it; a later saveActivities
     * call writes it, and the string is then emptied.
     */
    private String action = "";
    private ExpandableRelativeLayout expandableLayout;
    private FloatingActionButton clear;
    /**
     * Accepts an optional minus, one to six digits, and an optional point followed by one to three
     * decimals. "-123.45" and "999999.999" match; "1234567", "1.2345" and "12." do not.
     */
    Pattern pattern = Pattern.compile("^-?([0-9]{1}[0-9]{0,5})(\\.\\d{1,3})?$");
    /**
     * Runs showHideRunnable on the main thread; actionHideShow and actionHideShowHandler remove
     * pending posts from it.
     */
    private Handler showHideHandler = new Handler();
    private RelativeLayout upDownLayout;

    /**
     * Posted three seconds after each question is shown by handleUpDownsTimer. It sets the label
     * for the state that follows a toggle and then collapses the expandable panel.
     */
    private Runnable showHideRunnable = new Runnable() {
        @Override
        public void run() {
            actionHideShow();
            expandableLayout.collapse();
        }
    };

    /**
     * Sets up the session in a fixed order. Views and the database helper come first. The palette
     * comes next, because setZooming indexes its buttons. Then the first question row is loaded,
     * and the timer and navigation buttons are set last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(darkenColor(getResources().getColor(R.color.black_semi_transparent)));
        }
        setContentView(R.layout.content_question_display_for_mock_test);
        startService(new Intent(this, SelrirenService.class));
        // Paired with unregisterReceiver in onDestroy; a broadcast with the action "finish" closes
        // this screen.
        registerReceiver(receiver, new IntentFilter("finish"));
        setActivity(this);
        Fabric.with(this, new Crashlytics());
        // Reports a login event to Crashlytics Answers, tagged with this screen's name and
        // carrying the student's email and id as custom attributes.
        Answers.getInstance().logLogin(new LoginEvent().putMethod("QuestionDisplayForMockTest")
                .putSuccess(true).putCustomAttribute("Student_Email", Utils.getStudentEmailId(this))
                .putCustomAttribute("Student_Id", Utils.getStudentId(this)));
        initComponent();
        setQuestionsStatus();
        // The first row of the mock test question table becomes the current question. qCount goes
        // from 0 to 1, and testId is taken from that row for the later test-level queries.
        Cursor cursor = qBankDB.getQuestionsFromMockTestQuestions();
        if (cursor != null && cursor.moveToNext()) {
            qCount++;
            setCommonData(cursor);
            setZooming(cursor.getInt(cursor.getColumnIndex("id")), cursor.getInt(cursor.getColumnIndex("isSolved")), cursor.getInt(cursor.getColumnIndex("isMarked")));
            testId = cursor.getInt(cursor.getColumnIndex("testId"));
            // Log text is filed under this id; submitResult later overwrites it with the testId of
            // each scored row.
            mockTestId = testId;
            resetQT(cursor);
            Utils.closeResultSet(cursor);
        }
        // When the test row names a Wi-Fi network and Wi-Fi is on, Wi-Fi is switched off on entry;
        // submitResult switches it back on when it needs to post the answers.
        Cursor wifiCursor = qBankDB.getDataForMockTestId(testId);
        if (wifiCursor.moveToFirst()) {
            String wifiName = wifiCursor.getString(wifiCursor.getColumnIndex("wifiName"));
            Utils.closeResultSet(wifiCursor);
            WifiManager wifiManager = (WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null && wifiManager.isWifiEnabled()&& wifiName != null) {
                wifiManager.setWifiEnabled(false);
            }
        }
        Utils.closeResultSet(wifiCursor);

        // Seconds already used on this test, as recorded in the question table. It stays 0 when
        // the query returns no row.
        int timeSpend = 0;
        String testDuration = "0";
        Cursor cursorTimeSpend = qBankDB.getTimeSpendForMockTestQuestions();
        if (cursorTimeSpend != null && cursorTimeSpend.getCount() > 0) {
            cursorTimeSpend.moveToFirst();
            timeSpend = cursorTimeSpend.getInt(cursorTimeSpend.getColumnIndex("time"));
            Log.d("timeSpend", "" + timeSpend);
            Utils.closeResultSet(cursorTimeSpend);
        }
        // testDuration is a number of minutes stored as text. It stays "0" when the test row is
        // missing, which leaves no time on the timer.
        Cursor durationCursor = qBankDB.getDataForMockTestId(testId);
        if (durationCursor != null && durationCursor.getCount() > 0) {
            durationCursor.moveToNext();
            testDuration = durationCursor.getString(durationCursor.getColumnIndex("testDuration"));
            Log.d("testDuration", "" + testDuration);
            Utils.closeResultSet(durationCursor);
        }
        // The server is asked for a test password only when the launching intent carries a
        // mockTestName. The request runs asynchronously, so its callback arrives after startTimer
        // below has created the timer that the callback pauses.
        if (getIntent()!=null && getIntent().getExtras()!=null && getIntent().getExtras().getString("mockTestName")!=null)
            getPassword();
        // Remaining seconds. For example, a 60-minute test with 125 s already spent gives 3600 -
        // 125 = 3475.
        int timerTime = (Integer.parseInt(testDuration) * 60) - timeSpend;
        Log.d("timeLeft", "" + timerTime);
        // IS_SUBMIT is "true" when a submit was started and no success was recorded. The timer is
        // then set to 0, so onFinish runs almost at once and submits again.
        if(Utils.getPreferenceData(this, "IS_SUBMIT").equals("true")){
            timerTime = 0;
        }
        // Turns the seconds into the minutes:seconds form that onTick shows. For example, 3475
        // gives "0:57:55", which becomes startTiming "57:55", so setDuration can subtract one
        // reading from the other.
        String[] timerTimeSplit = ("0" + ":" + (timerTime / 60) + ":" + (timerTime % 60)).split(":");
        int covertSecond = Integer.parseInt(timerTimeSplit[0]) * 60 + Integer.parseInt(timerTimeSplit[1]);
        startTiming = (covertSecond + ":" + timerTimeSplit[2]);
        startTimer((timerTime));
        Cursor cursorNext = qBankDB.getNextMockTestQuestion(currentQuestionId);
        if (!cursorNext.moveToNext()) {
            setDisabled(nextButton);
            setDisabled(clear);
            // A next button that cannot be used plus a timer already at zero means the test is
            // over, so mark-for-review is disabled too. Otherwise it gets its last-question label
            // and is enabled unless the question is column matching.
            if (toolbarTimer.getText().toString().trim().equals(getResources().getString(R.string.zero_timer).trim())) {
                setDisabled(markForReview);
            } else {
                if (questionTypeId != COLUMN_MATCHING) {
                    setEnabledWithFlag(markForReview, 1);
                }
                markForReview.setText(getResources().getString(R.string.markForReviewLast));
            }
        }
        Utils.closeResultSet(cursorNext);
        // The first question never has a previous one.
        setDisabled(prevButton);
    }

    /**
     * Shows a non-cancellable password prompt with its cancel button, divider and dismiss icon
     * hidden, so only the right password closes it. Input and expected password are both trimmed
     * before comparison. On a match, the timer that getPassword paused is started again from the
     * time left on the toolbar.
     */
    public void testPasswordDialog(String testName, final String password){
        View tPW;
        tPW=LayoutInflater.from(this).inflate(R.layout.test_password_dialog,null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(tPW);
        TextView title = (TextView)tPW.findViewById(R.id.title);
        ImageView iv_dismiss =(ImageView) tPW.findViewById(R.id.dialogDismiss);
        final EditText et_test_password = (EditText) tPW.findViewById(R.id.password);
        et_test_password.setSelection(0);
        Button verify = (Button) tPW.findViewById(R.id.verify);
        Button cancel = (Button) tPW.findViewById(R.id.cancel);
        View view = tPW.findViewById(R.id.viewLine);
        view.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);
        iv_dismiss.setVisibility(View.GONE);
        title.setText("Test Name : "+ testName);
        final AlertDialog alert = builder.create();
        // The dialog cannot be dismissed by tapping outside it or by the back key.
        alert.setCancelable(false);
        alert.show();
        alert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        verify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                if (et_test_password.getText().toString().trim().length() == 0) {
                    et_test_password.setError(getResources().getString(R.string.Enter_Password), null);
                }else if (!(et_test_password.getText().toString().trim().equals(password.trim()))){
                    et_test_password.setError(getResources().getString(R.string.Password_Error_Msg), null);
                }else if (et_test_password.getText().toString().trim().equals(password.trim())) {
                    // For example, a toolbar reading "42:07" restarts the timer with 42*60 + 7 =
                    // 2527 s. If the toolbar is still empty, the dialog stays open.
                    String timerText = toolbarTimer.getText().toString().trim();
                    if (!timerText.isEmpty()) {
                        String[] timerTimeSplit = timerText.split(":");
                        int covertSecond = Integer.parseInt(timerTimeSplit[0]) * 60 + Integer.parseInt(timerTimeSplit[1]);
                        startTimer((covertSecond));
                        alert.dismiss();
                    }
                }
                }
            });
    }

    /**
     * Fetches the test's current password using the stored auth token and testId. A 200 response
     * with a non-empty body pauses the timer and opens the prompt. An empty body lets the test go
     * on without a password, and any other status only closes the progress dialog.
     */
    private void getPassword() {
        showProgress(QuestionDisplayForMockTest.this, "Please Wait");
        final String jAuth = Utils.getJAuth(getApplicationContext());
        RetrofitServices retrofitServices = RetrofitBuilder.getClient(StaticConstants.TIME_OUT_NORMAL, true).create(RetrofitServices.class);
        Call<String> call = retrofitServices.getUpdatedTestPassword(jAuth, testId);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The progress dialog is closed on both the success and the error branch of the
                // response.
                if (response.code() == HttpsURLConnection.HTTP_OK && response.isSuccessful()) {
                    dismissProgress();
                    if (response.body() != null && !response.body().equals("")) {
                        pauseTimer();
                        String testName = getIntent().getExtras().getString("mockTestName");
                        testPasswordDialog(testName, response.body());
                    }
                } else {
                    dismissProgress();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                dismissProgress();
                String messageS = t.getLocalizedMessage();
                // Only a connection failure, whose message contains "Failed to connect to", opens
                // the retry dialog. Any other failure just closes the progress dialog.
                if (messageS != null && (messageS.toLowerCase()).contains(("Failed to connect to ").trim().toLowerCase())) {
                    alertDialogActionQuestion(QuestionDisplayForMockTest.this.getApplicationContext(),QuestionDisplayForMockTest.this.container);
                }
            }
        });
    }

    /**
     * Pauses the timer and shows a non-cancellable "No connection" dialog. Its RETRY button closes
     * the dialog and calls getPassword again, so the countdown stays stopped while the dialog is
     * up.
     */
    private void alertDialogActionQuestion(Context context, View v) {
        pauseTimer();
        View layout = LayoutInflater.from(context).inflate(R.layout.alert, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.baseAlertDialog));
        builder.setView(layout);
        builder.setCancelable(false);
        AppCompatTextView title = (AppCompatTextView) layout.findViewById(R.id.title);
        title.setText("No connection");
        AppCompatTextView alertMessage = (AppCompatTextView) layout.findViewById(R.id.message);
        alertMessage.setText("Please check your internet connection!");
        Button okBut = (Button) layout.findViewById(R.id.alertOk);
        okBut.setText("RETRY");
        final AlertDialog alert = builder.create();
        Utils.buildDialog(R.style.DialogAnimationAlert, alert);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        alert.show();
        okBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                getPassword();
            }
        });
    }

    /**
     * Redraws the question area for the row under the cursor. The content is chosen by mainType (1
     * for image, 2 for text; other values keep what is shown), the inputs by questionTypeId, and
     * any saved answer is put back last. The cursor must still point at that row, because
     * resetUnselectedButtonColor reads from it.
     */
    private void resetQT(Cursor cursor) {
        if (mainType == 1) {
            addImageIntoLayout(cursor);
        } else if (mainType == 2) {
            addTextIntoLayout(cursor);
        }
        switch (questionTypeId) {

            case QuestionDisplayForMockTest.INTEGER_QUESTION:
                reset10AnswerButtons();
                break;

            case QuestionDisplayForMockTest.NUMERIC_QUESTION:
                resetNumericField();
                break;

            case QuestionDisplayForMockTest.COLUMN_MATCHING:
                resetColumnMatching();
                break;

            default:
                reset4AnswerButtons();
                break;
        }
        resetUnselectedButtonColor(cursor);
    }

    /**
     * Clears all ten buttons and the numeric field. For a solved row it then replays the stored
     * answer into both the highlight and the isXselected and optionSelected state, so setDuration
     * reports the question as solved even if the user changes nothing.
     */
    private void resetUnselectedButtonColor(Cursor cursor) {
        buttonA.setBackgroundColor(Color.parseColor("#343434"));
        buttonB.setBackgroundColor(Color.parseColor("#343434"));
        buttonC.setBackgroundColor(Color.parseColor("#343434"));
        buttonD.setBackgroundColor(Color.parseColor("#343434"));
        buttonE.setBackgroundColor(Color.parseColor("#343434"));
        buttonF.setBackgroundColor(Color.parseColor("#343434"));
        buttonG.setBackgroundColor(Color.parseColor("#343434"));
        buttonH.setBackgroundColor(Color.parseColor("#343434"));
        buttonI.setBackgroundColor(Color.parseColor("#343434"));
        buttonJ.setBackgroundColor(Color.parseColor("#343434"));
        numericAnswer.setText("");
        if (cursor.getInt(cursor.getColumnIndex("isSolved")) == 1) {
            switch (questionTypeId) {
                // A numeric answer comes back as text only. The solved state of numeric rows is
                // decided by setNumericLogic, not by the button flags.
                case QuestionDisplayForMockTest.NUMERIC_QUESTION:
                    String numericSelectionOption = cursor.getString(cursor.getColumnIndex("numericUserSelectedOption"));
                    if (numericSelectionOption != null) {
                        // Setting the text runs the newly attached watcher, so numericValue and
                        // isNumericEmpty match the restored answer. The cursor sits at the end of
                        // the text.
                        numericAnswer.setText(numericSelectionOption);
                        numericAnswer.setSelection(numericSelectionOption.length());
                    }
                    break;

                case QuestionDisplayForMockTest.INTEGER_QUESTION:
                    // userSelectedOption holds the digit plus one, with 0 for no answer. For
                    // example, a stored 8 becomes 7, which lights buttonC (digit 7) and sets
                    // optionSelected back to 8; a stored 1 becomes 0 and lights buttonF.
                    int userAnswer = cursor.getInt(cursor.getColumnIndex("userSelectedOption"));
                    if (userAnswer != 0) {
                        userAnswer -= 1;
                        switch (userAnswer) {
                            case 5:
                                buttonA.setBackgroundColor(Color.parseColor("#f27835"));
                                isAselected = 1;
                                optionSelected = 6;
                                break;
                            case 6:
                                buttonB.setBackgroundColor(Color.parseColor("#f27835"));
                                isBselected = 1;
                                optionSelected = 7;
                                break;
                            case 7:
                                buttonC.setBackgroundColor(Color.parseColor("#f27835"));
                                isCselected = 1;
                                optionSelected = 8;
                                break;
                            case 8:
                                buttonD.setBackgroundColor(Color.parseColor("#f27835"));
                                isDselected = 1;
                                optionSelected = 9;
                                break;
                            case 9:
                                buttonE.setBackgroundColor(Color.parseColor("#f27835"));
                                isEselected = 1;
                                optionSelected = 10;
                                break;
                            case 0:
                                buttonF.setBackgroundColor(Color.parseColor("#f27835"));
                                isFselected = 1;
                                optionSelected = 1;
                                break;
                            case 1:
                                buttonG.setBackgroundColor(Color.parseColor("#f27835"));
                                isGselected = 1;
                                optionSelected = 2;
                                break;
                            case 2:
                                buttonH.setBackgroundColor(Color.parseColor("#f27835"));
                                isHselected = 1;
                                optionSelected = 3;
                                break;
                            case 3:
                                buttonI.setBackgroundColor(Color.parseColor("#f27835"));
                                isIselected = 1;
                                optionSelected = 4;
                                break;
                            case 4:
                                buttonJ.setBackgroundColor(Color.parseColor("#f27835"));
                                isJselected = 1;
                                optionSelected = 5;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    // Option questions keep one 0/1 column for each of A–D and have no columns for
                    // E–J, so those buttons stay cleared.
                    int optionASelected = cursor.getInt(cursor.getColumnIndex("userGivenAnswerA"));
                    int optionBSelected = cursor.getInt(cursor.getColumnIndex("userGivenAnswerB"));
                    int optionCSelected = cursor.getInt(cursor.getColumnIndex("userGivenAnswerC"));
                    int optionDSelected = cursor.getInt(cursor.getColumnIndex("userGivenAnswerD"));
                    if (optionASelected == 1) {
                        buttonA.setBackgroundColor(Color.parseColor("#f27835"));
                        isAselected = 1;
                    }
                    if (optionBSelected == 1) {
                        buttonB.setBackgroundColor(Color.parseColor("#f27835"));
                        isBselected = 1;
                    }
                    if (optionCSelected == 1) {
                        buttonC.setBackgroundColor(Color.parseColor("#f27835"));
                        isCselected = 1;
                    }
                    if (optionDSelected == 1) {
                        buttonD.setBackgroundColor(Color.parseColor("#f27835"));
                        isDselected = 1;
                    }
                    break;
            }
        }
    }

    /**
     * Starts a new CountDownTimer that ticks once a second. It does not cancel an earlier timer;
     * restartTimer and the password flow pause the old one before calling here. The minutes shown
     * are total minutes, so 3725 s left shows as "62:05".
     */
    private void startTimer(int durationInSeconds) {
        countDownTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(Math.round(durationInSeconds)), 1000L) {
            public void onTick(long millis) {
                timeCountDown = String.format(Locale.ENGLISH, "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millis),
                        TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.
                                toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
                toolbarTimer.setText(timeCountDown);
                // Once less than two minutes are left, the blinking banner shows the auto-submit
                // countdown on every tick.
                if (TimeUnit.MILLISECONDS.toMinutes(millis) < 2L) {
                    alertMessage.setAnimation(AnimationUtils.loadAnimation(QuestionDisplayForMockTest.this, R.anim.blink));
                    Utils.showViewForTwoMints(alertLayout, alertMessage);
                    String alertTxt = "<b><font color='#FF9100'>Auto-submitting in </font><font color='#fc010a'>" + timeCountDown + " </font> <font color='#FF9100'> min </b></font>";
                    alertMessage.setText(Html.fromHtml(alertTxt));
                }
            }

            // Time is up. All inputs are locked, the current question is saved with the same steps
            // as a manual submit, the toolbar is forced to zero, and the answers are submitted
            // with the auto-submit flag.
            public void onFinish() {
                disableViewsOnAutoSubmit();
                ReturnMethodValues returnMethodValues = setDuration();
                int solvedReturnValue = returnMethodValues.getSolved();
                Double questionTime = returnMethodValues.getQuestionTime();
                // The current row supplies the time already recorded and the stored numeric value,
                // which setNumericLogic may replace with a newly typed one.
                Cursor cursorAutoSubmit = qBankDB.getCurrentMockTestQuestion(currentQuestionId);
                if (cursorAutoSubmit != null && cursorAutoSubmit.getCount() > 0) {
                    cursorAutoSubmit.moveToFirst();
                    int timeTaken = cursorAutoSubmit.getInt(cursorAutoSubmit.getColumnIndex("timeTaken"));
                    String nValue = cursorAutoSubmit.getString(cursorAutoSubmit.getColumnIndex("numericUserSelectedOption"));
                    if (questionTypeId == NUMERIC_QUESTION) {
                        ReturnMethodValues mValues = setNumericLogic(nValue);
                        solvedReturnValue = mValues.getSolved();
                        nValue = mValues.getUserSelected();
                    }
                    // Integer questions keep their answer in optionSelected, so the A–D flags are
                    // zeroed to leave the userGivenAnswer columns empty. For all other types,
                    // optionSelected is zeroed instead, so only the letter flags are stored.
                    if (questionTypeId != INTEGER_QUESTION) {
                        optionSelected = 0;
                    } else {
                        isAselected = 0;
                        isBselected = 0;
                        isCselected = 0;
                        isDselected = 0;
                    }

                    // timeTaken accumulates: the seconds measured since startTiming are added to
                    // what the row already held, and the current isMarked value is kept.
                    qBankDB.updateMockTestQuestion(currentQuestionId, solvedReturnValue, isAselected, isBselected, isCselected, isDselected, timeTaken + questionTime.intValue(),
                            optionSelected, isMarked, nValue);

                    Utils.closeResultSet(cursorAutoSubmit);
                }
                Log.d("PresentTimeOfOS", "" + Utils.getCurrentDateTime());
                // startTiming takes the value setDuration just put in finishTiming, so the same
                // interval is not charged twice if the question is saved again.
                startTiming = finishTiming;
                toolbarTimer.setText(R.string.zero_timer);

                alertMessage.setText(Html.fromHtml("<b><font color='#FF9100'>Auto-submitting in </font><font color='#fc010a'> " + "00:00" + " </font> <font color='#FF9100'> min </b></font>"));
                // The timer is cancelled explicitly because submitResult may run again later
                // through LongOperation.
                pauseTimer();
                submitResult(true);
            }
        }.start();
    }


    /**
     * Cancels the countdown without storing the time left. Any restart reads the remaining time
     * back from the toolbar text.
     */
    private void pauseTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Any broadcast with the action registered in onCreate closes the activity.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };


    /**
     * Layout for option questions. It shows the button row and hides the numeric input, the
     * invalid-type message, buttonE and the digit row. It relabels buttonA–buttonD as A–D, because
     * integer questions relabel them as digits.
     */
    private void reset4AnswerButtons() {
        ((LinearLayout) findViewById(R.id.answerButtonLayout)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.answerInputLayout)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.textlayout)).setVisibility(View.GONE);
        buttonE.setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.linearForNumber)).setVisibility(View.GONE);
        buttonA.setText("A");
        buttonB.setText("B");
        buttonC.setText("C");
        buttonD.setText("D");
    }

    /**
     * Layout for integer questions. The first-row buttons become 5–8, buttonE is shown, and the
     * digit row for 0–4 appears, giving ten digit buttons in all.
     */
    private void reset10AnswerButtons() {
        ((LinearLayout) findViewById(R.id.answerButtonLayout)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.answerInputLayout)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.textlayout)).setVisibility(View.GONE);
        buttonA.setText("5");
        buttonB.setText("6");
        buttonC.setText("7");
        buttonD.setText("8");
        buttonE.setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.linearForNumber)).setVisibility(View.VISIBLE);
    }


    /**
     * Column-matching questions cannot be answered on this screen. All inputs are hidden, an
     * "Invalid Question type" message is shown and mark-for-review is disabled; the navigation
     * methods skip re-enabling it for this type.
     */
    private void resetColumnMatching() {
        ((LinearLayout) findViewById(R.id.answerButtonLayout)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.answerInputLayout)).setVisibility(View.GONE);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.textlayout);
        TextView invalidMessage = (TextView) findViewById(R.id.invalidText);
        invalidMessage.setText("Invalid Question type");
        linearLayout.setVisibility(View.VISIBLE);
        setDisabled(markForReview);
        ((LinearLayout) findViewById(R.id.linearForNumber)).setVisibility(View.GONE);
    }

    /**
     * Shows only the numeric input and attaches a fresh watcher. Clearing the text before the swap
     * also runs the old watcher on an empty string, which resets numericValue to null and
     * isNumericEmpty to true.
     */
    private void resetNumericField() {
        ((LinearLayout) findViewById(R.id.answerButtonLayout)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.answerInputLayout)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.textlayout)).setVisibility(View.GONE);
        numericAnswer.setText("");
        numericAnswer.removeTextChangedListener(numericWatcher);
        numericAnswer.addTextChangedListener(numericWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit has one of four outcomes. A valid number is kept in numericValue; "00"
                // or "-00" is rewritten to "0"; a trailing point or a lone minus is tolerated
                // without a value; anything else is rejected with a toast and rolled back to the
                // last accepted value.
                if (s.length() != 0) {
                    isNumericEmpty = false;
                    Matcher matcher = pattern.matcher(s);
                    if (matcher.matches()) {
                        // Rewriting the text calls this watcher again with "0", which matches and
                        // is stored.
                        if (s.toString().equals("-00") || s.toString().equals("00")) {
                            numericValue = "0";
                            numericAnswer.setText(numericValue);
                            numericAnswer.setSelection(numericAnswer.length());
                        } else {
                            numericValue = s.toString();
                        }
                    } else {
                        // For example, "12." splits into "12" and "", so 12 is kept as the value
                        // while the user goes on typing. "1234567." yields no value, because its
                        // integer part is too long.
                        String value[] = s.toString().split("\\.", 2);
                        if (value.length == 2 && value[1].equals("")) {
                            numericValue = pattern.matcher(value[0]).matches() ? value[0] : null;
                        } else if (s.toString().equals("-")) {
                            numericValue = null;
                        } else {
                            showSnackToastTop(getResources().getString(R.string.answerInstruction));
                            // Putting back the previous text runs this watcher again; that text
                            // was accepted before, or is empty, so the repeat call does not loop.
                            numericAnswer.setText(numericValue);
                            numericAnswer.setSelection(numericAnswer.length());
                        }
                    }
                } else {
                    // An empty field leaves nothing to save and marks the question as empty for
                    // setNumericLogic.
                    numericValue = null;
                    isNumericEmpty = true;
                }
            }
        });
    }

    /**
     * Shows a text question, whose text is stored in the row's imageBytes column. With text
     * present, the text is shown (or the invalid-type view for column matching) and restartTimer
     * runs. With null text, the content is requested through getQuestionImage into the same
     * TextView. Either way, the new TextView replaces whatever the question area held.
     */
    private void addTextIntoLayout(Cursor cursor) {
        String textResponse = cursor.getString(cursor.getColumnIndex("imageBytes"));
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
        TextView textView = new TextView(this);
        // Screens at least 600 px wide and 900 px tall, in raw pixels, get 22 sp text; all others
        // get 16 sp.
        if ((screenWidth >= 600) && (screenHeight >= 900)) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0F);
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        }
        textView.setTextColor(Color.parseColor("#000000"));
        textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);
        textView.setTypeface(Typeface.createFromAsset(getAssets(), "bkant.ttf"));
        if (textResponse != null) {
            if (questionTypeId == COLUMN_MATCHING) {
                resetColumnMatching();
            } else {
                textView.setText(textResponse);
                findViewById(R.id.textlayout).setVisibility(View.GONE);
            }
            restartTimer();
            // restartTimer runs before isTwice is cleared, so a pending restart still happens once
            // and later calls leave the timer alone.
            isTwice = false;
        } else {
            getQuestionImage(cursor.getInt(cursor.getColumnIndex("questionId")), textView);
        }
        layout.removeAllViews();
        layout.addView(textView);
    }

    /**
     * Shows an image question. Bytes stored on the row are decoded directly. When the row has
     * none, the image is requested through getQuestionImage and the question id is kept, so a
     * double tap reads the row again for bytes.
     */
    private void addImageIntoLayout(final Cursor cursor) {
        int id = 0;
        LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
        final ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        imageView.setBackgroundColor(getResources().getColor(R.color.white));
        // Holds the row's image bytes, read once here; the double-tap handler uses them when no
        // question id was kept.
        final byte[] imageBytes = Utils.getByteImage(cursor);
        if (imageBytes != null) {
            if (questionTypeId == COLUMN_MATCHING) {
                resetColumnMatching();
            } else {
                imageView.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
                findViewById(R.id.textlayout).setVisibility(View.GONE);
            }
            // Unlike the text path, this path does not call restartTimer.
            isTwice = false;
        } else {
            id = cursor.getInt(cursor.getColumnIndex("questionId"));
            getQuestionImage(id, imageView);
        }
        final int finalId = id;
        layout.removeAllViews();
        layout.addView(imageView);
        // A double tap opens ViewQuestionDialog with the image bytes. When neither the row nor the
        // local copy has bytes, the dialog gets an empty Bundle.
        imageView.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onDoubleClick() {
                Bundle args = new Bundle();
                if (finalId != 0) {
                    Cursor cursor = qBankDB.getCurrentMockTestQuestion(finalId);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        byte[] imageBytes = Utils.getByteImage(cursor);
                        args.putByteArray("imageBytes", imageBytes);
                        Utils.closeResultSet(cursor);
                    }
                } else if (imageBytes != null && imageBytes.length > 0) {
                    args.putByteArray("imageBytes", imageBytes);
                }
                final ViewQuestionDialog viewQuestionDialog = new ViewQuestionDialog();
                viewQuestionDialog.setArguments(args);
                viewQuestionDialog.show(getSupportFragmentManager(), "QSFMT");
            }
        });
    }

    /**
     * Passes true to disableViews; retryQuestion passes false when it pauses the timer. Only when
     * isTwice is set does it cancel the countdown and start it again from the toolbar reading, so
     * "05:30" becomes 330 s.
     */
    private void restartTimer() {
        disableViews(true);
        if (toolbarTimer != null) {
            String timerText = toolbarTimer.getText().toString().trim();
            if (!timerText.isEmpty()) {
                String[] timerTimeSplit = timerText.split(":");
                int covertSecond = Integer.parseInt(timerTimeSplit[0]) * 60 + Integer.parseInt(timerTimeSplit[1]);
                if (isTwice) {
                    pauseTimer();
                    startTimer((covertSecond));
                }
            }
        }
    }

    /**
     * Binds every view and listener once. It must run before any question is shown, because
     * resetQT, setDuration and the timer all use these fields.
     */
    private void initComponent() {
        buttonA = (TextView) findViewById(R.id.A);
        buttonB = (TextView) findViewById(R.id.B);
        buttonC = (TextView) findViewById(R.id.C);
        buttonD = (TextView) findViewById(R.id.D);
        buttonE = (TextView) findViewById(R.id.E);
        buttonF = (TextView) findViewById(R.id.zero);
        buttonG = (TextView) findViewById(R.id.one);
        buttonH = (TextView) findViewById(R.id.two);
        buttonI = (TextView) findViewById(R.id.three);
        buttonJ = (TextView) findViewById(R.id.four);
        numericAnswer = (EditText) findViewById(R.id.numericAnswer);
        // qBankDB is first assigned here, before onCreate calls setQuestionsStatus, which needs
        // it.
        qBankDB = DBHelper.getInstance(this);
        container = (LinearLayout) findViewById(R.id.container);
        questionType = (TextView) findViewById(R.id.questionType);
        Utils.setArialFont(questionType, this);
        positiveMark = (TextView) findViewById(R.id.positiveMark);
        Utils.setArialFont(positiveMark, this);
        negativeMark = (TextView) findViewById(R.id.negativeMark);
        Utils.setArialFont(negativeMark, this);
        section = (TextView) findViewById(R.id.section);
        Utils.setArialFont(section, this);
        mainQuestionTypes = (TextView) findViewById(R.id.mainQuestionTypes);
        Utils.setArialFont(mainQuestionTypes, this);
        mainQuestionTypes.setAllCaps(false);
        TextView submitButton = (TextView) findViewById(R.id.testSubmit);
        // The submit control hides the keyboard and asks for confirmation instead of submitting
        // straight away.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view1) {
                Utils.sleepView(view1);
                Utils.hideKeyboard(QuestionDisplayForMockTest.this);
                submitTestDialog();
            }
        });
        toolbarTimer = (TextView) findViewById(R.id.toolbarTimer);
        Utils.setArialFont(toolbarTimer, this);
        prevButton = (Button) findViewById(R.id.prev);
        prevButton.setText(R.string.prev);
        nextButton = (Button) findViewById(R.id.next);
        nextButton.setText(R.string.next);
        markForReview = (Button) findViewById(R.id.markForReview);
        alertMessage = (TextView) findViewById(R.id.alertMessage);
        Utils.setArialFont(alertMessage, this);
        alertLayout = (LinearLayout) findViewById(R.id.alertLayout);
        upDownTextView = (TextView)findViewById(R.id.upDownTextView);
        Utils.setArialFont(upDownTextView, this);
        expandableLayout = (ExpandableRelativeLayout) findViewById(R.id.expandableLayout);
        upDownLayout = (RelativeLayout) findViewById(R.id.upDownLayout);
        // Tapping the panel header toggles the expandable panel by hand.
        upDownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleUpDowns();
            }
        });
        clear = (FloatingActionButton) findViewById(R.id.clear);
        // The clear control erases the current answer and review mark through clearAnswer.
        clear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.sleepView(v);
                clearAnswer();
            }
        });
    }

    /**
     * Manual toggle. actionHideShow first cancels any pending auto-collapse and labels the state
     * the panel is about to take.
     */
    private void handleUpDowns() {
        actionHideShow();
        expandableLayout.toggle();
    }

    /**
     * Labels the state that follows a toggle: an expanded panel gets the down icon and "show", a
     * collapsed one the up icon and "hide". The posted runnable is removed first, so a pending
     * auto-collapse cannot fire after the user has acted.
     */
    private void actionHideShow() {
        if (showHideHandler != null) {
            showHideHandler.removeCallbacks(showHideRunnable);
        }
        if (expandableLayout.isExpanded()) {
            upDownTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_down, 0, 0, 0);
            upDownTextView.setText(R.string.show);
        } else {
            upDownTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_up, 0, 0, 0);
            upDownTextView.setText(R.string.hide);
        }
    }

    /**
     * Labels the panel's current state, the reverse of actionHideShow's mapping. It is used when
     * the panel is already expanded and will not be toggled now.
     */
    private void actionHideShowHandler() {
        if (showHideHandler != null) {
            showHideHandler.removeCallbacks(showHideRunnable);
        }
        if (expandableLayout.isExpanded()) {
            upDownTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_up, 0, 0, 0);
            upDownTextView.setText(R.string.hide);
        } else {
            upDownTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_down, 0, 0, 0);
            upDownTextView.setText(R.string.show);
        }
    }

    /**
     * Runs for every question shown. A collapsed panel is expanded; an expanded one keeps its
     * state. In both cases showHideRunnable collapses it again three seconds later.
     */
    private void handleUpDownsTimer() {
        if (!expandableLayout.isExpanded()) {
            expandableLayout.expand();
            actionHideShow();
        } else {
            actionHideShowHandler();
        }
        showHideHandler.postDelayed(showHideRunnable, 3000L);
    }

    /**
     * Asks for confirmation. YES stops the timer, saves the current question with the same steps
     * as onFinish, keeping its isMarked value, and submits without the auto-submit flag. NO just
     * closes the dialog.
     */
    private void submitTestDialog() {
        AlertDialog.Builder submitDialog = new AlertDialog.Builder(this);
        // Large screens on Lollipop or newer use the framework's Material light alert theme; all
        // others use the builder's default theme.
        if ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            submitDialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        }
        submitDialog.setTitle("Submit Test");
        submitDialog.setMessage("Do you want to submit all your answers for this test?");
        submitDialog.setCancelable(false);
        submitDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                pauseTimer();
                ReturnMethodValues returnMethodValues = setDuration();
                int solvedReturnValue = returnMethodValues.getSolved();
                Double questionTime = returnMethodValues.getQuestionTime();
                Cursor cursorAutoSubmit = qBankDB.getCurrentMockTestQuestion(currentQuestionId);
                if (cursorAutoSubmit != null && cursorAutoSubmit.getCount() > 0) {
                    cursorAutoSubmit.moveToFirst();
                    int timeTaken = cursorAutoSubmit.getInt(cursorAutoSubmit.getColumnIndex("timeTaken"));
                    String nValue = cursorAutoSubmit.getString(cursorAutoSubmit.getColumnIndex("numericUserSelectedOption"));
                    if (questionTypeId == NUMERIC_QUESTION) {
                        ReturnMethodValues mValues = setNumericLogic(nValue);
                        solvedReturnValue = mValues.getSolved();
                        nValue = mValues.getUserSelected();
                    }
                    if (questionTypeId != INTEGER_QUESTION) {
                        optionSelected = 0;
                    } else {
                        isAselected = 0;
                        isBselected = 0;
                        isCselected = 0;
                        isDselected = 0;
                    }

                    qBankDB.updateMockTestQuestion(currentQuestionId, solvedReturnValue, isAselected, isBselected, isCselected, isDselected, timeTaken + questionTime.intValue(),
                            optionSelected, isMarked, nValue);

                    Utils.closeResultSet(cursorAutoSubmit);
                }
                // startTiming takes the just-measured finishTiming, as after every save.
                startTiming = finishTiming;
                submitResult(false);
            }

        });

        submitDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                dialog.dismiss();
            }
        });

        submitDialog.show();
    }


    /**
     * Copies the row's identity and labels onto the fields and the screen: type id, question id,
     * mainType, the position counter, marks, section and type name. It also rebuilds the
     * activities prefix with a fresh timestamp, so later log text names this question, and
     * restarts the panel's auto-hide.
     */
    private void setCommonData(Cursor cursor) {
        boolean isMultipleAnswer;
        questionTypeId = cursor.getInt(cursor.getColumnIndex("questionTypeId"));
        currentQuestionId = cursor.getInt(cursor.getColumnIndex("questionId"));
        mainType = cursor.getInt(cursor.getColumnIndex("type"));
        studentLoginId = Utils.getStudentLoginId(this);
        timeStamp = Utils.getCurrentDateTime();
        // Every log entry starts with this prefix; action strings append the event name after
        // "Action Performed:".
        activities = "Time: " + timeStamp + ", Student Login Id: " + studentLoginId + ", QuestionId: " + currentQuestionId + ", Action Performed: ";
        String numericOption = cursor.getString(cursor.getColumnIndex("numericUserSelectedOption"));
        // The label written here is the only thing the option handlers check to choose between
        // toggle and single-select behaviour.
        if (cursor.getInt(cursor.getColumnIndex("isMultipleAnswer")) == 1) {
            isMultipleAnswer = true;
        } else {
            isMultipleAnswer = false;
        }
        if (isMultipleAnswer) {
            questionType.setText("Multiple Answers");
        } else {
            questionType.setText("Single Answer");
        }

        TextView qCountTxt = (TextView) findViewById(R.id.qcount);
        Utils.setArialFont(qCountTxt, QuestionDisplayForMockTest.this);
        // For example, the third question of thirty reads "3 of 30"; totalQuestions comes from
        // setQuestionsStatus.
        qCountTxt.setText(String.format(Locale.ENGLISH, "%d of %d", qCount, totalQuestions));

        // Shows the positive mark as an integer and the negative mark as stored text.
        Integer optionPositiveMark = cursor.getInt(cursor.getColumnIndex("positiveMark"));
        String optionNegativeMark = cursor.getString(cursor.getColumnIndex("negativeMark"));
        String sectionName = cursor.getString(cursor.getColumnIndex("section"));
        String questionTypeName = cursor.getString(cursor.getColumnIndex("questionType"));
        positiveMark.setText(String.format("Correct +%s", optionPositiveMark));
        negativeMark.setText(String.format("Incorrect -%s", optionNegativeMark));
        section.setText(sectionName);
        mainQuestionTypes.setText(questionTypeName);
        // A stored numeric answer is written into the field here, and again by
        // resetUnselectedButtonColor for solved rows, because resetNumericField empties the field
        // in between.
        if (questionTypeId == NUMERIC_QUESTION) {
            if (numericOption != null && !numericOption.equals("")) {
                numericAnswer.setText(numericOption);
            }
        }
        handleUpDownsTimer();
    }

    /**
     * Method used to set the zooming effect on entering in new question
     */
    private void setZooming(int qid, int isSolved, int isMark) {
        Button button;
        Drawable background;
        // Index qid - 1 assumes row ids start at 1 and follow palette order. Marked and answered
        // outranks marked, which outranks answered. These "current question" drawables differ from
        // the ones changeQuestionStatus uses for questions not on screen.
        button = questionsStatusButton[qid - 1];
        Animation zoomAnimation = (AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in));
        if (isMark == 1 && isSolved == 1) {
            background = getResources().getDrawable(R.drawable.current_question_marked_answered);
            button.setBackground(background);
        } else if (isMark == 1) {
            background = getResources().getDrawable(R.drawable.current_question_marked);
            button.setBackground(background);
        } else if (isSolved == 1) {
            background = getResources().getDrawable(R.drawable.current_question_attempted);
            button.setBackground(background);
        } else {
            background = getResources().getDrawable(R.drawable.current_question_round_unattempted);
            button.setBackground(background);
        }
        button.startAnimation(zoomAnimation);
    }

    /**
     * Method used to display the question status button
     */
    private void setQuestionsStatus() {
        // Builds one palette button per question row and records totalQuestions. It must run
        // before any call to setZooming or changeQuestionStatus, which index the array it fills.
        Cursor cursor = qBankDB.getQuestionsFromMockTestQuestions();
        if (cursor != null && cursor.getCount() > 0) {
            totalQuestions = cursor.getCount();
            LinearLayout layout = (LinearLayout) findViewById(R.id.question_status);
            questionsStatusButton = new Button[cursor.getCount()];
            int screenLayout = this.getResources().getConfiguration().screenLayout;
            screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
            // Button size in pixels and text size in sp by screen-size bucket: normal 80/11, large
            // 50/14, xlarge 80/19, anything else 40/9. A screen taller than 1280 px then forces
            // size 119, and TV density forces 55; that check comes last, so it wins.
            int size = 80;
            int buttonTextSize = 9;
            switch (screenLayout) {
                case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                    buttonTextSize = 11;
                    break;
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    size = 50;
                    buttonTextSize = 14;
                    break;
                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    buttonTextSize = 19;
                    break;
                default:
                    size = 40;
                    break;
            }
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int screenHeight = metrics.heightPixels;
            if (screenHeight > 1280) {
                size = 119;
            }
            if (metrics.densityDpi == DisplayMetrics.DENSITY_TV) {
                size = 55;
            }

            int count = 0;
            while (cursor.moveToNext()) {
                Button button = new Button(this);
                button.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                button.setTextColor(Color.parseColor("#1B1B1B"));
                button.setTypeface(Typeface.createFromAsset(this.getAssets(), "arial.ttf"));
                // Labels are 1-based (Q1 to Qn), while each view id is the 0-based index;
                // getQuestion adds one back.
                int id = count + 1;
                button.setText("Q" + id);
                button.setTextSize(buttonTextSize);
                button.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) button.getLayoutParams();
                lp.setMargins(0, 0, 10, 0);
                button.setLayoutParams(lp);
                Drawable background;
                int isSolved = cursor.getInt(cursor.getColumnIndex("isSolved"));
                int isMark = cursor.getInt(cursor.getColumnIndex("isMarked"));
                // Palette colours in priority order: answered and marked, then answered, then
                // marked, else plain.
                if (isSolved == 1 && isMark == 1) {
                    background = getResources().getDrawable(R.drawable.marked_answered_question_button);
                    button.setBackground(background);
                } else if (isSolved == 1) {
                    background = getResources().getDrawable(R.drawable.attempted_question_button);
                    button.setBackground(background);
                } else if (isMark == 1) {
                    background = getResources().getDrawable(R.drawable.marked_question_button);
                    button.setBackground(background);
                } else {
                    background = getResources().getDrawable(R.drawable.round_button);
                    button.setBackground(background);
                }
                layout.addView(button);
                questionsStatusButton[count] = button;
                questionsStatusButton[count].setId(count);
                count++;
            }
            // Every button sends its own 0-based id to getQuestion, which loads that position.
            for (int i = 0; i < cursor.getCount(); i++) {
                questionsStatusButton[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utils.hideKeyboard(QuestionDisplayForMockTest.this);
                        getQuestion(view.getId());
                    }
                });
            }
            Utils.closeResultSet(cursor);
        }
    }

    /**
     * Palette jump to the question at 1-based position id. The current question is saved first
     * with isMarked stored as 0, so leaving it through the palette clears its review mark. All
     * answer state is then reset, and the target row is loaded by its position.
     */
    private void getQuestion(int id) {
        id++;
        isMarked = 0;
        Utils.hideKeyboard(QuestionDisplayForMockTest.this);

        // Logs the jump as the id of the question being left followed by the target position.
        Utils.insertLog(this, LogActivity.QUESTION_PALLETE_CLICKED.getCode(), currentQuestionId + ", " + id);
        action = action + activities + " QUESTION_PALLETE_CLICKED moved to question number: " + id;
        Log.i("pallet action--", action);
        saveActivities(action, mockTestId);
        action = "";

        Utils.setTimerTracker(timeCountDown);
        ReturnMethodValues returnMethodValues = setDuration();
        int solvedReturnValue = returnMethodValues.getSolved();
        Double questionTime = returnMethodValues.getQuestionTime();
        Cursor cursorSet = qBankDB.getCurrentMockTestQuestion(currentQuestionId);
        if (cursorSet != null && cursorSet.getCount() > 0) {
            cursorSet.moveToFirst();
            int timeTaken = cursorSet.getInt(cursorSet.getColumnIndex("timeTaken"));
            String nValue = cursorSet.getString(cursorSet.getColumnIndex("numericUserSelectedOption"));
            // As in onFinish, a numeric question's solved state and value come from
            // setNumericLogic rather than from the button flags.
            if (questionTypeId == NUMERIC_QUESTION) {
                ReturnMethodValues mValues = setNumericLogic(nValue);
                solvedReturnValue = mValues.getSolved();
                nValue = mValues.getUserSelected();
            }
            if (questionTypeId != INTEGER_QUESTION) {
                optionSelected = 0;
            } else {
                isAselected = 0;
                isBselected = 0;
                isCselected = 0;
                isDselected = 0;
            }
            // The palette button of the question being left is repainted before the write, with
            // mark 0.
            changeQuestionStatus(cursorSet.getInt(cursorSet.getColumnIndex("id")), solvedReturnValue, isMarked);
            Utils.closeResultSet(cursorSet);
            qBankDB.updateMockTestQuestion(currentQuestionId, solvedReturnValue, isAselected, isBselected, isCselected, isDselected, timeTaken + questionTime.intValue(),
                    optionSelected, 0, nValue);
            // Answer flags are cleared only after the write, because updateMockTestQuestion is
            // given their current values.
            isAselected = 0;
            isBselected = 0;
            isCselected = 0;
            isDselected = 0;
            isEselected = 0;
            isFselected = 0;
            isGselected = 0;
            isHselected = 0;
            isIselected = 0;
            isJselected = 0;
            optionSelected = 0;
        }
        setEnabled(prevButton);
        Cursor cursor = qBankDB.getMockTestQuestion(id);
        if (cursor != null && cursor.moveToFirst()) {
            qCount = id;
            setCommonData(cursor);
            setZooming(cursor.getInt(cursor.getColumnIndex("id")), cursor.getInt(cursor.getColumnIndex("isSolved")), cursor.getInt(cursor.getColumnIndex("isMarked")));
            resetQT(cursor);
            // startTiming takes the finishTiming that setDuration measured above, so timing of the
            // new question starts now.
            startTiming = finishTiming;
            Utils.closeResultSet(cursor);
        }
        setEnabled(clear);
        // Next, mark-for-review and previous are re-derived from whether rows exist after and
        // before the new question.
        Cursor cursorNext = qBankDB.getNextMockTestQuestion(currentQuestionId);
        if (cursorNext != null && cursorNext.getCount() > 0) {
            setEnabled(nextButton);
            markForReview.setText(getResources().getString(R.string.markForReview));
            if (questionTypeId != COLUMN_MATCHING) {
                setEnabledWithFlag(markForReview, 1);
            }
        } else {
            setDisabled(nextButton);
            // On the last question with the timer at zero, mark-for-review is disabled; with time
            // left, it only gets its last-question label.
            if (toolbarTimer.getText().toString().trim().equals(getResources().getString(R.string.zero_timer).trim())) {
                setDisabled(markForReview);
            } else {
                markForReview.setText(getResources().getString(R.string.markForReviewLast));
            }
        }
        Utils.closeResultSet(cursorNext);
        Cursor cursorPrev = qBankDB.getPreviousMockTestQuestion(currentQuestionId);
        if (cursorPrev != null && cursorPrev.getCount() > 0) {
            setEnabled(prevButton);
        } else {
            setDisabled(prevButton);
        }
        Utils.closeResultSet(cursorPrev);
    }

    /**
     * This method is used to disabled the all views while auto submit
     *
     */
    private void disableViewsOnAutoSubmit() {
        // Hides the countdown banner and locks navigation, the panel toggle, every answer input
        // and every palette button. It is called from onFinish and from every submitResult call.
        alertLayout.setVisibility(View.GONE);
        setLongDisabled(prevButton);
        setLongDisabled(nextButton);
        setLongDisabled(markForReview);
        setLongDisabled(upDownLayout);
        setLongDisabled(buttonA);
        setLongDisabled(buttonB);
        setLongDisabled(buttonC);
        setLongDisabled(buttonD);
        setLongDisabled(buttonE);
        setLongDisabled(buttonF);
        setLongDisabled(buttonG);
        setLongDisabled(buttonH);
        setLongDisabled(buttonI);
        setLongDisabled(buttonJ);
        setLongDisabled(clear);
        setLongDisabled(numericAnswer);
        for (int i = 0; i < totalQuestions; i++) {
            setLongDisabled(questionsStatusButton[i]);
        }
    }

    /**
     * This method is used to disabled the views
     *
     */
    private void disableViews(boolean disabledFlag) {
        // Unlike disableViewsOnAutoSubmit, it leaves navigation, the panel toggle and the palette
        // untouched.
        setDisabledFlag(markForReview, disabledFlag);
        setDisabledFlag(buttonA, disabledFlag);
        setDisabledFlag(buttonB, disabledFlag);
        setDisabledFlag(buttonC, disabledFlag);
        setDisabledFlag(buttonD, disabledFlag);
        setDisabledFlag(buttonE, disabledFlag);
        setDisabledFlag(buttonF, disabledFlag);
        setDisabledFlag(buttonG, disabledFlag);
        setDisabledFlag(buttonH, disabledFlag);
        setDisabledFlag(buttonI, disabledFlag);
        setDisabledFlag(buttonJ, disabledFlag);
        setDisabledFlag(clear, disabledFlag);
        setDisabledFlag(numericAnswer, disabledFlag);
    }

    /**
     * Runs in three stages. It marks the submit as pending in IS_SUBMIT and locks the screen. It
     * then checks for a network path, starting LongOperation when the test names a Wi-Fi network
     * that is not connected. Otherwise it scores every question on the device and posts the
     * result.
     */
    public void submitResult(boolean isAutoSubmit) {
        // The progress dialog is skipped when the activity is already finishing.
        if(!isFinishing())
            showProgress(this, "Submitting Test");
        // IS_SUBMIT stays "true" until the server accepts the submission or the session is sent to
        // login; onCreate reads it and submits again at once.
        Utils.savePreferenceData(this, "IS_SUBMIT", "true");
        toolbarTimer.setText(R.string.zero_timer);
        disableViewsOnAutoSubmit();
        // Both branches log the submit type, flush the collected action text and clear it before
        // the network step.
        if (isAutoSubmit) {
            Utils.insertLog(this, LogActivity.AUTO_SUBMIT_TEST.getCode(), currentQuestionId + "");
            action = action + activities + " AUTO_SUBMIT_TEST ";
            saveActivities(action, mockTestId);
            Log.i("auto submit", action);
            action = "";
        } else {
            Utils.insertLog(this, LogActivity.SUBMIT_TEST.getCode(), currentQuestionId + "");
            action = action + activities + " SUBMIT_TEST ";
            saveActivities(action, mockTestId);
            Log.i("auto submit", action);
            action = "";
        }
        Utils.setTimerTracker(timeCountDown);
        String wifiName = null;
        boolean isSubmit = false;
        // wifiName stays null when the test row has none, and then the Wi-Fi connection path below
        // is skipped entirely.
        Cursor wifiCursor = qBankDB.getDataForMockTestId(testId);
        if (wifiCursor != null && wifiCursor.getCount() > 0) {
            wifiCursor.moveToFirst();
            wifiName = wifiCursor.getString(wifiCursor.getColumnIndex("wifiName"));
            Utils.closeResultSet(wifiCursor);
        }

        WifiManager wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        // isSubmit becomes true only when Wi-Fi is on and its NetworkInfo reports connected. When
        // Wi-Fi is off it is switched on here, and the test below still treats the network as
        // missing.
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            ConnectivityManager connManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkinfo = null;
            if (connManager != null) {
                networkinfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            }
            if (networkinfo != null && networkinfo.isConnected()) {
                isSubmit = true;
            }
        } else {
            if (wifiManager != null) {
                wifiManager.setWifiEnabled(true);
            }
        }
        // A test tied to a Wi-Fi network does not post until Wi-Fi is connected. On the first
        // attempt the stored credentials are read, with the last row winning if there are several,
        // and handed to LongOperation. On the second attempt cnt is reset and the user is asked to
        // submit again.
        if (wifiName != null && !isSubmit) {
            if (cnt == 0) {
                String wifiPassword = null;
                this.qBankDB = DBHelper.getInstance(this);
                Cursor cursor = qBankDB.getDataForWifi();
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        wifiName = cursor.getString(cursor.getColumnIndex("wifiName"));
                        wifiPassword = cursor.getString(cursor.getColumnIndex("wifiPassword"));
                    }
                    Utils.closeResultSet(cursor);
                }
                new LongOperation(wifiPassword, wifiName).execute("");
            } else {
                cnt = 0;
                Toast.makeText(QuestionDisplayForMockTest.this, "Unable connect to internet please check your connection and submit the test", Toast.LENGTH_SHORT).show();
                dismissProgress();
            }
        } else {
            // Scores every row on the device into QuestionResult objects, using the status codes
            // in the legend below; the server's response later supplies the totals shown to the
            // user.
            final String jAuth = Utils.getJAuth(QuestionDisplayForMockTest.this);
            String contentType = Utils.getContentType(3);
            Set<QuestionResult> questionResultSet = new HashSet<>();
            int tId = 0;
            Cursor finalCursor = qBankDB.getQuestionsFromMockTestQuestions();
            while (finalCursor.moveToNext()) {
                int qId = finalCursor.getInt(finalCursor.getColumnIndex("questionId"));
                tId = finalCursor.getInt(finalCursor.getColumnIndex("testId"));
                Integer timeTaken = finalCursor.getInt(finalCursor.getColumnIndex("timeTaken"));
                int op1S = finalCursor.getInt(finalCursor.getColumnIndex("userGivenAnswerA"));
                int op2S = finalCursor.getInt(finalCursor.getColumnIndex("userGivenAnswerB"));
                int op3S = finalCursor.getInt(finalCursor.getColumnIndex("userGivenAnswerC"));
                int op4S = finalCursor.getInt(finalCursor.getColumnIndex("userGivenAnswerD"));
                int optA = finalCursor.getInt(finalCursor.getColumnIndex("answerA"));
                int optB = finalCursor.getInt(finalCursor.getColumnIndex("answerB"));
                int optC = finalCursor.getInt(finalCursor.getColumnIndex("answerC"));
                int optD = finalCursor.getInt(finalCursor.getColumnIndex("answerD"));
                int isPartial = finalCursor.getInt(finalCursor.getColumnIndex("is_partial"));
                int partialCriteria = finalCursor.getInt(finalCursor.getColumnIndex("partialRule"));
                int questionTypeId = finalCursor.getInt(finalCursor.getColumnIndex("questionTypeId"));
                // mockTestId ends up as the testId of the last row scored.
                mockTestId = tId;
                int userSelectedOption = 0;
                // 1 correct, 0 incorrect, 2 not attempted, 3 partially correct
                int qAttemptedOrNot = 0;
                int isSolved = finalCursor.getInt(finalCursor.getColumnIndex("isSolved"));
                switch (questionTypeId) {

                    case QuestionDisplayForMockTest.INTEGER_QUESTION:
                        Integer optE = finalCursor.getInt(finalCursor.getColumnIndex("answerE"));
                        Integer optF = finalCursor.getInt(finalCursor.getColumnIndex("answerF"));
                        Integer optG = finalCursor.getInt(finalCursor.getColumnIndex("answerG"));
                        Integer optH = finalCursor.getInt(finalCursor.getColumnIndex("answerH"));
                        Integer optI = finalCursor.getInt(finalCursor.getColumnIndex("answerI"));
                        Integer optJ = finalCursor.getInt(finalCursor.getColumnIndex("answerJ"));
                        userSelectedOption = finalCursor.getInt(finalCursor.getColumnIndex("userSelectedOption"));
                        String selectedDigit = null;
                        // The digit is compared with the answer flag of the same index, digit 0
                        // with answerA through digit 9 with answerJ. For example, a stored 4 gives
                        // digit 3, which is correct only if answerD is 1. An unsolved row is code
                        // 2; a solved row with a stored 0 keeps code 0 and a null digit.
                        if (isSolved == 1) {
                            if (userSelectedOption != 0) {
                                userSelectedOption -= 1;
                                selectedDigit = String.valueOf(userSelectedOption);
                                switch (userSelectedOption) {
                                    case 0:
                                        if (optA == 1) {
                                            qAttemptedOrNot = 1;
                                        } else {
                                            qAttemptedOrNot = 0;
                                        }
                                        break;
                                    case 1:
                                        if (optB == 1) {
                                            qAttemptedOrNot = 1;
                                        } else {
                                            qAttemptedOrNot = 0;
                                        }
                                        break;
                                    case 2:
                                        if (optC == 1) {
                                            qAttemptedOrNot = 1;
                                        } else {
                                            qAttemptedOrNot = 0;
                                        }
                                        break;
                                    case 3:
                                        if (optD == 1) {
                                            qAttemptedOrNot = 1;
                                        } else {
                                            qAttemptedOrNot = 0;
                                        }
                                        break;
                                    case 4:
                                        if (optE == 1) {
                                            qAttemptedOrNot = 1;
                                        } else {
                                            qAttemptedOrNot = 0;
                                        }
                                        break;
                                    case 5:
                                        if (optF == 1) {
                                            qAttemptedOrNot = 1;
                                        } else {
                                            qAttemptedOrNot = 0;
                                        }
                                        break;
                                    case 6:
                                        if (optG == 1) {
                                            qAttemptedOrNot = 1;
                                        } else {
                                            qAttemptedOrNot = 0;
                                        }
                                        break;
                                    case 7:
                                        if (optH == 1) {
                                            qAttemptedOrNot = 1;
                                        } else {
                                            qAttemptedOrNot = 0;
                                        }
                                        break;
                                    case 8:
                                        if (optI == 1) {
                                            qAttemptedOrNot = 1;
                                        } else {
                                            qAttemptedOrNot = 0;
                                        }
                                        break;
                                    case 9:
                                        if (optJ == 1) {
                                            qAttemptedOrNot = 1;
                                        } else {
                                            qAttemptedOrNot = 0;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else {
                            qAttemptedOrNot = 2;
                        }
                        // Integer results send four false flags; the chosen digit travels as the
                        // text field.
                        questionResultSet.add(new QuestionResult(qId, new boolean[]{false, false, false, false}, timeTaken, qAttemptedOrNot, selectedDigit));
                        break;

                    case QuestionDisplayForMockTest.NUMERIC_QUESTION:
                        boolean[] answerResponse = new boolean[]{true};
                        String correctNumericAnswer = finalCursor.getString(finalCursor.getColumnIndex("numericAnswer"));
                        String userNumericAnswer = finalCursor.getString(finalCursor.getColumnIndex("numericUserSelectedOption"));
                        float multiNumericFloat = 0;
                        float singleCorrectNumericAnswer;
                        float singleUserNumericAnswer;
                        float difference;
                        // A range example: correct "3.5,2.5" and user "3" give bounds 2.5 to 3.5,
                        // so code 1. A single-value example: correct "10", a tolerance of 0.5 from
                        // numericAnswerDifference and user "10.4" differ by 0.4, so code 1, while
                        // "10.6" gives 0.
                        if (correctNumericAnswer != null && correctNumericAnswer.contains(",") && isSolved == 1) {
                            String numericSplit[] = correctNumericAnswer.split(",");
                            if (numericSplit.length == 2 && userNumericAnswer != null) {
                                float answerOne = Float.parseFloat(numericSplit[0]);
                                float answerTwo = Float.parseFloat(numericSplit[1]);
                                float userFloat = Float.parseFloat(userNumericAnswer.trim());
                                float lowerBound = Math.min(answerOne, answerTwo);
                                float upperBound = Math.max(answerOne, answerTwo);
                                boolean numericBoolean = (lowerBound <= userFloat && upperBound >= userFloat);
                                if (numericBoolean) {
                                    multiNumericFloat = 1;
                                } else {
                                    multiNumericFloat = 0;
                                }
                            } else {
                                // A comma answer that does not split into exactly two parts, or
                                // that has no user value, is sent as not attempted (2).
                                multiNumericFloat = 2;
                            }
                        } else {
                            float singleNumericAnswerDiff = finalCursor.getFloat(finalCursor.getColumnIndex("numericAnswerDifference"));
                            // An unsolved row, or one without a correct answer, is sent as not
                            // attempted (2).
                            if (correctNumericAnswer == null || isSolved != 1) {
                                singleCorrectNumericAnswer = 0;
                                singleUserNumericAnswer = 0;
                                difference = 0;
                                multiNumericFloat = 2;
                            } else {
                                singleCorrectNumericAnswer = Float.parseFloat(correctNumericAnswer.trim());
                                singleUserNumericAnswer = Float.parseFloat(userNumericAnswer.trim());
                                difference = Math.abs(singleCorrectNumericAnswer - singleUserNumericAnswer);
                                if (difference <= singleNumericAnswerDiff) {
                                    multiNumericFloat = 1;
                                } else {
                                    multiNumericFloat = 0;
                                }
                            }
                        }
                        // answerResponse is always {true} for numeric results; the float code is
                        // cast to int and the user's text goes along unchanged.
                        questionResultSet.add(new QuestionResult(qId, answerResponse, timeTaken, (int) multiNumericFloat, userNumericAnswer));
                        break;

                    // Option based questions
                    default:
                        // An exact match of all four answer flags gives 1. A wrong answer on a
                        // solved row may be raised to partial (3) when the row allows partial
                        // marking.
                        if (isSolved == 1) {
                            if (optA == op1S && optB == op2S && optC == op3S && optD == op4S) {
                                qAttemptedOrNot = 1;
                            } else {
                                qAttemptedOrNot = 0;
                            }
                            if (isPartial == 1 && qAttemptedOrNot == 0) {
                                StringBuffer userOptions = answerSet(op1S, op2S, op3S, op4S);
                                StringBuffer correctOptions = answerSet(optA, optB, optC, optD);
                                int partialCount = 0;
                                boolean partialResponse;
                                boolean userPartialResponse = false;
                                String[] splitPartial = userOptions.toString().split(",");
                                // Rule 1 needs at least half as many picks as there are correct
                                // options, and every pick must be correct. For example, with
                                // correct "A,C" and user "A", 1*100/2 = 50 and A is listed, so the
                                // code is 3; user "A,B" fails because B is not listed.
                                switch (partialCriteria) {
                                    case 1:
                                        float fiftyPercentPartial;
                                        int splitPartialCount = splitPartial.length;
                                        int originalAnswerCount = correctOptions.toString().split(",").length;
                                        // The division is integer division done before the float
                                        // assignment, so 1*100/3 gives 33.
                                        fiftyPercentPartial = (splitPartialCount * 100) / originalAnswerCount;
                                        if (fiftyPercentPartial >= 50) {
                                            for (String partialAnswer : splitPartial) {
                                                partialResponse = correctOptions.toString().contains(partialAnswer);
                                                if (partialResponse) {
                                                    partialCount++;
                                                }
                                            }
                                            if (splitPartial.length == partialCount) {
                                                userPartialResponse = true;
                                            } else {
                                                userPartialResponse = false;
                                            }
                                        }
                                        break;

                                    // Rule 2 only needs every pick to appear among the correct
                                    // options, however many there are.
                                    case 2:
                                        for (String partialAnswer : splitPartial) {
                                            partialResponse = correctOptions.toString().contains(partialAnswer);
                                            if (partialResponse) {
                                                partialCount++;
                                            }
                                        }
                                        if (splitPartial.length == partialCount) {
                                            userPartialResponse = true;
                                        } else {
                                            userPartialResponse = false;
                                        }
                                        break;

                                    // Any other rule number marks every wrong answer on a solved
                                    // row as partial.
                                    default:
                                        userPartialResponse = true;
                                        break;
                                }
                                if (userPartialResponse) {
                                    qAttemptedOrNot = 3;
                                }
                            }
                        } else {
                            qAttemptedOrNot = 2;
                        }
                        // Builds the display string of chosen letters, for example "A,C". The
                        // letters come out in HashMap iteration order, and a row with no letters
                        // chosen sends null.
                        StringBuilder selectedOption = new StringBuilder();
                        boolean[] isMultipleQuestionAnswered = {(op1S == 1), (op2S == 1), (op3S == 1), (op4S == 1)};
                        Map<String, Integer> answerMap = new HashMap<>();
                        answerMap.put("A", op1S);
                        answerMap.put("B", op2S);
                        answerMap.put("C", op3S);
                        answerMap.put("D", op4S);
                        Set<String> optionLetters = answerMap.keySet();
                        for (String option : optionLetters) {
                            int isChecked = answerMap.get(option);
                            if (isChecked == 1) {
                                selectedOption.append(option).append(",");
                            }
                        }
                        String optionSelectedDisplay = null;
                        if (selectedOption.length() > 0 && selectedOption.substring(selectedOption.length() - 1, selectedOption.length()).equals(",")) {
                            optionSelectedDisplay = selectedOption.substring(0, selectedOption.length() - 1);
                        }
                        questionResultSet.add(new QuestionResult(qId, isMultipleQuestionAnswered, timeTaken, qAttemptedOrNot, optionSelectedDisplay));
                        break;
                }
            }
            final String up_wifiName = wifiName;
            Utils.closeResultSet(finalCursor);
            // The request carries the testId of the last row read together with the whole result
            // set.
            TestResultRequest testResultRequest = new TestResultRequest(tId, questionResultSet);
            // Log rows become one JSON object keyed by their currentTime, each value an array of
            // [action code, attribute]. Under JSONObject.put, a later row with the same time
            // replaces the earlier one.
            final JSONObject logJson = new JSONObject();
            Cursor mCursor = qBankDB.getLogData();
            if (mCursor != null && mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    List<String> logEntry = new ArrayList<>();
                    logEntry.add(Integer.toString(mCursor.getInt(mCursor.getColumnIndex("actions"))));
                    logEntry.add(mCursor.getString(mCursor.getColumnIndex("attribute")));
                    try {
                        logJson.put(mCursor.getString(mCursor.getColumnIndex("currentTime")), new JSONArray(logEntry));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
                Utils.closeResultSet(mCursor);
            }
            try {
                // The log JSON is encoded as UTF-8, gzipped and attached as bytes. Any exception
                // from here through enqueue only closes the progress dialog.
                final byte[] logByte = compress(logJson.toString().getBytes("UTF-8"));
                testResultRequest.setLogActivity(logByte);
                testResultRequest.setLogActive(true);
                if (isAutoSubmit) {
                    testResultRequest.setAutoSubmit(true);
                }
                final Gson gson = new Gson();
                final String jsonString = gson.toJson(testResultRequest);
                Integer studentId = Utils.getStudentId(QuestionDisplayForMockTest.this);
                Log.d("jsonString :", jsonString);
                final RetrofitServices retrofitServices = RetrofitBuilder.getClient(StaticConstants.TIME_OUT_NORMAL, true).create(RetrofitServices.class);
                // The body is the Gson JSON of TestResultRequest, sent with the auth token, the
                // content type and the student id as text.
                Call<SubmitMockTestResponse> call = retrofitServices.submitMockTest(jAuth, contentType, jsonString, Integer.toString(studentId));
                call.enqueue(new Callback<SubmitMockTestResponse>() {
                    @Override
                    public void onResponse(Call<SubmitMockTestResponse> call, Response<SubmitMockTestResponse> response) {
                        // On 200, the log table and IS_SUBMIT are cleared before the result is
                        // stored, so a restart does not submit again.
                        if (response.code() == HttpsURLConnection.HTTP_OK && response.isSuccessful()) {
                            if (qBankDB == null) {
                                qBankDB = DBHelper.getInstance(QuestionDisplayForMockTest.this);
                            }
                            SubmitMockTestResponse submitMockTestResponse = response.body();
                            qBankDB.deleteRecordFromLog();
                            Utils.clearPreferenceDataOne(QuestionDisplayForMockTest.this, "IS_SUBMIT");
                            Cursor mockTestCursor = qBankDB.getDataForMockTestId(mockTestId);
                            if (submitMockTestResponse != null && mockTestCursor != null && mockTestCursor.getCount() > 0) {
                                boolean resultShowHide = false;
                                MockTestVo mockTestVo = new MockTestVo();
                                if (mockTestCursor.moveToFirst()) {
                                    resultShowHide = submitMockTestResponse.isResultShowHide();
                                    mockTestVo.setId(submitMockTestResponse.getTestId());
                                    mockTestVo.setName(mockTestCursor.getString(mockTestCursor.getColumnIndex("mockTestName")));
                                    mockTestVo.setDurationInMinutes(mockTestCursor.getLong(mockTestCursor.getColumnIndex("testDuration")));
                                    mockTestVo.setStrExamDate(mockTestCursor.getString(mockTestCursor.getColumnIndex("examDate")));
                                    mockTestVo.setNumberOfQuestions(submitMockTestResponse.getTotalQuestions());
                                    mockTestVo.setAttemptedQuestions(submitMockTestResponse.getTotalQuestions() - submitMockTestResponse.getUnAttemptedQuestions());
                                    mockTestVo.setScore(submitMockTestResponse.getScore());
                                    mockTestVo.setOutOfScore(submitMockTestResponse.getOutOfScore());
                                    mockTestVo.setCorrectAnswer(Double.valueOf(submitMockTestResponse.getCorrectAnswers()).intValue());
                                    // For example, 30 questions with 5 unattempted, 18 correct and
                                    // 2 partial give 25 attempted and 30 - 5 - 18 - 2 = 5
                                    // incorrect. The correct count is truncated to an int through
                                    // Double.
                                    mockTestVo.setInCorrectAnswer(submitMockTestResponse.getTotalQuestions()-submitMockTestResponse.getUnAttemptedQuestions()-(Double.valueOf(submitMockTestResponse.getCorrectAnswers()).intValue())-submitMockTestResponse.getPartialCorrect());
                                    mockTestVo.setBonus(submitMockTestResponse.getBonus());
                                    mockTestVo.setTestType(1);
                                    mockTestVo.setPartialAnswer(submitMockTestResponse.getPartialCorrect());
                                    mockTestVo.setResultShowHide(submitMockTestResponse.isResultShowHide());
                                    // When the server hides results, nothing is stored on the
                                    // device. Otherwise the previous result is deleted and this
                                    // one is inserted into both result tables for the current
                                    // student.
                                    if (!resultShowHide) {
                                        qBankDB.deleteRecordFromTestResult();
                                        qBankDB.insertIntoTestResult(mockTestVo);
                                        int studentId = Utils.getStudentId(QuestionDisplayForMockTest.this);
                                        qBankDB.insertIntoTest(mockTestVo,studentId);
                                    }
                                }
                                Utils.closeResultSet(mockTestCursor);
                                // The rows are regrouped in TreeMaps so that
                                // insertQuestionsInResult receives the questions sorted by section
                                // name, then type id, then grouping key, each tagged with type 3.
                                Cursor finalQuestionCursor = qBankDB.getQuestionsFromMockTestQuestions();
                                if (finalQuestionCursor != null && finalQuestionCursor.getCount() > 0) {
                                    // section -> question type -> answer kind or group id -> questions
                                    Map<String, Map<Integer, Map<Object, Set<QuestionMobileVo>>>> finalSectionWiseMap = new TreeMap<>();
                                    while (finalQuestionCursor.moveToNext()) {
                                        QuestionMobileVo questionMobileVo = new QuestionMobileVo();
                                        String sectionName = finalQuestionCursor.getString(finalQuestionCursor.getColumnIndex("section"));
                                        int qId = finalQuestionCursor.getInt(finalQuestionCursor.getColumnIndex("questionId"));
                                        int questionTypeId = finalQuestionCursor.getInt(finalQuestionCursor.getColumnIndex("questionTypeId"));
                                        int gId = finalQuestionCursor.getInt(finalQuestionCursor.getColumnIndex("group_id"));
                                        boolean isMultipleAnswer;
                                        if (finalQuestionCursor.getInt(finalQuestionCursor.getColumnIndex("isMultipleAnswer")) == 1) {
                                            isMultipleAnswer = true;
                                        } else {
                                            isMultipleAnswer = false;
                                        }
                                        questionMobileVo.setSection(sectionName);
                                        questionMobileVo.setId(qId);
                                        questionMobileVo.setQuestionTypeId(questionTypeId);
                                        questionMobileVo.setGroupId(gId);
                                        questionMobileVo.setMultipleAnswer(isMultipleAnswer);
                                        questionMobileVo.setType(3);
                                        if (finalSectionWiseMap.containsKey(sectionName)) {
                                            if (finalSectionWiseMap.get(sectionName).containsKey(questionTypeId)) {
                                                Map<Object, Set<QuestionMobileVo>> qTypeWiseMap = finalSectionWiseMap.get(sectionName).get(questionTypeId);
                                                // Type 2 questions are grouped by group_id; every
                                                // other type is grouped under
                                                // Constants.MULTIPLE_ANSWER or SINGLE_ANSWER.
                                                if (questionTypeId != 2) {
                                                    // TreeSet orders questions by QuestionMobileVo's own
                                                    // comparison and keeps only one of any two it
                                                    // compares as equal.
                                                    Set<QuestionMobileVo> questionVoSet = new TreeSet<>();
                                                    if (isMultipleAnswer) {
                                                        if (qTypeWiseMap.containsKey(Constants.MULTIPLE_ANSWER)) {
                                                            qTypeWiseMap.get(Constants.MULTIPLE_ANSWER).add(questionMobileVo);
                                                        } else {
                                                            questionVoSet.add(questionMobileVo);
                                                            qTypeWiseMap.put(Constants.MULTIPLE_ANSWER, questionVoSet);
                                                        }
                                                    } else {
                                                        if (qTypeWiseMap.containsKey(Constants.SINGLE_ANSWER)) {
                                                            qTypeWiseMap.get(Constants.SINGLE_ANSWER).add(questionMobileVo);
                                                        } else {
                                                            questionVoSet.add(questionMobileVo);
                                                            qTypeWiseMap.put(Constants.SINGLE_ANSWER, questionVoSet);
                                                        }
                                                    }
                                                } else {
                                                    if (qTypeWiseMap.containsKey(gId)) {
                                                        qTypeWiseMap.get(gId).add(questionMobileVo);
                                                    } else {
                                                        Set<QuestionMobileVo> questionGroupSet = new TreeSet<>();
                                                        questionGroupSet.add(questionMobileVo);
                                                        qTypeWiseMap.put(gId, questionGroupSet);
                                                    }
                                                }
                                            } else {
                                                // First question of this type in a section already
                                                // present: a new inner map is created holding a
                                                // one-element set.
                                                Map<Object, Set<QuestionMobileVo>> questionTypeMap = new TreeMap<>();
                                                Map<Integer, Map<Object, Set<QuestionMobileVo>>> questionTypeNameMap = finalSectionWiseMap.get(sectionName);
                                                Set<QuestionMobileVo> questionGroupSet = new TreeSet<>();
                                                if (questionTypeId != 2) {
                                                    questionGroupSet.add(questionMobileVo);
                                                    if (isMultipleAnswer) {
                                                        questionTypeMap.put(Constants.MULTIPLE_ANSWER, questionGroupSet);
                                                    } else {
                                                        questionTypeMap.put(Constants.SINGLE_ANSWER, questionGroupSet);
                                                    }
                                                    questionTypeNameMap.put(questionTypeId, questionTypeMap);
                                                } else {
                                                    questionGroupSet.add(questionMobileVo);
                                                    questionTypeMap.put(gId, questionGroupSet);
                                                    questionTypeNameMap.put(questionTypeId, questionTypeMap);
                                                }
                                            }
                                        } else {
                                            // First question of a new section: all three map
                                            // levels are created at once.
                                            Map<Integer, Map<Object, Set<QuestionMobileVo>>> questionNameTypeMap = new TreeMap<>();
                                            Map<Object, Set<QuestionMobileVo>> questionTypeMap = new TreeMap<>();
                                            Set<QuestionMobileVo> questionGroupSet = new TreeSet<>();
                                            if (questionTypeId != 2) {
                                                questionGroupSet.add(questionMobileVo);
                                                if (isMultipleAnswer) {
                                                    questionTypeMap.put(Constants.MULTIPLE_ANSWER, questionGroupSet);
                                                } else {
                                                    questionTypeMap.put(Constants.SINGLE_ANSWER, questionGroupSet);
                                                }
                                                questionNameTypeMap.put(questionTypeId, questionTypeMap);
                                                finalSectionWiseMap.put(sectionName, questionNameTypeMap);
                                            } else {
                                                questionGroupSet.add(questionMobileVo);
                                                questionTypeMap.put(gId, questionGroupSet);
                                                questionNameTypeMap.put(questionTypeId, questionTypeMap);
                                                finalSectionWiseMap.put(sectionName, questionNameTypeMap);
                                            }
                                        }
                                    }
                                    // Walks the TreeMaps in key order into a LinkedHashSet, which
                                    // keeps that order for insertQuestionsInResult; both branches
                                    // of the type-2 test collect the same way.
                                    if (!finalSectionWiseMap.isEmpty()) {
                                        Set<QuestionMobileVo> finalQuestionVoSet = new LinkedHashSet<>();
                                        Set<String> sectionNames = finalSectionWiseMap.keySet();
                                        for (String sectionName : sectionNames) {
                                            if (finalSectionWiseMap.get(sectionName) != null) {
                                                Set<Integer> questionTypeIds = finalSectionWiseMap.get(sectionName).keySet();
                                                for (int qTypeId : questionTypeIds) {
                                                    Map<Object, Set<QuestionMobileVo>> finalQuestionDataMap = finalSectionWiseMap.get(sectionName).get(qTypeId);
                                                    if (qTypeId != 2) {
                                                        if (finalQuestionDataMap != null && !finalQuestionDataMap.isEmpty()) {
                                                            for (Map.Entry<Object, Set<QuestionMobileVo>> entry : finalQuestionDataMap.entrySet()) {
                                                                finalQuestionVoSet.addAll(entry.getValue());
                                                            }
                                                        }
                                                    } else {
                                                        if (finalQuestionDataMap != null && !finalQuestionDataMap.isEmpty()) {
                                                            for (Map.Entry<Object, Set<QuestionMobileVo>> entry : finalQuestionDataMap.entrySet()) {
                                                                finalQuestionVoSet.addAll(entry.getValue());
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        qBankDB.insertQuestionsInResult(finalQuestionVoSet);
                                        Utils.closeResultSet(finalQuestionCursor);
                                    }
                                }

                                // With a test network configured, Wi-Fi is left off after the
                                // submit. The current network entry is removed first when its
                                // SSID, with quotes stripped, equals the test network or the one
                                // LongOperation joined.
                                if (up_wifiName != null) {
                                    WifiManager wifiManager = (WifiManager) getApplicationContext()
                                            .getSystemService(Context.WIFI_SERVICE);
                                    if (wifiManager != null) {
                                        int networkId = wifiManager.getConnectionInfo().getNetworkId();
                                        String connectedSSID = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
                                        if (up_wifiName.equals(connectedSSID) || connectedSSID.equals(joinedWifiName))
                                            wifiManager.removeNetwork(networkId);
                                        wifiManager.setWifiEnabled(false);
                                    }
                                }
                                // When resultShowHide is false, TestResult opens. When it is true,
                                // a notice is shown and the test list opens; this activity
                                // finishes in both cases.
                                if (!resultShowHide) {
                                    Intent testResultIntent = new Intent(QuestionDisplayForMockTest.this, TestResult.class);
                                    startActivity(testResultIntent);
                                    finish();
                                } else {
                                    Toast.makeText(getApplicationContext(), "Test submitted successfully,Result will be available after the end date of exam.", Toast.LENGTH_LONG).show();
                                    Intent testResultIntent = new Intent(QuestionDisplayForMockTest.this, Mock.class);
                                    startActivity(testResultIntent);
                                    finish();
                                }
                            }
                        } else if (response.code() == HttpsURLConnection.HTTP_NOT_ACCEPTABLE) {
                            alertDialogAction(QuestionDisplayForMockTest.this, "Instruction", "This mock test has been already submitted", "OK");
                            qBankDB.deleteRecordFromMockTestQuestions();
                        } else {
                            Toast.makeText(QuestionDisplayForMockTest.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                        }
                        // The progress dialog is closed on every response path.
                        dismissProgress();
                    }

                    @Override
                    public void onFailure(Call<SubmitMockTestResponse> call, Throwable t) {
                        dismissProgress();
                        String messageS = t.getLocalizedMessage();
                        // A Gson parse error reporting a string where an object was expected sends
                        // the user to login and clears IS_SUBMIT. Any other failure shows a
                        // connection message and leaves IS_SUBMIT set.
                        if (messageS != null && (messageS.toLowerCase()).contains(("Expected BEGIN_OBJECT but was STRING at ").trim().toLowerCase())) {
                            redirectToLogin();
                            Utils.clearPreferenceDataOne(QuestionDisplayForMockTest.this, "IS_SUBMIT");
                        } else {
                            Utils.showSnackToast(QuestionDisplayForMockTest.this.container, "Please check your internet connection!");
                        }

                    }
                });
            } catch (Exception ex) {
                dismissProgress();
            }
        }
    }

    /**
     * Tries to bring up Wi-Fi before a submit. onPreExecute adds and enables the given network,
     * doInBackground waits for a connection, and onPostExecute raises cnt and calls submitResult
     * once more. The task holds an implicit reference to the activity, which is what the
     * StaticFieldLeak lint check reports.
     */
    @SuppressLint("StaticFieldLeak")
    private class LongOperation extends AsyncTask<String, Void, String> {
        ProgressDialog progress = null;
        private String networkPass;
        private String networkSSID;

        private LongOperation(String networkPass, String networkSSID) {
            this.networkPass = networkPass;
            this.networkSSID = networkSSID;
        }

        @Override
        protected String doInBackground(String... params) {
            Context c = getApplicationContext();
            // Nothing is attempted once the activity is finishing, and null is always returned.
            if (!(QuestionDisplayForMockTest.this).isFinishing()) {
                WifiManager wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    wifiManager.setWifiEnabled(true);
                }
                ConnectivityManager connManager = (ConnectivityManager) QuestionDisplayForMockTest.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkinfo = null;
                // This local cnt counts poll rounds and is separate from the activity's cnt field.
                int cnt = 0;
                // Polls the Wi-Fi NetworkInfo every 5 s for at most 18 rounds, about 90 s. It
                // stops early when the network reports connected or when no NetworkInfo is
                // returned.
                do {
                    cnt++;
                    if (connManager != null) {
                        networkinfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    }
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (cnt < 18 && (networkinfo != null && !networkinfo.isConnected()));
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (!(QuestionDisplayForMockTest.this).isFinishing()) {
                try {
                    if (progress != null) {
                        progress.dismiss();
                    }
                    // Raising the activity's cnt makes the next submitResult show a toast rather
                    // than start another LongOperation if Wi-Fi is still down.
                    cnt++;
                    submitResult(false);
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    progress = null;
                }
            }
        }


        @Override
        protected void onPreExecute() {
            // The horizontal dialog is indeterminate and cannot be cancelled; onPostExecute
            // dismisses it.
            if (!(QuestionDisplayForMockTest.this).isFinishing()) {
                progress = new ProgressDialog(QuestionDisplayForMockTest.this);
                progress.setMessage("Connecting to Internet....");
                progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progress.setIndeterminate(true);
                progress.setProgress(0);
                progress.setCancelable(false);
                progress.show();
                // Unless both SSID and password are present, no network is added; only the Wi-Fi
                // switch-on and the wait take place.
                if (networkPass != null && networkSSID != null) {
                    String networkPassword = this.networkPass;
                    String networkSSID = this.networkSSID;
                    WifiManager wifiManager = (WifiManager) getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE);
                    WifiConfiguration wifiConfig = new WifiConfiguration();
                    // WifiConfiguration expects the SSID and the keys wrapped in double quotes.
                    wifiConfig.SSID = String.format("\"%s\"", networkSSID);
                    if (wifiManager != null) {
                        List<ScanResult> scanResults = wifiManager.getScanResults();
                        if (scanResults != null) {
                            // The security type comes from the first scan result with the same
                            // SSID: WPA or WPA2 sets a pre-shared key, WEP sets key 0 with WEP40,
                            // and anything else is configured as open. If the SSID is not among
                            // the scan results, no security is set; if the scan list is null, a
                            // pre-shared key is used.
                            for (ScanResult scanResult : scanResults) {
                                if (networkSSID.equals(scanResult.SSID)) {
                                    String security = scanResult.capabilities;
                                    if (security.contains("WPA2") || security.contains("WPA")) {
                                        wifiConfig.preSharedKey = String.format(
                                                "\"%s\"", networkPassword);
                                    } else if (security.contains("WEP")) {
                                        wifiConfig.wepKeys[0] = "\"" + networkPassword + "\"";
                                        wifiConfig.wepTxKeyIndex = 0;
                                        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                                        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                                    } else {
                                        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                                    }
                                    break;
                                }
                            }
                        } else {
                            wifiConfig.preSharedKey = String.format(
                                    "\"%s\"", networkPassword);
                        }
                        int netId = wifiManager.addNetwork(wifiConfig);
                        // Recorded so that a successful submit can remove this network again.
                        joinedWifiName = networkSSID;
                        wifiManager.enableNetwork(netId, true);
                        wifiManager.reconnect();
                    }
                }
            }
        }
    }

    /**
     * Joins the letters whose flag is 1 with commas, in A–D order. For example, (1,0,1,1) gives
     * "A,C,D" and (0,0,0,0) gives an empty buffer; the answered counter only decides whether a
     * comma goes before the letter.
     */
    private StringBuffer answerSet(Integer option1, Integer option2, Integer option3, Integer option4) {
        int answered = 0;
        StringBuffer stringBuffer = new StringBuffer();
        if (option1 == 1) {
            answered = 1;
            stringBuffer.append("A");
        }
        if (option2 == 1) {
            if (answered == 0) {
                stringBuffer.append("B");
                answered++;
            } else {
                stringBuffer.append(",B");
            }
        }
        if (option3 == 1) {
            if (answered == 0) {
                stringBuffer.append("C");
                answered++;
            } else {
                stringBuffer.append(",C");
            }
        }
        if (option4 == 1) {
            if (answered == 0) {
                stringBuffer.append("D");
            } else {
                stringBuffer.append(",D");
            }
        }
        return stringBuffer;
    }


    /**
     * Gzips a byte array in memory. Closing the stream writes the gzip trailer, so it has to
     * happen before toByteArray. An IOException is printed, and whatever bytes were written are
     * returned.
     */
    public static byte[] compress(byte[] data) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        try {
            GZIPOutputStream zipStream = new GZIPOutputStream(byteStream);
            zipStream.write(data);
            zipStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteStream.toByteArray();
    }

    /**
     * AlertActionListener callback. It opens the test list with FLAG_ACTIVITY_CLEAR_TOP, which
     * removes activities above an existing instance of it, and closes this screen.
     */
    @Override
    public void onActioned() {
        Intent nextActivity = new Intent(QuestionDisplayForMockTest.this, Mock.class);
        nextActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(nextActivity);
        finish();
    }

    /**
     * Called with isRequest true when a question fetch needs a retry: the inputs are set through
     * disableViews(false), the timer is paused and the question area is replaced by a RETRY
     * button. Called with false after a fetch, it restarts the timer when needed and redraws the
     * question from getCursor, choosing the image or text path by the view's class.
     */
    @Override
    public void retryQuestion(boolean isRequest, final int questionId, final View view) {
        if (isRequest) {
            disableViews(false);
            pauseTimer();
            final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
            final Button retry = new Button(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Fixed pixel margins of 50, 300, 50 and 50 place the button well down the question
            // area.
            layoutParams.setMargins(50, 300, 50, 50);
            layoutParams.gravity = Gravity.CENTER;
            retry.setLayoutParams(layoutParams);
            retry.setText("RETRY");
            retry.setBackground(getResources().getDrawable(R.drawable.circle_retry));
            retry.setGravity(Gravity.CENTER);
            linearLayout.removeAllViews();
            linearLayout.addView(retry);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    Utils.sleepView(view1);
                    // The button hides itself and asks getQuestionImage again for the same
                    // question id and target view.
                    retry.setVisibility(View.GONE);
                    getQuestionImage(questionId, view);
                }
            });
        } else {
            if (toolbarTimer != null) {
                restartTimer();
                Cursor cursor = getCursor(questionId);
                if (cursor != null) {
                    if (view instanceof ImageView) {
                        addImageIntoLayout(cursor);
                    } else if (view instanceof TextView) {
                        addTextIntoLayout(cursor);
                    }
                    Utils.closeResultSet(cursor);
                }
            }
        }
    }

    // -13355980 is #343434 (not selected), -886731 is #f27835 (selected)
    public void optionASelected(View view) {
        // The background colour is the selection state, and the cast needs a ColorDrawable, which
        // setBackgroundColor produces. In "Multiple Answers" mode the button toggles on its own;
        // otherwise selecting it clears the other nine. On integer questions it stands for digit
        // 5, optionSelected 6, and logs the FIVE events.
        ColorDrawable colorDrawable = (ColorDrawable) view.getBackground();
        int colorId = colorDrawable.getColor();

        if (questionType != null && questionType.getText().equals("Multiple Answers")) {
            if (colorId == -13355980) {
                if (questionTypeId != INTEGER_QUESTION) {
                    Utils.insertLog(this, LogActivity.OPTION_A_SELECTED.getCode(), currentQuestionId + "");
                    // action only grows here; the text is written at a later saveActivities call.
                    action = action + activities + " OPTION_A_SELECTED \n";
                } else {
                    Utils.insertLog(this, LogActivity.OPTION_FIVE_SELECTED.getCode(), currentQuestionId + "");
                    action = action + activities + " OPTION_FIVE_SELECTED \n";
                }

                Utils.setTimerTracker(timeCountDown);
                isAselected = 1;
                // optionSelected also changes in multiple mode, but for option questions it is
                // zeroed before a save, so only the letter flags are stored.
                optionSelected = 6;
                buttonA.setBackgroundColor(Color.parseColor("#f27835"));
            } else if (colorId == -886731) {
                if (questionTypeId != INTEGER_QUESTION) {
                    Utils.insertLog(this, LogActivity.OPTION_A_DESELECTED.getCode(), currentQuestionId + "");
                    action = action + activities + " OPTION_A_DESELECTED\n";
                } else {
                    Utils.insertLog(this, LogActivity.OPTION_FIVE_DESELECTED.getCode(), currentQuestionId + "");
                    action = action + activities + " OPTION_FIVE_DESELECTED \n";
                }

                Utils.setTimerTracker(timeCountDown);
                buttonA.setBackgroundColor(Color.parseColor("#343434"));
                isAselected = 0;
                optionSelected = 0;
            }
        } else {
            // Single-select: highlighting this button clears the highlight and the flag of every
            // other button.
            if (colorId == -13355980) {
                if (questionTypeId != INTEGER_QUESTION) {
                    Utils.insertLog(this, LogActivity.OPTION_A_SELECTED.getCode(), currentQuestionId + "");
                    action = action + activities + " OPTION_A_SELECTED\n";
                } else {
                    Utils.insertLog(this, LogActivity.OPTION_FIVE_SELECTED.getCode(), currentQuestionId + "");
                    action = action + activities + " OPTION_FIVE_SELECTED \n";
                }
                Utils.setTimerTracker(timeCountDown);
                buttonA.setBackgroundColor(Color.parseColor("#f27835"));
                isAselected = 1;
                optionSelected = 6;
                buttonB.setBackgroundColor(Color.parseColor("#343434"));
                buttonC.setBackgroundColor(Color.parseColor("#343434"));
                buttonD.setBackgroundColor(Color.parseColor("#343434"));
                buttonE.setBackgroundColor(Color.parseColor("#343434"));
                buttonF.setBackgroundColor(Color.parseColor("#343434"));
                buttonG.setBackgroundColor(Color.parseColor("#343434"));
                buttonH.setBackgroundColor(Color.parseColor("#343434"));
                buttonI.setBackgroundColor(Color.parseColor("#343434"));
                buttonJ.setBackgroundColor(Color.parseColor("#343434"));
                isBselected = 0;
                isCselected = 0;
                isDselected = 0;
                isEselected = 0;
                isFselected = 0;
                isGselected = 0;
                isHselected = 0;
                isIselected = 0;
                isJselected = 0;
            } else if (colorId == -886731) {
                if (questionTypeId != INTEGER_QUESTION) {
                    Utils.insertLog(this, LogActivity.OPTION_A_DESELECTED.getCode(), currentQuestionId + "");
                    action = action + activities + " OPTION_A_DESELECTED \n";
                } else {
                    Utils.insertLog(this, LogActivity.OPTION_FIVE_DESELECTED.getCode(), currentQuestionId + "");
                    action = action + activities + " OPTION_FIVE_DESELECTED \n";
                }

                Utils.setTimerTracker(timeCountDown);
                buttonA.setBackgroundColor(Color.parseColor("#343434"));
                isAselected = 0;
                optionSelected = 0;
            }
        }
    }


    /**
     * Same scheme as optionASelected for letter B, or for digit 6 (optionSelected 7) on integer
     * questions, logging the SIX events.
     */
    public void optionBSelected(View view) {
        ColorDrawable colorDrawable = (ColorDrawable) view.getBackground();
        int colorId = colorDrawable.getColor();
        if (questionType != null && questionType.getText().equals("Multiple Answers")) {
            if (colorId == -13355980) {
                if (questionTypeId != INTEGER_QUESTION) {
                    Utils.insertLog(this, LogActivity.OPTION_B_SELECTED.getCode(), currentQuestionId + "");
                    action = action + activities + " OPTION_B_SELECTED \n";
                } else {
                    Utils.insertLog(this, LogActivity.OPTION_SIX_SELECTED.getCode(), currentQuestionId + "");
                    action = action + activities + " OPTION_SIX_SELECTED \n";
                }

                Utils.setTimerTracker(timeCountDown);
                buttonB.setBackgroundColor(Color.parseColor("#f27835"));
                isBselected = 1;
                optionSelected = 7;
            } else if (colorId == -886731) {
                if (questionTypeId != INTEGER_QUESTION) {
                    Utils.insertLog(this, LogActivity.OPTION_B_DESELECTED.getCode(), currentQuestionId + "");
                    action = action + activities + " OPTION_B_DESELECTED \n";
                } else {
                    Utils.insertLog(this, LogActivity.OPTION_SIX_DESELECTED.getCode(), currentQuestionId + "");
                    action = action + activities + " OPTION_SIX_DESELECTED \n";
                }
                Utils.setTimerTracker(timeCountDown);
                buttonB.setBackgroundColor(Color.parseColor("#343434"));
                isBselected = 0;
                optionSelected = 0;

            }
        } else {

            if (colorId == -13355980) {
                if (questionTypeId != INTEGER_QUESTION) {
                    Utils.insertLog(this, LogActivity.OPTION_B_SELECTED.getCode(), currentQuestionId + "");
                    action = action + activities + " OPTION_B_SELECTED \n";
                } else {
                    Utils.insertLog(this, LogActivity.OPTION_SIX_SELECTED.getCode(), currentQuestionId + "");
                    action = action + activities + " OPTION_SIX_SELECTED \n";
                }
                Utils.setTimerTracker(timeCountDown);
                buttonB.setBackgroundColor(Color.parseColor("#f27835"));
                isBselected = 1;
                optionSelected = 7;
                buttonA.setBackgroundColor(Color.parseColor("#343434"));
                buttonC.setBackgroundColor(Color.parseColor("#343434"));
                buttonD.setBackgroundColor(Color.parseColor("#343434"));
                buttonE.setBackgroundColor(Color.parseColor("#343434"));
                buttonF.setBackgroundColor(Color.parseColor("#343434"));
                buttonG.setBackgroundColor(Color.parseColor("#343434"));
                buttonH.setBackgroundColor(Color.parseColor("#343434"));
                buttonI.setBackgroundColor(Color.parseColor("#343434"));
                buttonJ.setBackgroundColor(Color.parseColor("#343434"));
                isAselected = 0;
                isCselected = 0;
                isDselected = 0;
                isEselected = 0;
                isFselected = 0;
                isGselected = 0;
                isHselected = 0;
                isIselected = 0;
                isJselected = 0;
            } else if (colorId == -886731) {
                if (questionTypeId != INTEGER_QUESTION) {
                    Utils.insertLog(this, LogActivity.OPTION_B_DESELECTED.getCode(), currentQuestionId + "");
                    action = action + activities + " OPTION_B_DESELECTED\n";
                } else {
                    Utils.insertLog(this, LogActivity.OPTION_SIX_DESELECTED.getCode(), currentQuestionId + "");
                    action = action + activities + " OPTION_SIX_DESELECTED \n";
                }
                Utils.setTimerTracker(timeCountDown);
                buttonB.setBackgroundColor(Color.parseColor("#343434"));
                isBselected = 0;
                optionSelected = 0;
            }
        }
    }

    /**
     * Same scheme for letter C, or for digit 7 (optionSelected 8) on integer questions, logging
     * the SEVEN events.
     */
    public void optionCSelected(View view) {
        ColorDrawable colorDrawable = (ColorDrawable) view.getBackground();
        int colorId = colorDrawable.getColor();
        if (questionType != null && questionType.getText().equals("Multiple Answers")) {
            if (colorId == -13355980) {
                if (questionTypeId != INTEGER_QUESTION) {
                    Utils.insertLog(this, LogActivity.OPTION_C_SELECTED.getCode(), currentQuestionId + "");
                    action = action + activities + " OPTION_C_SELECTED \n";
                } else {
                    Utils.insertLog(this, LogActivity.OPTION_SEVEN_SELECTED.getCode(), currentQuestionId + "");
                    action = action + activities + " OPTION_SEVEN_SELECTED \n";
                }

                Utils.setTimerTracker(timeCountDown);
                buttonC.setBackgroundColor(Color.parseColor("#f27835"));
                isCselected = 1;
                optionSelected = 8;
            } else if (colorId == -886731) {
                if (questionTypeId != INTEGER_QUESTION) {
                    Utils.insertLog(this, LogActivity.OPTION_C_DESELECTED.getCode(), currentQuestionId + "");
                    action = action + activities + " OPTION_C_DESELECTED \n";
                } else {
                    Utils.insertLog(this, LogActivity.OPTION_SEVEN_DESELECTED.getCode(), currentQuestionId + "");
                    action = action + activities + " OPTION_SEVEN_DESELECTED \n";
                }

                Utils.setTimerTracker(timeCountDown);
                buttonC.setBackgroundColor(Color.parseColor("#343434"));
                isCselected = 0;
                optionSelected = 0;

            }
        } else {

            if (colorId == -13355980) {
                if (questionTypeId != INTEGER_QUESTION) {
                    Utils.insertLog(this, LogActivity.OPTION_C_SELECTED.getCode(), currentQuestionId + "");
                    action = action + activities + " OPTION_C_SELECTED \n";
                } else {
                    Utils.insertLog(this, LogActivity.OPTION_SEVEN_SELECTED.getCode(), currentQuestionId + "");
                    action = action + activities + " OPTION_SEVEN_SELECTED \n";
                }
                Utils.setTimerTracker(timeCountDown);
                buttonC.setBackgroundColor(Color.parseColor("#f27835"));
                isCselected = 1;
                optionSelected = 8;
                buttonA.setBackgroundColor(Color.parseColor("#343434"));
                buttonB.setBackgroundColor(Color.parseColor("#343434"));
                buttonD.setBackgroundColor(Color.parseColor("#343434"));
                buttonE.setBackgroundColor(Color.parseColor("#343434"));
                buttonF.setBackgroundColor(Color.parseColor("#343434"));
                buttonG.setBackgroundColor(Color.parseColor("#343434"));
                buttonH.setBackgroundColor(Color.parseColor("#343434"));
                buttonI.setBackgroundColor(Color.parseColor("#343434"));
                buttonJ.setBackgroundColor(Color.parseColor("#343434"));
                isAselected = 0;
                isBselected = 0;
                isDselected = 0;
                isEselected = 0;
                isFselected = 0;
                isGselected = 0;
                isHselected = 0;
                isIselected = 0;
                isJselected = 0;
            } else if (colorId == -886731) {
                if (questionTypeId != INTEGER_QUESTION) {
                    Utils.insertLog(this, LogActivity.OPTION_C_DESELECTED.getCode(), currentQuestionId + "");
                    action = action + activities + " OPTION_C_DESELECTED \n";
                } else {
                    Utils.insertLog(this, LogActivity.OPTION_SEVEN_DESELECTED.getCode(), currentQuestionId + "");
                    action = action + activities + " OPTION_SEVEN_DESELECTED \n";
                }
                Utils.setTimerTracker(timeCountDown);
                buttonC.setBackgroundColor(Color.parseColor("#343434"));
                isCselected = 0;
                optionSelected = 0;
            }
        }
    }

    /**
     * Same scheme for letter D, or for digit 8 (optionSelected 9) on integer questions, logging
     * the EIGHT events.
     */
    public void optionDSelected(View view) {
        ColorDrawable colorDrawable = (ColorDrawable) view.getBackground();
        int colorId = colorDrawable.getColor();
        if (questionType != null && questionType.getText().equals("Multiple Answers")) {
            if (colorId == -13355980) {
                if (questionTypeId != INTEGER_QUESTION) {
                    Utils.insertLog(this, LogActivity.OPTION_D_SELECTED.getCode(), currentQuestionId + "");
                    action = action + activities + " OPTION_D_SELECTED \n";
                } else {
                    Utils.insertLog(this, LogActivity.OPTION_EIGHT_SELECTED.getCode(), currentQuestionId + "");
                    action = action + activities + " OPTION_EIGHT_SELECTED \n";
                }

                Utils.setTimerTracker(timeCountDown);
                buttonD.setBackgroundColor(Color.parseColor("#f27835"));
                isDselected = 1;
                optionSelected = 9;
            } else if (colorId == -886731) {
                if (questionTypeId != INTEGER_QUESTION) {
                    Utils.insertLog(this, LogActivity.OPTION_D_DESELECTED.getCode(), currentQuestionId + "");
                    action = action + activities + " OPTION_D_DESELECTED \n";
                } else {
                    Utils.insertLog(this, LogActivity.OPTION_EIGHT_DESELECTED.getCode(), currentQuestionId + "");
                    action = action + activities + " OPTION_EIGHT_DESELECTED \n";
                }

                Utils.setTimerTracker(timeCountDown);
                buttonD.setBackgroundColor(Color.parseColor("#343434"));
                isDselected = 0;
                optionSelected = 0;

            }
        } else {

            if (colorId == -13355980) {
                if (questionTypeId != INTEGER_QUESTION) {
                    Utils.insertLog(this, LogActivity.OPTION_D_SELECTED.getCode(), currentQuestionId + "");
                    action = action + activities + " OPTION_D_SELECTED \n";
                } else {
                    Utils.insertLog(this, LogActivity.OPTION_EIGHT_SELECTED.getCode(), currentQuestionId + "");
                    action = action + activities + " OPTION_EIGHT_SELECTED \n";
                }
                Utils.setTimerTracker(timeCountDown);
                buttonD.setBackgroundColor(Color.parseColor("#f27835"));
                isDselected = 1;
                optionSelected = 9;
                buttonA.setBackgroundColor(Color.parseColor("#343434"));
                buttonB.setBackgroundColor(Color.parseColor("#343434"));
                buttonC.setBackgroundColor(Color.parseColor("#343434"));
                buttonE.setBackgroundColor(Color.parseColor("#343434"));
                buttonF.setBackgroundColor(Color.parseColor("#343434"));
                buttonG.setBackgroundColor(Color.parseColor("#343434"));
                buttonH.setBackgroundColor(Color.parseColor("#343434"));
                buttonI.setBackgroundColor(Color.parseColor("#343434"));
                buttonJ.setBackgroundColor(Color.parseColor("#343434"));
                isAselected = 0;
                isBselected = 0;
                isCselected = 0;
                isEselected = 0;
                isFselected = 0;
                isGselected = 0;
                isHselected = 0;
                isIselected = 0;
                isJselected = 0;
            } else if (colorId == -886731) {
                if (questionTypeId != INTEGER_QUESTION) {
                    Utils.insertLog(this, LogActivity.OPTION_D_DESELECTED.getCode(), currentQuestionId + "");
                    action = action + activities + " OPTION_D_DESELECTED \n";
                } else {
                    Utils.insertLog(this, LogActivity.OPTION_EIGHT_DESELECTED.getCode(), currentQuestionId + "");
                    action = action + activities + " OPTION_EIGHT_DESELECTED \n";
                }
                Utils.setTimerTracker(timeCountDown);
                buttonD.setBackgroundColor(Color.parseColor("#343434"));
                isDselected = 0;
                optionSelected = 0;
            }
        }
    }

    /**
     * buttonE is only visible on integer questions, so there is no multiple-answer branch: it
     * stands for digit 9, sets optionSelected 10 and clears any other highlight.
     */
    public void optionESelected(View view) {
        ColorDrawable colorDrawable = (ColorDrawable) view.getBackground();
        int colorId = colorDrawable.getColor();
        if (colorId == -13355980) {
            Utils.insertLog(this, LogActivity.OPTION_NINE_SELECTED.getCode(), currentQuestionId + "");
            action = action + activities + " OPTION_NINE_SELECTED \n";
            Utils.setTimerTracker(timeCountDown);
            buttonE.setBackgroundColor(Color.parseColor("#f27835"));
            optionSelected = 10;
            isEselected = 1;
            buttonA.setBackgroundColor(Color.parseColor("#343434"));
            buttonB.setBackgroundColor(Color.parseColor("#343434"));
            buttonC.setBackgroundColor(Color.parseColor("#343434"));
            buttonD.setBackgroundColor(Color.parseColor("#343434"));
            buttonF.setBackgroundColor(Color.parseColor("#343434"));
            buttonG.setBackgroundColor(Color.parseColor("#343434"));
            buttonH.setBackgroundColor(Color.parseColor("#343434"));
            buttonI.setBackgroundColor(Color.parseColor("#343434"));
            buttonJ.setBackgroundColor(Color.parseColor("#343434"));
            isAselected = 0;
            isBselected = 0;
            isCselected = 0;
            isDselected = 0;
            isFselected = 0;
            isGselected = 0;
            isHselected = 0;
            isIselected = 0;
            isJselected = 0;
        } else if (colorId == -886731) {
            buttonE.setBackgroundColor(Color.parseColor("#343434"));
            isEselected = 0;
            optionSelected = 0;
            Utils.insertLog(this, LogActivity.OPTION_NINE_DESELECTED.getCode(), currentQuestionId + "");
            action = action + activities + " OPTION_NINE_DESELECTED \n";
            Utils.setTimerTracker(timeCountDown);
        }
    }

    /**
     * Digit 0 on buttonF, stored as optionSelected 1; single-select only, like the other digit
     * buttons.
     */
    public void optionZeroSelected(View view) {
        ColorDrawable colorDrawable = (ColorDrawable) view.getBackground();
        int colorId = colorDrawable.getColor();
        if (colorId == -13355980) {
            Utils.insertLog(this, LogActivity.OPTION_ZERO_SELECTED.getCode(), currentQuestionId + "");
            action = action + activities + " OPTION_ZERO_SELECTED \n";
            Utils.setTimerTracker(timeCountDown);
            buttonF.setBackgroundColor(Color.parseColor("#f27835"));
            optionSelected = 1;
            isFselected = 1;
            buttonA.setBackgroundColor(Color.parseColor("#343434"));
            buttonB.setBackgroundColor(Color.parseColor("#343434"));
            buttonC.setBackgroundColor(Color.parseColor("#343434"));
            buttonD.setBackgroundColor(Color.parseColor("#343434"));
            buttonE.setBackgroundColor(Color.parseColor("#343434"));
            buttonG.setBackgroundColor(Color.parseColor("#343434"));
            buttonH.setBackgroundColor(Color.parseColor("#343434"));
            buttonI.setBackgroundColor(Color.parseColor("#343434"));
            buttonJ.setBackgroundColor(Color.parseColor("#343434"));
            isAselected = 0;
            isBselected = 0;
            isCselected = 0;
            isDselected = 0;
            isEselected = 0;
            isGselected = 0;
            isHselected = 0;
            isIselected = 0;
            isJselected = 0;
        } else if (colorId == -886731) {
            buttonF.setBackgroundColor(Color.parseColor("#343434"));
            isFselected = 0;
            optionSelected = 0;
            Utils.insertLog(this, LogActivity.OPTION_ZERO_DESELECTED.getCode(), currentQuestionId + "");
            action = action + activities + " OPTION_ZERO_DESELECTED \n";
            Utils.setTimerTracker(timeCountDown);
        }
    }

    /**
     * Digit 1 on buttonG, stored as optionSelected 2, clearing every other highlight.
     */
    public void optionOneSelected(View view) {
        ColorDrawable colorDrawable = (ColorDrawable) view.getBackground();
        int colorId = colorDrawable.getColor();
        if (colorId == -13355980) {
            Utils.insertLog(this, LogActivity.OPTION_ONE_SELECTED.getCode(), currentQuestionId + "");
            action = action + activities + " OPTION_ONE_SELECTED \n";
            Utils.setTimerTracker(timeCountDown);
            buttonG.setBackgroundColor(Color.parseColor("#f27835"));
            optionSelected = 2;
            isGselected = 1;
            buttonA.setBackgroundColor(Color.parseColor("#343434"));
            buttonB.setBackgroundColor(Color.parseColor("#343434"));
            buttonC.setBackgroundColor(Color.parseColor("#343434"));
            buttonD.setBackgroundColor(Color.parseColor("#343434"));
            buttonE.setBackgroundColor(Color.parseColor("#343434"));
            buttonF.setBackgroundColor(Color.parseColor("#343434"));
            buttonH.setBackgroundColor(Color.parseColor("#343434"));
            buttonI.setBackgroundColor(Color.parseColor("#343434"));
            buttonJ.setBackgroundColor(Color.parseColor("#343434"));
            isAselected = 0;
            isBselected = 0;
            isCselected = 0;
            isDselected = 0;
            isEselected = 0;
            isFselected = 0;
            isHselected = 0;
            isIselected = 0;
            isJselected = 0;
        } else if (colorId == -886731) {
            buttonG.setBackgroundColor(Color.parseColor("#343434"));
            isGselected = 0;
            optionSelected = 0;
            Utils.insertLog(this, LogActivity.OPTION_ONE_DESELECTED.getCode(), currentQuestionId + "");
            action = action + activities + " OPTION_ONE_DESELECTED \n";
            Utils.setTimerTracker(timeCountDown);
        }
    }


    /**
     * Digit 2 on buttonH, stored as optionSelected 3, clearing every other highlight.
     */
    public void optionTwoSelected(View view) {
        ColorDrawable colorDrawable = (ColorDrawable) view.getBackground();
        int colorId = colorDrawable.getColor();
        if (colorId == -13355980) {
            Utils.insertLog(this, LogActivity.OPTION_TWO_SELECTED.getCode(), currentQuestionId + "");
            action = action + activities + " OPTION_TWO_SELECTED \n";
            Utils.setTimerTracker(timeCountDown);
            buttonH.setBackgroundColor(Color.parseColor("#f27835"));
            optionSelected = 3;
            isHselected = 1;
            buttonA.setBackgroundColor(Color.parseColor("#343434"));
            buttonB.setBackgroundColor(Color.parseColor("#343434"));
            buttonC.setBackgroundColor(Color.parseColor("#343434"));
            buttonD.setBackgroundColor(Color.parseColor("#343434"));
            buttonE.setBackgroundColor(Color.parseColor("#343434"));
            buttonF.setBackgroundColor(Color.parseColor("#343434"));
            buttonG.setBackgroundColor(Color.parseColor("#343434"));
            buttonI.setBackgroundColor(Color.parseColor("#343434"));
            buttonJ.setBackgroundColor(Color.parseColor("#343434"));
            isAselected = 0;
            isBselected = 0;
            isCselected = 0;
            isDselected = 0;
            isEselected = 0;
            isFselected = 0;
            isGselected = 0;
            isIselected = 0;
            isJselected = 0;
        } else if (colorId == -886731) {
            buttonH.setBackgroundColor(Color.parseColor("#343434"));
            isHselected = 0;
            optionSelected = 0;
            Utils.insertLog(this, LogActivity.OPTION_TWO_DESELECTED.getCode(), currentQuestionId + "");
            action = action + activities + " OPTION_TWO_DESELECTED \n";
            Utils.setTimerTracker(timeCountDown);
        }
    }

    /**
     * Digit 3 on buttonI, stored as optionSelected 4, clearing every other highlight.
     */
    public void optionThreeSelected(View view) {
        ColorDrawable colorDrawable = (ColorDrawable) view.getBackground();
        int colorId = colorDrawable.getColor();
        if (colorId == -13355980) {
            Utils.insertLog(this, LogActivity.OPTION_THREE_SELECTED.getCode(), currentQuestionId + "");
            action = action + activities + " OPTION_THREE_SELECTED \n";
            Utils.setTimerTracker(timeCountDown);
            buttonI.setBackgroundColor(Color.parseColor("#f27835"));
            optionSelected = 4;
            isIselected = 1;
            buttonA.setBackgroundColor(Color.parseColor("#343434"));
            buttonB.setBackgroundColor(Color.parseColor("#343434"));
            buttonC.setBackgroundColor(Color.parseColor("#343434"));
            buttonD.setBackgroundColor(Color.parseColor("#343434"));
            buttonE.setBackgroundColor(Color.parseColor("#343434"));
            buttonF.setBackgroundColor(Color.parseColor("#343434"));
            buttonG.setBackgroundColor(Color.parseColor("#343434"));
            buttonH.setBackgroundColor(Color.parseColor("#343434"));
            buttonJ.setBackgroundColor(Color.parseColor("#343434"));
            isAselected = 0;
            isBselected = 0;
            isCselected = 0;
            isDselected = 0;
            isEselected = 0;
            isFselected = 0;
            isGselected = 0;
            isHselected = 0;
            isJselected = 0;
        } else if (colorId == -886731) {
            buttonI.setBackgroundColor(Color.parseColor("#343434"));
            isIselected = 0;
            optionSelected = 0;
            Utils.insertLog(this, LogActivity.OPTION_THREE_DESELECTED.getCode(), currentQuestionId + "");
            action = action + activities + " OPTION_THREE_DESELECTED \n";
            Utils.setTimerTracker(timeCountDown);
        }
    }

    /**
     * Digit 4 on buttonJ, stored as optionSelected 5, clearing every other highlight.
     */
    public void optionFourSelected(View view) {
        ColorDrawable colorDrawable = (ColorDrawable) view.getBackground();
        int colorId = colorDrawable.getColor();
        if (colorId == -13355980) {
            Utils.insertLog(this, LogActivity.OPTION_FOUR_SELECTED.getCode(), currentQuestionId + "");
            action = action + activities + " OPTION_FOUR_SELECTED \n";
            Utils.setTimerTracker(timeCountDown);
            buttonJ.setBackgroundColor(Color.parseColor("#f27835"));
            optionSelected = 5;
            isJselected = 1;
            buttonA.setBackgroundColor(Color.parseColor("#343434"));
            buttonB.setBackgroundColor(Color.parseColor("#343434"));
            buttonC.setBackgroundColor(Color.parseColor("#343434"));
            buttonD.setBackgroundColor(Color.parseColor("#343434"));
            buttonE.setBackgroundColor(Color.parseColor("#343434"));
            buttonF.setBackgroundColor(Color.parseColor("#343434"));
            buttonG.setBackgroundColor(Color.parseColor("#343434"));
            buttonH.setBackgroundColor(Color.parseColor("#343434"));
            buttonI.setBackgroundColor(Color.parseColor("#343434"));
            isAselected = 0;
            isBselected = 0;
            isCselected = 0;
            isDselected = 0;
            isEselected = 0;
            isFselected = 0;
            isGselected = 0;
            isHselected = 0;
            isIselected = 0;
        } else if (colorId == -886731) {
            buttonJ.setBackgroundColor(Color.parseColor("#343434"));
            isJselected = 0;
            optionSelected = 0;
            Utils.insertLog(this, LogActivity.OPTION_FOUR_DESELECTED.getCode(), currentQuestionId + "");
            action = action + activities + " OPTION_FOUR_DESELECTED \n";
            Utils.setTimerTracker(timeCountDown);
        }
    }

    /**
     * Records the last timer reading and cancels the countdown, so onFinish cannot fire after the
     * screen is gone. It also undoes the service start and receiver registration made in onCreate.
     */
    @Override
    public void onDestroy() {
        Log.d ("onDestroy",Utils.getCurrentDateTime());
        Utils.setTimerTracker(timeCountDown);
        pauseTimer();
        stopService(new Intent(this, SelrirenService.class));
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Left empty so the back key cannot leave a running test. The screen closes only through a
     * submit result, the finish broadcast or the alert callback.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Logs the click and saves the current question with mark 0; flag 1 writes the row only when
     * it is not the first question. It then loads the previous row and scrolls the palette to it,
     * enabling next and clear because a following question now exists.
     */
    public void previousButton(View view) {
        Utils.hideKeyboard(QuestionDisplayForMockTest.this);
        Utils.insertLog(this, LogActivity.PREVIOUS_BUTTON_CLICKED.getCode(), currentQuestionId + "");
        action = action + activities + " PREVIOUS_BUTTON_CLICKED ";
        Log.i("pre action--", action);
        saveActivities(action, mockTestId);
        action = "";
        Utils.setTimerTracker(timeCountDown);
        isMarked = 0;
        setCurrentQuestionStatus(1,0);
        setEnabled(nextButton);
        setEnabled(clear);
        markForReview.setText(getResources().getString(R.string.markForReview));
        Cursor cursor = qBankDB.getPreviousMockTestQuestion(currentQuestionId);
        if (cursor.moveToFirst()) {
            // qCount follows the move and stays as it was when there is no previous row.
            qCount--;
            setCommonData(cursor);
            int mQId = cursor.getInt(cursor.getColumnIndex("id"));
            setZooming(mQId, cursor.getInt(cursor.getColumnIndex("isSolved")), cursor.getInt(cursor.getColumnIndex("isMarked")));
            autoSmoothScroll(mQId);
            resetQT(cursor);
            Utils.closeResultSet(cursor);
        }
        if (questionTypeId != COLUMN_MATCHING) {
            setEnabledWithFlag(markForReview, 1);
        }
        startTiming = finishTiming;
        // A second lookup decides whether the new question is the first one, which disables
        // previous.
        Cursor cursorCheck = qBankDB.getPreviousMockTestQuestion(currentQuestionId);
        if (!cursorCheck.moveToNext()) {
            setDisabled(prevButton);
        }
        Utils.closeResultSet(cursorCheck);
    }

    /**
     * Mirror of previousButton: flag 2 writes the row only when its id is below totalQuestions.
     * After loading the next row, a second lookup decides whether it is the last one.
     */
    public void nextButton(View view) {
        Utils.hideKeyboard(QuestionDisplayForMockTest.this);
        Utils.insertLog(this, LogActivity.NEXT_BUTTON_CLICKED.getCode(), currentQuestionId + "");
        action = action + activities + " NEXT_BUTTON_CLICKED ";
        Log.i("action-----", action);
        saveActivities(action, mockTestId);
        action = "";
        Utils.setTimerTracker(timeCountDown);
        isMarked = 0;
        setCurrentQuestionStatus(2,0);
        setEnabled(prevButton);
        Cursor cursor = qBankDB.getNextMockTestQuestion(currentQuestionId);
        if (cursor.moveToFirst()) {
            qCount++;
            setCommonData(cursor);
            int mQId = cursor.getInt(cursor.getColumnIndex("id"));
            setZooming(mQId,cursor.getInt(cursor.getColumnIndex("isSolved")), cursor.getInt(cursor.getColumnIndex("isMarked")));
            autoSmoothScroll(mQId);
            resetQT(cursor);
            Utils.closeResultSet(cursor);
        }
        if (questionTypeId != COLUMN_MATCHING) {
            setEnabledWithFlag(markForReview, 1);
        }
        startTiming = finishTiming;
        Cursor cursorCheck = qBankDB.getNextMockTestQuestion(currentQuestionId);
        if (!cursorCheck.moveToNext()) {
            setDisabled(nextButton);
            // On the last question, next is disabled and mark-for-review gets its last-question
            // label.
            markForReview.setText(getResources().getString(R.string.markForReviewLast));
        }
        Utils.closeResultSet(cursorCheck);
    }

    /**
     * Method used to update the status button background of a question
     */
    private void changeQuestionStatus(int qid, int isSolved, int isMark) {
        // Uses the same colour priority as setQuestionsStatus: answered and marked, then marked,
        // then answered, else plain. qid must be the 1-based row id.
        Button button = questionsStatusButton[qid - 1];
        if (isSolved == 1 && isMark == 1) {
            button.setBackground(getResources().getDrawable(R.drawable.marked_answered_question_button));
        } else if (isMark == 1) {
            button.setBackground(getResources().getDrawable(R.drawable.marked_question_button));
        } else if (isSolved == 1) {
            button.setBackground(getResources().getDrawable(R.drawable.attempted_question_button));
        } else {
            button.setBackground(getResources().getDrawable(R.drawable.round_button));
        }
    }

    /**
     * Method used to scroll the question status bar towards the given question
     */
    public void autoSmoothScroll(final int questionIndex) {
        final HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.sc);
        // Scrolls 100 ms later to the left edge of the button before the current one, so one
        // earlier question stays in view. For example, row id 5 scrolls to index 3, the Q4 button;
        // row id 1 does not scroll.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (questionIndex - 2 > -1) {
                    scrollView.smoothScrollTo(questionsStatusButton[(questionIndex - 2)].getLeft(), 0);
                }
            }
        }, 100);
    }

    /**
     * Shared save step for previous (flag 1), next (flag 2) and mark for review (flag 3). It
     * always repaints the palette button with the given mark, but it writes the row, logs review
     * events and clears answer state only when the move is possible.
     */
    private void setCurrentQuestionStatus(int flag,int isMarkedForThisQuestion) {
        ReturnMethodValues returnMethodValues = setDuration();
        int solvedReturnValue = returnMethodValues.getSolved();
        Double questionTime = returnMethodValues.getQuestionTime();
        Cursor cursorSet = qBankDB.getCurrentMockTestQuestion(currentQuestionId);
        if (cursorSet != null && cursorSet.moveToFirst()) {
            int timeTaken = cursorSet.getInt(cursorSet.getColumnIndex("timeTaken"));
            int id = cursorSet.getInt(cursorSet.getColumnIndex("id"));
            // Numeric questions take their solved state and value from setNumericLogic instead of
            // the button flags.
            String androidNumericOption = cursorSet.getString(cursorSet.getColumnIndex("numericUserSelectedOption"));
            if (questionTypeId == NUMERIC_QUESTION) {
                ReturnMethodValues androidNumericValues = setNumericLogic(androidNumericOption);
                solvedReturnValue = androidNumericValues.getSolved();
                androidNumericOption = androidNumericValues.getUserSelected();
            }
            changeQuestionStatus(id, solvedReturnValue,isMarkedForThisQuestion);
            Utils.closeResultSet(cursorSet);
            // flag 3 is mark for review, 2 is next, 1 is previous
            if ((flag ==3 && id <= totalQuestions)||(flag ==2 && id < totalQuestions) || (flag == 1 && id > 1)) {
                // A review event is logged with or without an answer, according to the solved
                // state just measured.
                if(solvedReturnValue == 1 && flag ==3) {
                    Utils.insertLog(this, LogActivity.MARKED_FOR_REVIEW_WITH_ANSWER.getCode(), currentQuestionId + "");
                    action = action + activities + "MARKED_FOR_REVIEW_WITH_ANSWER";
                    saveActivities(action, mockTestId);
                    action = "";
                }else if (solvedReturnValue == 0 && flag==3){
                    Utils.insertLog(this, LogActivity.MARKED_FOR_REVIEW_WITHOUT_ANSWER.getCode(), currentQuestionId + "");
                    action = action + activities + " MARKED_FOR_REVIEW_WITHOUT_ANSWER ";
                    saveActivities(action, mockTestId);
                    Log.i("action mark", action);
                    action = "";
                }
                // Same type-dependent zeroing as in onFinish, keeping only the answer form the
                // question type uses.
                if (questionTypeId != INTEGER_QUESTION) {
                    optionSelected = 0;
                } else {
                    isAselected = 0;
                    isBselected = 0;
                    isCselected = 0;
                    isDselected = 0;
                }

                qBankDB.updateMockTestQuestion(currentQuestionId, solvedReturnValue, isAselected, isBselected, isCselected, isDselected, timeTaken + questionTime.intValue(),
                        optionSelected, isMarkedForThisQuestion, androidNumericOption);
                // Answer state is cleared only after the write, because the write reads it.
                isAselected = 0;
                isBselected = 0;
                isCselected = 0;
                isDselected = 0;
                isEselected = 0;
                isFselected = 0;
                isGselected = 0;
                isHselected = 0;
                isIselected = 0;
                isJselected = 0;
                optionSelected = 0;
            }
        }
    }

    /**
     * Saves the current question with mark 1 and moves to the next one. On the last question there
     * is no next row, so setSameState redraws the current question and restores the highlight and
     * flags that the save step cleared. Buttons are then set by whether a next question exists and
     * whether time is up.
     */
    public void markForReview(View view) {
        Utils.hideKeyboard(QuestionDisplayForMockTest.this);
        Utils.setTimerTracker(timeCountDown);
        isMarked = 1;
        setCurrentQuestionStatus(3,1);
        setEnabled(prevButton);
        Cursor cursor = qBankDB.getNextMockTestQuestion(currentQuestionId);
        if (cursor != null && cursor.moveToFirst()) {
            qCount++;
            setCommonData(cursor);
            int solved = cursor.getInt(cursor.getColumnIndex("isSolved"));
            setZooming(cursor.getInt(cursor.getColumnIndex("id")),solved, cursor.getInt(cursor.getColumnIndex("isMarked")));
            autoSmoothScroll(cursor.getInt(cursor.getColumnIndex("id")));
            resetQT(cursor);
            Utils.closeResultSet(cursor);
        } else {
            setSameState();
        }
        startTiming = finishTiming;
        Cursor cursorCheck = qBankDB.getNextMockTestQuestion(currentQuestionId);
        if (!cursorCheck.moveToNext()) {
            setDisabled(nextButton);
            // With time left, the last question keeps mark-for-review enabled under its
            // last-question label; at zero, mark and clear are both disabled.
            if (toolbarTimer.getText().toString().trim().equals(getResources().getString(R.string.zero_timer).trim())) {
                setDisabled(markForReview);
                setDisabled(clear);
            } else {
                if (questionTypeId != COLUMN_MATCHING) {
                    setEnabledWithFlag(markForReview, 1);
                }
                markForReview.setText(getResources().getString(R.string.markForReviewLast));
                setEnabled(clear);
            }
        }
        Utils.closeResultSet(cursorCheck);
    }

    /**
     * Erases the current answer and mark. The time spent so far is still added to timeTaken, while
     * solved, flags, option code, mark and numeric value are written as zero or null. setSameState
     * then redraws from the cleared row, leaving all buttons unselected.
     */
    private void clearAnswer() {
        Utils.hideKeyboard(QuestionDisplayForMockTest.this);
        isMarked = 0;
        Utils.insertLog(this, LogActivity.CLEAR_RESPONSE.getCode(), currentQuestionId + "");
        // CLEAR_RESPONSE is appended to action, which a later saveActivities call writes.
        action = action + activities + " CLEAR_RESPONSE \n";
        Utils.setTimerTracker(timeCountDown);
        ReturnMethodValues returnMethodValues = setDuration();
        Double questionTime = returnMethodValues.getQuestionTime();
        Cursor cursorSet = qBankDB.getCurrentMockTestQuestion(currentQuestionId);
        if (cursorSet != null && cursorSet.getCount() > 0) {
            cursorSet.moveToFirst();
            int timeTaken = cursorSet.getInt(cursorSet.getColumnIndex("timeTaken"));
            changeQuestionStatus(cursorSet.getInt(cursorSet.getColumnIndex("id")), 0, 0);
            numericValue = null;
            // numericValue is cleared before the write so setNumericLogic cannot bring back the
            // erased value at the next save.
            qBankDB.updateMockTestQuestion(currentQuestionId, 0, 0, 0, 0, 0, timeTaken + questionTime.intValue(), 0, 0, null);
            startTiming = finishTiming;
            Utils.closeResultSet(cursorSet);
        }
        setSameState();
        isAselected = 0;
        isBselected = 0;
        isCselected = 0;
        isDselected = 0;
        isEselected = 0;
        isFselected = 0;
        isGselected = 0;
        isHselected = 0;
        isIselected = 0;
        isJselected = 0;
        optionSelected = 0;
        // Navigation buttons are set again, as after a palette jump.
        Cursor cursorNext = qBankDB.getNextMockTestQuestion(currentQuestionId);
        if (cursorNext != null && cursorNext.getCount() > 0) {
            setEnabled(nextButton);
            markForReview.setText(getResources().getString(R.string.markForReview));
            if (questionTypeId != COLUMN_MATCHING) {
                setEnabledWithFlag(markForReview, 1);
            }
        } else {
            setDisabled(nextButton);
            markForReview.setText(getResources().getString(R.string.markForReviewLast));
        }
        Utils.closeResultSet(cursorNext);
        Cursor cursorPrev = qBankDB.getPreviousMockTestQuestion(currentQuestionId);
        if (cursorPrev != null && cursorPrev.getCount() > 0) {
            setEnabled(prevButton);
        } else {
            setDisabled(prevButton);
        }
        Utils.closeResultSet(cursorPrev);
    }

    /**
     * Redraws the answer highlight and palette zoom of the current question from its stored row,
     * without touching the question content.
     */
    private void setSameState() {
        Cursor cursor = qBankDB.getCurrentMockTestQuestion(currentQuestionId);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            resetUnselectedButtonColor(cursor);
            setZooming(cursor.getInt(cursor.getColumnIndex("id")), cursor.getInt(cursor.getColumnIndex("isSolved")), cursor.getInt(cursor.getColumnIndex("isMarked")));
            Utils.closeResultSet(cursor);
        }
    }

    /**
     * Measures the seconds charged to the current question: startTiming minus the toolbar reading,
     * both in "minutes:seconds". For example, startTiming "57:55" (3475 s) and a toolbar at
     * "55:10" (3310 s) give 165 s. It also sets finishTiming, which callers copy into startTiming
     * once the row is saved.
     */
    private ReturnMethodValues setDuration() {
        ReturnMethodValues returnMethodValues = new ReturnMethodValues();
        double questionTime;
        int isSolvedNew;
        finishTiming = toolbarTimer.getText().toString();
        double startSeconds = 0;
        double finishSeconds = 0;
        // An empty reading counts as 0 s. startTiming must not be null here; onCreate sets it
        // before any user action.
        if (!startTiming.isEmpty()) {
            String[] finalTimerTimeSplit = (startTiming).split(":");
            startSeconds = (Double.parseDouble(finalTimerTimeSplit[0]) * 60.0 + Double.parseDouble(finalTimerTimeSplit[1]));
        }
        if (!finishTiming.isEmpty()) {
            String[] finalTimerTimeSplit = (finishTiming).split(":");
            finishSeconds = (Double.parseDouble(finalTimerTimeSplit[0]) * 60.0 + Double.parseDouble(finalTimerTimeSplit[1]));
        }
        questionTime = (startSeconds - finishSeconds);
        // The question counts as solved when any of the ten button flags is 1; numeric callers
        // then override this with setNumericLogic.
        if (isAselected == 1 || isBselected == 1  || isCselected == 1 || isDselected == 1
                || isEselected == 1 || isFselected == 1 || isGselected == 1 || isHselected == 1
                || isIselected == 1 || isJselected == 1) {
            isSolvedNew = 1;
        } else {
            isSolvedNew = 0;
        }
        returnMethodValues.setSolved(isSolvedNew);
        returnMethodValues.setQuestionTime(questionTime);
        return returnMethodValues;
    }

    /**
     * Decides what a numeric question saves. An empty field saves as unsolved with null. A value
     * typed since the last save is saved, logged and consumed. Otherwise the row's existing value
     * is kept, and the question is unsolved only if that value is empty.
     */
    private ReturnMethodValues setNumericLogic(String androidNumericOption) {
        ReturnMethodValues androidNumericValues = new ReturnMethodValues();
        int androidNumericSolved = 1;
        if (isNumericEmpty) {
            androidNumericSolved = 0;
            androidNumericOption = null;
        } else {
            if (numericValue != null && !numericValue.equals("")) {
                double compareWithZero = Double.parseDouble(numericValue);
                // Any zero form, such as "-0.0" or "0.000", is saved as "0"; the double comparison
                // treats -0.0 as equal to 0.
                if (compareWithZero == 0) {
                    numericValue = "0";
                }
                androidNumericOption = numericValue;
                Utils.insertLog(this, LogActivity.NUMERIC_INPUT.getCode(), currentQuestionId + ", " + numericValue);
                action = action + activities + " NUMERIC_INPUT " + numericValue;
                saveActivities(action, mockTestId);
                action = "";
                // Clearing numericValue means the next save without new typing keeps the stored
                // value instead of logging it again.
                numericValue = null;
            } else {
                if (androidNumericOption == null || androidNumericOption.equals("")) {
                    androidNumericSolved = 0;
                }
            }
        }
        androidNumericValues.setSolved(androidNumericSolved);
        androidNumericValues.setUserSelected(androidNumericOption);
        return androidNumericValues;
    }
}
