/*
 * Runs a timed practice test on one screen. Question rows come from a local database helper and
 * are shown one at a time, as an image or as text, with letter buttons, digit buttons or a numeric
 * field for the answer. A strip of numbered status buttons lets the user jump to any question.
 * Every move first writes the current question's answer flags, elapsed time and mark back to its
 * row, then loads the target row and repaints the screen. On submit, each row is graded on the
 * device and sent through Retrofit, and a successful reply is stored before the result screen
 * opens.
 */
package in.selriren.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.google.gson.Gson;

import in.selriren.base.base.SelrirenBaseActivity;
import in.selriren.base.beans.MockTestVo;
import in.selriren.base.beans.QuestionResult;
import in.selriren.base.beans.ReturnMethodValues;
import in.selriren.base.beans.SubmitMockTestResponse;
import in.selriren.base.beans.TestResultRequest;
import in.selriren.base.dialog.ViewQuestionDialog;
import in.selriren.base.interfaces.DoubleClickListener;
import in.selriren.base.services.RetrofitBuilder;
import in.selriren.base.services.RetrofitServices;
import in.selriren.base.util.StaticConstants;
import in.selriren.base.util.Utils;

import io.fabric.sdk.android.Fabric;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The public methods below that take a single View (previousButton, nextButton, markForReview and
 * the option handlers) have the signature Android needs for handlers named in a layout's onClick
 * attribute. Nothing in this class calls them directly. All of them share the current-question
 * fields declared here, so each one must finish saving the current row before it loads another.
 */
public class QuestionDisplay extends SelrirenBaseActivity {
    private TextView questionType;
    private TextView positiveMark;
    private TextView negativeMark;
    private TextView section;
    private TextView mainQuestionTypes;
    /**
     * One-based position of the question on screen, shown as "n of total". nextButton and
     * markForReview add one, previousButton subtracts one, and getQuestion sets it straight to the
     * tapped position.
     */
    private int qCount;
    private TextView toolbarTimer;
    private CountDownTimer countDownTimer = null;
    /**
     * Selection flags, 0 or 1, one per answer button. Only the A to D flags reach the row's
     * userGivenAnswer columns. The E to J flags only feed the solved test in setDuration.
     */
    private int isAselected;
    private int isBselected;
    private int isCselected;
    private int isDselected;
    private int isEselected;
    private int isFselected;
    private int isGselected;
    private int isHselected;
    private int isIselected;
    private int isJselected;
    private Button prevButton;
    private Button nextButton;
    /**
     * Indexed by row id minus one, and each button's view id is its index. So the row ids must run
     * from 1 to the number of rows, in cursor order, for setZooming, changeQuestionStatus and the
     * tap handler to line up.
     */
    private Button[] questionsStatusButton = null;
    /**
     * Row count from setQuestionsStatus. It is used for the "n of total" label and for the
     * last-question checks in setCurrentQuestionStatus.
     */
    private int totalQuestions;
    private Button markForReview;
    private FloatingActionButton clear;
    private TextView upDownTextView;
    private ExpandableRelativeLayout expandableLayout;
    private LinearLayout container;
    private DBHelper qBankDB;
    private TextView buttonA, buttonB, buttonC, buttonD, buttonE,
            buttonF, buttonG, buttonH, buttonI, buttonJ;
    private EditText numericAnswer;
    /**
     * Values of questionTypeId that switch the answer widget. Any other value gets four lettered
     * buttons. The same two values also pick the grading branch in submitResult.
     */
    private static final int INTEGER_QUESTION = 3;
    private static final int NUMERIC_QUESTION = 6;
    /**
     * Type of the question on screen, read by setCommonData. resetQT, the save paths and the
     * option handlers all branch on it.
     */
    private int questionTypeId;
    /**
     * The questionId column of the row on screen. Every current, next and previous lookup in the
     * database helper is keyed on it, so setCommonData must run before those lookups to move the
     * pointer.
     */
    private int currentQuestionId;
    /**
     * Set to 1 only in markForReview. Every other action sets it to 0. submitResult saves the last
     * question with whatever value it holds at that moment.
     */
    private int isMarked;
    /**
     * Answer code for integer questions, with 0 meaning none. Codes 1 to 5 are digits 0 to 4
     * (buttons F to J) and codes 6 to 10 are digits 5 to 9 (buttons A to E). For example, digit 7
     * is code 8. submitResult subtracts one to get the digit back.
     */
    private int optionSelected;
    /**
     * A value of 1 renders the row's imageBytes column as a picture and 2 renders it as text. Any
     * other value leaves the previous content in the layout.
     */
    private int mainType;
    /**
     * Follows whether the numeric field is empty, as maintained by the watcher. setNumericLogic
     * treats true as unanswered, whatever the row held before.
     */
    private boolean isNumericEmpty = true;
    /**
     * An optional minus sign, one to six digits, then an optional point with one to three digits.
     * For example, "-12.5" and "123456.789" match, while "1234567" (seven digits) and "1.2345"
     * (four decimals) do not.
     */
    Pattern pattern = Pattern.compile("^-?([0-9]{1}[0-9]{0,5})(\\.\\d{1,3})?$");
    /**
     * The last entry the watcher accepted, or null while the field is empty or holds only "-".
     * setNumericLogic takes it as the answer to save and then clears it.
     */
    private String numericValue;
    /**
     * The watcher resetNumericField put on the numeric field, replaced at each numeric question.
     */
    private TextWatcher numericWatcher;
    /**
     * Timer readings in "m:ss" form. The gap between them is the time spent on the current
     * question, and after each move the finish reading becomes the next start.
     */
    private String startTiming;
    private String finishTiming;
    /**
     * startTime is the uptime when the clock began. updatedTime is the elapsed milliseconds, which
     * submitResult turns into whole seconds for the stored result.
     */
    private long startTime = 0L, updatedTime = 0L;
    /**
     * Drives updateTimerThread on the main thread. submitResult and onDestroy remove the callback
     * to stop the clock.
     */
    private Handler customHandler = new Handler();
    /**
     * Holds the pending auto-collapse of the header panel. Each question load replaces the pending
     * collapse with a new one.
     */
    private Handler showHideHandler = new Handler();
    private Runnable updateTimerThread = new Runnable() {
        public void run() {
            // For example, updatedTime 125400 gives secs 125, then mins 2 and secs 5, shown as
            // "2:05". setDuration later parses this same format back into seconds.
            updatedTime = SystemClock.uptimeMillis() - startTime;
            int secs = (int) (updatedTime / 1000);
            int mins = secs / 60;
            secs = secs % 60;
            toolbarTimer.setText(String.format(Locale.ENGLISH, "%d:%s", mins,
                    String.format(Locale.ENGLISH, "%02d", secs)));
            // Re-posting with no delay refreshes the text on every pass of the main looper until
            // submitResult or onDestroy removes this callback.
            customHandler.postDelayed(this, 0);
        }
    };
    /**
     * Posted 3000 ms after each question load by handleUpDownsTimer. It updates the label for the
     * expanded state and then collapses the panel.
     */
    private Runnable showHideRunnable = new Runnable() {
        public void run() {
            actionHideShow();
            expandableLayout.collapse();
        }
    };

    /**
     * Builds the status strip before the first row is loaded, because setCommonData and setZooming
     * read totalQuestions and questionsStatusButton. It then shows the first question and sets the
     * navigation buttons for it. The clock starts last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar colour can only be set from Lollipop (API 21) onward, so older devices
        // keep the default.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(darkenColor(getResources().getColor(R.color.black_semi_transparent)));
        }
        setContentView(R.layout.content_question_display);
        setActivity(this);
        Fabric.with(this, new Crashlytics());
        // With a start of zero, the time saved for the first question is the whole timer reading
        // at its first save.
        startTiming = "0:0";
        initComponent();
        setQuestionsStatus();
        Cursor cq = qBankDB.getQuestionsFromMockTestQuestions();
        // Only the first row is taken, so qCount becomes 1. The row's id, isSolved and isMarked
        // decide how its status button is highlighted.
        if (cq != null && cq.moveToNext()) {
            qCount++;
            setCommonData(cq);

            int cqid = cq.getInt(cq.getColumnIndex("id"));
            int isSolved = cq.getInt(cq.getColumnIndex("isSolved"));
            int isMark = cq.getInt(cq.getColumnIndex("isMarked"));
            setZooming(cqid, isSolved, isMark);
            resetQT(cq);
            Utils.closeResultSet(cq);
        }
        // An empty cursor means the first question is also the last. In that case Next and Clear
        // are turned off, and Mark for review is either turned off or relabelled for the last
        // question.
        Cursor lastQuestion = qBankDB.getNextMockTestQuestion(currentQuestionId);
        if (!lastQuestion.moveToNext()) {
            setDisabled(nextButton);
            setDisabled(clear);
            // The timer text is compared, trimmed, with the zero_timer resource. Only on an exact
            // match is Mark for review turned off; otherwise it stays on with the last-question
            // label.
            if (toolbarTimer.getText().toString().trim().equals(getResources().getString(R.string.zero_timer).trim())) {
                setDisabled(markForReview);
            } else {
                setEnabledWithFlag(markForReview, 1);
                markForReview.setText(getResources().getString(R.string.markForReviewLast));
            }
        }
        Utils.closeResultSet(lastQuestion);
        // The first question has nothing before it. getQuestion and nextButton turn Previous back
        // on.
        setDisabled(prevButton);
        // The clock starts only after the first question is drawn, so the first reading counts
        // from here.
        startTime = SystemClock.uptimeMillis();
        customHandler.postDelayed(updateTimerThread, 0);
    }

    /**
     * The order matters: content first, then the answer widget for questionTypeId, then restoring
     * the saved answer. resetNumericField must install the new watcher before
     * resetUnselectedButtonColor sets the saved text, because that watcher is what turns the
     * restored text back into numericValue and isNumericEmpty.
     */
    private void resetQT(Cursor cq) {
        if (mainType == 1) {
            addImageIntoLayout(cq);
        } else if (mainType == 2) {
            addTextIntoLayout(cq);
        }
        switch (questionTypeId) {
            case INTEGER_QUESTION:
                reset10AnswerButtons();
                break;
            case NUMERIC_QUESTION:
                resetNumericField();
                break;
            default:
                reset4AnswerButtons();
                break;
        }
        resetUnselectedButtonColor(cq);
    }

    /**
     * Paints all ten buttons in the unselected colour and empties the numeric field, which makes
     * the watcher clear numericValue. Only for a row marked solved does it then restore the saved
     * answer. It only raises selection flags and never clears them, so stale flags must already be
     * cleared by the time it runs.
     */
    private void resetUnselectedButtonColor(Cursor cq) {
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
        int isSolved = cq.getInt(cq.getColumnIndex("isSolved"));
        if (isSolved == 1) {
            switch (questionTypeId) {
                case INTEGER_QUESTION:
                    int optionSelected = cq.getInt(cq.getColumnIndex("userSelectedOption"));
                    if (optionSelected != 0) {
                        // stored option is 1-based; digits 0-4 are buttons F-J, 5-9 are buttons A-E
                        switch (optionSelected - 1) {
                            // For example, stored value 7 becomes 6 here, which highlights button
                            // B (labelled 6 on integer questions) and sets the code back to 7.
                            case 0:
                                buttonF.setBackgroundColor(Color.parseColor("#f27835"));
                                isFselected = 1;
                                this.optionSelected = 1;
                                break;
                            case 1:
                                buttonG.setBackgroundColor(Color.parseColor("#f27835"));
                                isGselected = 1;
                                this.optionSelected = 2;
                                break;
                            case 2:
                                buttonH.setBackgroundColor(Color.parseColor("#f27835"));
                                isHselected = 1;
                                this.optionSelected = 3;
                                break;
                            case 3:
                                buttonI.setBackgroundColor(Color.parseColor("#f27835"));
                                isIselected = 1;
                                this.optionSelected = 4;
                                break;
                            case 4:
                                buttonJ.setBackgroundColor(Color.parseColor("#f27835"));
                                isJselected = 1;
                                this.optionSelected = 5;
                                break;
                            case 5:
                                buttonA.setBackgroundColor(Color.parseColor("#f27835"));
                                isAselected = 1;
                                this.optionSelected = 6;
                                break;
                            case 6:
                                buttonB.setBackgroundColor(Color.parseColor("#f27835"));
                                isBselected = 1;
                                this.optionSelected = 7;
                                break;
                            case 7:
                                buttonC.setBackgroundColor(Color.parseColor("#f27835"));
                                isCselected = 1;
                                this.optionSelected = 8;
                                break;
                            case 8:
                                buttonD.setBackgroundColor(Color.parseColor("#f27835"));
                                isDselected = 1;
                                this.optionSelected = 9;
                                break;
                            case 9:
                                buttonE.setBackgroundColor(Color.parseColor("#f27835"));
                                isEselected = 1;
                                this.optionSelected = 10;
                                break;
                        }
                    }
                    break;
                // Setting the text fires the watcher, so numericValue and isNumericEmpty match the
                // restored answer and a later save keeps it. The cursor is put at the end for
                // further typing.
                case NUMERIC_QUESTION:
                    String userAnswer = cq.getString(cq.getColumnIndex("numericUserSelectedOption"));
                    if (userAnswer != null) {
                        numericAnswer.setText(userAnswer);
                        numericAnswer.setSelection(userAnswer.length());
                    }
                    break;
                // Letter questions store one column per option. Several can be 1 on a multi-answer
                // row, and each one is highlighted on its own.
                default:
                    int isAOptionSelected = cq.getInt(cq.getColumnIndex("userGivenAnswerA"));
                    int isBOptionSelected = cq.getInt(cq.getColumnIndex("userGivenAnswerB"));
                    int isCOptionSelected = cq.getInt(cq.getColumnIndex("userGivenAnswerC"));
                    int isDOptionSelected = cq.getInt(cq.getColumnIndex("userGivenAnswerD"));
                    if (isAOptionSelected == 1) {
                        buttonA.setBackgroundColor(Color.parseColor("#f27835"));
                        isAselected = 1;
                    }
                    if (isBOptionSelected == 1) {
                        buttonB.setBackgroundColor(Color.parseColor("#f27835"));
                        isBselected = 1;
                    }
                    if (isCOptionSelected == 1) {
                        buttonC.setBackgroundColor(Color.parseColor("#f27835"));
                        isCselected = 1;
                    }
                    if (isDOptionSelected == 1) {
                        buttonD.setBackgroundColor(Color.parseColor("#f27835"));
                        isDselected = 1;
                    }
                    break;
            }
        }
    }

    /**
     * Used for any type that is neither integer nor numeric. The buttons are labelled A to D,
     * button E and the digit row are hidden, and the numeric input is hidden.
     */
    private void reset4AnswerButtons() {
        LinearLayout answerButtonLayout = (LinearLayout) findViewById(R.id.answerButtonLayout);
        answerButtonLayout.setVisibility(View.VISIBLE);
        LinearLayout answerInputLayout = (LinearLayout) findViewById(R.id.answerInputLayout);
        answerInputLayout.setVisibility(View.GONE);
        buttonE.setVisibility(View.GONE);
        LinearLayout linearForNumber = (LinearLayout) findViewById(R.id.linearForNumber);
        linearForNumber.setVisibility(View.GONE);
        buttonA.setText("A");
        buttonB.setText("B");
        buttonC.setText("C");
        buttonD.setText("D");
    }

    /**
     * Buttons A to D are relabelled as digits 5 to 8, and button E and the digit row (buttons F to
     * J) are shown. This matches the code table used by optionSelected and by submitResult.
     */
    private void reset10AnswerButtons() {
        LinearLayout answerButtonLayout = (LinearLayout) findViewById(R.id.answerButtonLayout);
        answerButtonLayout.setVisibility(View.VISIBLE);
        LinearLayout answerInputLayout = (LinearLayout) findViewById(R.id.answerInputLayout);
        answerInputLayout.setVisibility(View.GONE);
        buttonA.setText("5");
        buttonB.setText("6");
        buttonC.setText("7");
        buttonD.setText("8");
        buttonE.setVisibility(View.VISIBLE);
        LinearLayout linearForNumber = (LinearLayout) findViewById(R.id.linearForNumber);
        linearForNumber.setVisibility(View.VISIBLE);
    }

    /**
     * The text is cleared while the previous watcher is still attached, and then that watcher is
     * swapped for a new one. Keeping the reference in numericWatcher lets the next numeric
     * question remove it, so only one watcher edits numericValue at a time.
     */
    private void resetNumericField() {
        LinearLayout answerButtonLayout = (LinearLayout) findViewById(R.id.answerButtonLayout);
        answerButtonLayout.setVisibility(View.GONE);
        LinearLayout answerInputLayout = (LinearLayout) findViewById(R.id.answerInputLayout);
        answerInputLayout.setVisibility(View.VISIBLE);
        numericAnswer.setText("");
        numericAnswer.removeTextChangedListener(numericWatcher);
        numericAnswer.addTextChangedListener(numericWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text counts as not empty, even "-" or a rejected entry that is
                // about to be reverted.
                if (s.length() != 0) {
                    isNumericEmpty = false;
                    Matcher m = pattern.matcher(s);
                    if (m.matches()) {
                        // "00" and "-00" pass the pattern but are shown as "0". setText here runs
                        // this watcher again with "0", which matches and stores "0".
                        if (s.toString().equals("-00")
                                || s.toString().equals("00")) {
                            numericValue = "0";
                            numericAnswer.setText(numericValue);
                            numericAnswer.setSelection(numericAnswer.length());
                        } else {
                            numericValue = s.toString();
                        }
                    } else {
                        String[] array = s.toString().split("\\.", 2);
                        // One trailing point such as "12." stays on screen while typing, but the
                        // stored value drops it, so numericValue becomes "12". Before the point
                        // there must be a number: "-." stores nothing, as "-" does.
                        if (array.length == 2 && array[1].equals("")) {
                            numericValue = pattern.matcher(array[0]).matches() ? array[0] : null;
                        } else if (s.toString().equals("-")) {
                            numericValue = null;
                        } else {
                            // A rejected entry such as "1234567" shows the hint and puts back the
                            // last accepted value. If that value is null, the field is emptied,
                            // and that re-entry marks it empty.
                            showSnackToastTop(getResources().getString(R.string.answerInstruction));
                            numericAnswer.setText(numericValue);
                            numericAnswer.setSelection(numericAnswer.length());
                        }
                    }
                } else {
                    numericValue = null;
                    isNumericEmpty = true;
                }
            }
        });
    }

    /**
     * For text questions the imageBytes column holds the question text. It is shown in 22sp when
     * the display is at least 600 by 900 pixels, otherwise in 16sp. For example, 1080x1920 gets
     * 22sp. The bkant.ttf asset set last is the typeface that shows.
     */
    private void addTextIntoLayout(Cursor cqc) {
        String contentText = cqc.getString(cqc.getColumnIndex("imageBytes"));
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        TextView tv = new TextView(this);
        if (width >= 600 && height >= 900) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        } else {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        tv.setTextColor(Color.parseColor("#000000"));
        tv.setTypeface(tv.getTypeface(), Typeface.NORMAL);
        tv.setText(contentText);
        tv.setTypeface(Typeface.createFromAsset(getAssets(), "bkant.ttf"));
        // Clearing first keeps exactly one content view, since the same layout is reused for every
        // question.
        linearLayout.removeAllViews();
        linearLayout.addView(tv);
    }


    /**
     * If the row has no image bytes, a blank white image view is shown in place of the picture. A
     * double tap opens ViewQuestionDialog with the same bytes so the image can be viewed larger.
     * The bytes are final so the listener can capture them.
     */
    private void addImageIntoLayout(Cursor cqc) {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        ImageView img = new ImageView(this);
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        img.setAdjustViewBounds(true);
        final byte[] imageBytes = Utils.getByteImage(cqc);
        if (imageBytes != null) {
            img.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
        }
        img.setBackgroundColor(getResources().getColor(R.color.white));
        linearLayout.removeAllViews();
        linearLayout.addView(img);
        img.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onDoubleClick() {
                Bundle bundle = new Bundle();
                bundle.putByteArray("imageBytes", imageBytes);
                ViewQuestionDialog d = new ViewQuestionDialog();
                d.setArguments(bundle);
                d.show(getSupportFragmentManager(), "QSFMT");
            }
        });
    }

    /**
     * Buttons F to J are bound to the views with ids zero to four, so F stands for digit 0 and J
     * for digit 4. This matches the first five integer codes. listeners runs last because it wires
     * views found above.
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
        // The database helper comes from getInstance. Every read and write in this screen goes
        // through this field.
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
        toolbarTimer = (TextView) findViewById(R.id.toolbarTimer);
        Utils.setArialFont(toolbarTimer, this);
        prevButton = (Button) findViewById(R.id.prev);
        prevButton.setText(R.string.prev);
        nextButton = (Button) findViewById(R.id.next);
        nextButton.setText(R.string.next);
        markForReview = (Button) findViewById(R.id.markForReview);
        upDownTextView = (TextView) findViewById(R.id.upDownTextView);
        Utils.setArialFont(upDownTextView, this);
        expandableLayout = (ExpandableRelativeLayout) findViewById(R.id.expandableLayout);
        listeners();
    }

    /**
     * clear is assigned here rather than in initComponent, so it is only ready once initComponent
     * has finished. Both Close and Submit hide the keyboard and ask for confirmation before doing
     * anything.
     */
    private void listeners() {
        RelativeLayout upDownLayout = (RelativeLayout) findViewById(R.id.upDownLayout);
        upDownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleUpDowns();
            }
        });
        clear = (FloatingActionButton) findViewById(R.id.clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearAnswer();
            }
        });
        TextView testClose = (TextView) findViewById(R.id.testClose);
        testClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyboard(QuestionDisplay.this);
                Utils.sleepView(view);
                handlingDialog("Do you really want to close?", false);
            }
        });
        TextView testSubmit = (TextView) findViewById(R.id.testSubmit);
        testSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyboard(QuestionDisplay.this);
                Utils.sleepView(view);
                handlingDialog("Do you want to submit all your answers for this test?", true);
            }
        });
    }

    /**
     * On large screens running API 21 or later, the Material light alert theme is used. The later
     * setCancelable(true) call is the one that applies to the dialog. YES either submits or
     * finishes the screen, and NO only closes the dialog.
     */
    private void handlingDialog(String message, final boolean isSubmit) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if ((getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        }
        builder.setTitle("Confirm");
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        dialog.cancel();
                        if (isSubmit) {
                            submitResult();
                        } else {
                            finish();
                        }
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        dialog.cancel();
                    }
                });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * The label is set for the state the panel is about to leave: an expanded panel gets "show"
     * with a down arrow before toggle collapses it. Any pending auto-collapse is cancelled first,
     * so it cannot undo a manual toggle.
     */
    private void handleUpDowns() {
        actionHideShow();
        expandableLayout.toggle();
    }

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
     * Same cancel as actionHideShow, but the label matches the state the panel stays in, because
     * the panel is not toggled on this path.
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
     * Whichever branch runs, a new collapse is posted 3000 ms ahead. So the panel is open for
     * about three seconds after the latest question load, and earlier pending collapses are
     * dropped by the label helpers.
     */
    private void handleUpDownsTimer() {
        if (!expandableLayout.isExpanded()) {
            expandableLayout.expand();
            actionHideShow();
        } else {
            actionHideShowHandler();
        }
        showHideHandler.postDelayed(showHideRunnable, 3000);
    }

    /**
     * Must run before resetQT and before any next or previous lookup, because it sets
     * questionTypeId, currentQuestionId and mainType from the row. It also fills the header texts
     * and the counter, such as "3 of 20", and reopens the header panel for its timed collapse.
     */
    private void setCommonData(Cursor cq) {
        questionTypeId = cq.getInt(cq.getColumnIndex("questionTypeId"));
        currentQuestionId = cq.getInt(cq.getColumnIndex("questionId"));
        mainType = cq.getInt(cq.getColumnIndex("type"));

        String userAnswer = cq.getString(cq.getColumnIndex("numericUserSelectedOption"));

        int questionScoringType = cq.getInt(cq.getColumnIndex("isMultipleAnswer"));

        // The text set here is what the letter option handlers compare against to choose between
        // toggling one option and exclusive selection. Both places must use the same "Multiple
        // Answers" text.
        if (questionScoringType == 1) {
            questionType.setText("Multiple Answers");
        } else {
            questionType.setText("Single Answer");
        }

        TextView qcount = (TextView) findViewById(R.id.qcount);
        Utils.setArialFont(qcount, this);
        qcount.setText(String.format(Locale.ENGLISH, "%d of %d", qCount, totalQuestions));
        Integer posMark = cq.getInt(cq.getColumnIndex("positiveMark"));
        // The negative mark is read as a string and shown as stored, while the positive mark is
        // read as an integer.
        String negMark = cq.getString(cq.getColumnIndex("negativeMark"));
        String secVal = cq.getString(cq.getColumnIndex("section"));
        String mainQType = cq.getString(cq.getColumnIndex("questionType"));
        positiveMark.setText(String.format("Correct +%s", posMark));
        negativeMark.setText(String.format("Incorrect -%s", negMark));
        section.setText(secVal);
        mainQuestionTypes.setText(mainQType);
        // Filled early while the previous question's watcher may still be attached. resetQT later
        // empties the field and restores the same saved answer under the new watcher.
        if (questionTypeId == NUMERIC_QUESTION) {
            if (userAnswer != null && !userAnswer.equals("")) {
                numericAnswer.setText(userAnswer);
            }
        }
        handleUpDownsTimer();
    }

    /**
     * Highlights the status button of the row being shown and plays the zoom-in animation on it.
     * Marked and solved together get their own drawable. Otherwise marked takes precedence over
     * solved, and an untouched row gets the unattempted look.
     */
    private void setZooming(int cqid, int isSolved, int isMark) {
        Button statusButton = questionsStatusButton[cqid - 1];
        Animation zoomAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
        if (isMark == 1 && isSolved == 1) {
            statusButton.setBackground(getResources().getDrawable(R.drawable.current_question_marked_answered));
        } else if (isMark == 1) {
            statusButton.setBackground(getResources().getDrawable(R.drawable.current_question_marked));
        } else if (isSolved == 1) {
            statusButton.setBackground(getResources().getDrawable(R.drawable.current_question_attempted));
        } else {
            statusButton.setBackground(getResources().getDrawable(R.drawable.current_question_round_unattempted));
        }
        statusButton.startAnimation(zoomAnimation);
    }

    /**
     * If there are no rows, it returns without building anything, so totalQuestions stays 0 and
     * the array stays null. Each button is labelled Q1, Q2 and so on, in cursor order, and its
     * background shows whether it is answered, marked, both or neither.
     */
    private void setQuestionsStatus() {
        Cursor cq = qBankDB.getQuestionsFromMockTestQuestions();
        if (cq != null && cq.getCount() > 0) {
            totalQuestions = cq.getCount();
            LinearLayout qStatusLayout = (LinearLayout) findViewById(R.id.question_status);

            questionsStatusButton = new Button[cq.getCount()];
            int size = 40;
            int textSize = 9;
            // The starting size in pixels comes from the screen size class: XLARGE 80 with text
            // 19, LARGE 50 with 14, NORMAL 80 with 11, and otherwise 40 with 9.
            switch (getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK) {
                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    size = 80;
                    textSize = 19;
                    break;
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    size = 50;
                    textSize = 14;
                    break;
                case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                    size = 80;
                    textSize = 11;
                    break;
                default:
                    size = 40;
                    textSize = 9;
                    break;
            }

            // Later checks override the size. A display taller than 1280 pixels gets 119, and TV
            // density is checked last, so it wins with 55. For example, a NORMAL screen 1920
            // pixels tall gets 119 with text size 11.
            int height = getResources().getDisplayMetrics().heightPixels;
            if (height > 1280) {
                size = 119;
            }
            if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_TV) {
                size = 55;
            }
            int i = 0;
            int qcount = 0;
            while (cq.moveToNext()) {
                Button questionStatusView = new Button(this);
                questionStatusView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                questionStatusView.setTextColor(Color.parseColor("#1B1B1B"));
                questionStatusView.setTypeface(Typeface.createFromAsset(getAssets(),
                        "arial.ttf"));
                qcount++;
                questionStatusView.setText("Q" + qcount);
                questionStatusView.setTextSize(textSize);
                questionStatusView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams buttonLayoutParams = (LinearLayout.LayoutParams) questionStatusView
                        .getLayoutParams();
                buttonLayoutParams.setMargins(0, 0, 10, 0);
                questionStatusView.setLayoutParams(buttonLayoutParams);
                int isSolved = cq.getInt(cq.getColumnIndex("isSolved"));
                int isMarked = cq.getInt(cq.getColumnIndex("isMarked"));
                if (isSolved == 1 && isMarked == 1) {
                    questionStatusView.setBackground(getResources().getDrawable(R.drawable.marked_answered_question_button));
                } else if (isSolved == 1) {
                    questionStatusView.setBackground(getResources().getDrawable(R.drawable.attempted_question_button));
                } else if (isMarked == 1) {
                    questionStatusView.setBackground(getResources().getDrawable(R.drawable.marked_question_button));
                } else {
                    questionStatusView.setBackground(getResources().getDrawable(R.drawable.round_button));
                }
                qStatusLayout.addView(questionStatusView);
                questionsStatusButton[i] = questionStatusView;
                // The view id doubles as the array index, so the tap handler passes the index and
                // getQuestion adds one to get the one-based position.
                questionsStatusButton[i].setId(i);
                i++;
            }
            // getCount does not depend on the cursor position, so it still gives the row count
            // after the while loop has used up the cursor.
            for (i = 0; i < cq.getCount(); i++) {
                questionsStatusButton[i].setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Utils.hideKeyboard(QuestionDisplay.this);
                        getQuestion(v.getId());
                    }
                });
            }
            Utils.closeResultSet(cq);
        }
    }

    /**
     * Saves the question on screen, then loads the one at position viewId plus one. The save
     * always writes the mark as 0, so jumping by tapping the strip clears any review mark on the
     * question being left. The navigation buttons are then set for the new position.
     */
    private void getQuestion(int viewId) {
        int qc = viewId + 1;
        isMarked = 0;
        Utils.hideKeyboard(this);
        // setDuration records the current reading in finishTiming and returns the seconds since
        // startTiming. For example, "1:10" to "2:05" gives 55, which is added to the row's
        // timeTaken of 40, so 95 is saved.
        ReturnMethodValues rmv = setDuration();
        int currentIsSolved = rmv.getSolved();
        Double qdur = rmv.getQuestionTime();
        Cursor cq = qBankDB.getCurrentMockTestQuestion(currentQuestionId);
        if (cq != null && cq.getCount() > 0) {
            cq.moveToFirst();
            int question_time = cq.getInt(cq.getColumnIndex("timeTaken"));
            String userAnswer = cq.getString(cq.getColumnIndex("numericUserSelectedOption"));
            if (questionTypeId == NUMERIC_QUESTION) {
                ReturnMethodValues numericValues = setNumericLogic(userAnswer);
                currentIsSolved = numericValues.getSolved();
                userAnswer = numericValues.getUserSelected();
            }
            // On integer questions, buttons A to D stand for digits. Their flags are zeroed so no
            // letter columns are written, and the answer travels only in optionSelected. Other
            // types zero optionSelected instead.
            if (questionTypeId == INTEGER_QUESTION) {
                isAselected = 0;
                isBselected = 0;
                isCselected = 0;
                isDselected = 0;
            } else {
                optionSelected = 0;
            }
            int id = cq.getInt(cq.getColumnIndex("id"));
            changeQuestionStatus(id, currentIsSolved, isMarked);
            Utils.closeResultSet(cq);
            qBankDB.updateMockTestQuestion(currentQuestionId, currentIsSolved, isAselected,
                    isBselected, isCselected, isDselected, qdur.intValue() + question_time, optionSelected,
                    0, userAnswer);
            // The flags are cleared after the save so the next row starts from nothing.
            // resetUnselectedButtonColor then raises only the flags that row has saved.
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
        Cursor cq_tapped = qBankDB.getMockTestQuestion(qc);
        if (cq_tapped != null && cq_tapped.moveToFirst()) {
            qCount = qc;
            setCommonData(cq_tapped);

            int cqid_tapped = cq_tapped.getInt(cq_tapped.getColumnIndex("id"));
            int isSolved_tapped = cq_tapped.getInt(cq_tapped.getColumnIndex("isSolved"));
            int isMark_tapped = cq_tapped.getInt(cq_tapped.getColumnIndex("isMarked"));

            setZooming(cqid_tapped, isSolved_tapped, isMark_tapped);
            resetQT(cq_tapped);
            // The next question's time counts from the reading taken at this save. This only
            // happens when the tapped row was actually found.
            startTiming = finishTiming;
            Utils.closeResultSet(cq_tapped);
        }

        setEnabled(clear);
        Cursor lastQuestion = qBankDB.getNextMockTestQuestion(currentQuestionId);
        if (lastQuestion != null && lastQuestion.getCount() > 0) {
            setEnabled(nextButton);
            markForReview.setText(getResources().getString(R.string.markForReview));
            setEnabledWithFlag(markForReview, 1);
        } else {
            setDisabled(nextButton);
            // On the last question, Mark for review is only turned off when the timer reads
            // exactly the zero_timer text. Otherwise it is relabelled for the last question.
            if (toolbarTimer.getText().toString().trim().equals(getResources().getString(R.string.zero_timer).trim())) {
                setDisabled(markForReview);
            } else {
                markForReview.setText(getResources().getString(R.string.markForReviewLast));
            }
        }
        Utils.closeResultSet(lastQuestion);

        // Previous is turned on above before the lookup and corrected here, so the first question
        // ends up with it turned off.
        Cursor firstQuestion = qBankDB.getPreviousMockTestQuestion(currentQuestionId);
        if (firstQuestion != null && firstQuestion.getCount() > 0) {
            setEnabled(prevButton);
        } else {
            setDisabled(prevButton);
        }
        Utils.closeResultSet(firstQuestion);
    }

    /**
     * Saves the current answer unmarked, moves one row back and scrolls the strip to it. Next and
     * the normal review label are restored, since there is now a question after this one. Previous
     * is turned off again when the new row is the first.
     */
    public void previousButton(View view) {
        Utils.hideKeyboard(this);
        isMarked = 0;
        // Page 1 makes setCurrentQuestionStatus skip the database write when the current row id is
        // 1. The status button is still repainted.
        setCurrentQuestionStatus(1, 0);
        setEnabled(nextButton);
        markForReview.setText(getResources().getString(R.string.markForReview));
        Cursor cqp = qBankDB.getPreviousMockTestQuestion(currentQuestionId);
        if (cqp.moveToFirst()) {
            qCount--;
            setCommonData(cqp);

            int cqp_id = cqp.getInt(cqp.getColumnIndex("id"));
            int isSolved_prev = cqp.getInt(cqp.getColumnIndex("isSolved"));
            int isMark_prev = cqp.getInt(cqp.getColumnIndex("isMarked"));

            setZooming(cqp_id, isSolved_prev, isMark_prev);
            autoSmoothScroll(cqp_id);
            resetQT(cqp);
            Utils.closeResultSet(cqp);
        }
        // Runs even when no previous row was found, so time already counted is not counted again.
        startTiming = finishTiming;
        Cursor firstQuestion = qBankDB.getPreviousMockTestQuestion(currentQuestionId);
        if (!firstQuestion.moveToNext()) {
            setDisabled(prevButton);
        }
        Utils.closeResultSet(firstQuestion);
    }

    /**
     * Saves the current answer unmarked, moves one row forward and scrolls the strip to it. On
     * arriving at the last question, Next is turned off and Mark for review gets the last-question
     * label.
     */
    public void nextButton(View view) {
        Utils.hideKeyboard(this);
        isMarked = 0;
        // Page 2 skips the database write when the current row id equals totalQuestions, meaning
        // the last row.
        setCurrentQuestionStatus(2, 0);
        setEnabled(prevButton);
        Cursor cqn = qBankDB.getNextMockTestQuestion(currentQuestionId);
        if (cqn != null && cqn.moveToFirst()) {
            qCount++;
            setCommonData(cqn);

            int cqn_id = cqn.getInt(cqn.getColumnIndex("id"));
            int isSolved_next = cqn.getInt(cqn.getColumnIndex("isSolved"));
            int isMark_next = cqn.getInt(cqn.getColumnIndex("isMarked"));

            setZooming(cqn_id, isSolved_next, isMark_next);

            autoSmoothScroll(cqn_id);
            resetQT(cqn);
            Utils.closeResultSet(cqn);
        }
        startTiming = finishTiming;
        Cursor lastQuestion = qBankDB.getNextMockTestQuestion(currentQuestionId);
        if (!lastQuestion.moveToNext()) {
            setDisabled(nextButton);
            markForReview.setText(getResources().getString(R.string.markForReviewLast));
        }
        Utils.closeResultSet(lastQuestion);
    }

    /**
     * Decides the numeric answer and solved flag to save. An empty field gives unsolved with no
     * answer. Otherwise a newly accepted value is saved and marked solved. Any value that parses
     * to zero, such as "-0.0", is saved as "0", and the value is used up. With no accepted value,
     * such as "-", the stored answer is kept, and the question counts as solved only if that
     * stored answer is not empty.
     */
    private ReturnMethodValues setNumericLogic(String userAnswer) {
        ReturnMethodValues rmv = new ReturnMethodValues();
        int isSolved;
        if (isNumericEmpty) {
            isSolved = 0;
            userAnswer = null;
        } else {
            if (numericValue != null && !numericValue.equals("")) {
                if (Double.parseDouble(numericValue) == 0) {
                    numericValue = "0";
                }
                isSolved = 1;
                userAnswer = numericValue;
                numericValue = null;
            } else if (userAnswer == null || userAnswer.equals("")) {
                isSolved = 0;
            } else {
                isSolved = 1;
            }
        }
        rmv.setSolved(isSolved);
        rmv.setUserSelected(userAnswer);
        return rmv;
    }

    /**
     * Reads the timer into finishTiming and returns the seconds since startTiming, plus solved as
     * 1 if any of the ten flags is raised. An empty start counts as zero and an empty finish as
     * zero. It does not move startTiming; callers copy finishTiming into it after loading the next
     * question.
     */
    private ReturnMethodValues setDuration() {
        ReturnMethodValues rmv = new ReturnMethodValues();
        int currentIsSolved;
        double startSeconds;
        double finishSeconds = 0;
        double qActualDuration;

        finishTiming = toolbarTimer.getText().toString();
        if (!startTiming.isEmpty()) {
            // Both readings are "m:ss", so index 0 is minutes and index 1 is seconds. For example,
            // "12:07" gives 727.
            String[] starTimeArray = startTiming.split(":");
            double stMin = Double.parseDouble(starTimeArray[0]);
            double stSec = Double.parseDouble(starTimeArray[1]);
            startSeconds = stMin * 60 + stSec;
        } else {
            startSeconds = 0;
        }
        if (!finishTiming.isEmpty()) {
            String[] finishTimeArray = finishTiming.split(":");
            double fiMin = Double.parseDouble(finishTimeArray[0]);
            double fiSec = Double.parseDouble(finishTimeArray[1]);
            finishSeconds = fiMin * 60 + fiSec;
        }
        qActualDuration = finishSeconds - startSeconds;
        if (isAselected == 1 || isBselected == 1 || isCselected == 1 || isDselected == 1
                || isEselected == 1 || isFselected == 1 || isGselected == 1 || isHselected == 1
                || isIselected == 1 || isJselected == 1) {
            currentIsSolved = 1;
        } else {
            currentIsSolved = 0;
        }

        rmv.setSolved(currentIsSolved);
        rmv.setQuestionTime(qActualDuration);
        return rmv;
    }

    /**
     * The empty body swallows the back key, so the test can only be left through the Close or
     * Submit dialogs.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Stops the clock, saves the question on screen together with its review mark, and then grades
     * every row. The graded list is sent as JSON. On a 200 reply with a body, a summary is stored
     * and the result screen opens. A 302 or a string body in place of an object sends the user to
     * login. Other failures only show a message and leave the test open.
     */
    private void submitResult() {
        if (!isFinishing()) {
            showProgress(this, "Submitting Test");
        }
        // The clock is stopped before setDuration reads it, so the final time saved and the
        // elapsed time stored on success use the same frozen value.
        customHandler.removeCallbacks(updateTimerThread);
        ReturnMethodValues rmv = setDuration();
        int currentIsSolved = rmv.getSolved();
        Double qdur = rmv.getQuestionTime();
        int question_time;
        Cursor cq = qBankDB.getCurrentMockTestQuestion(currentQuestionId);
        if (cq != null && cq.moveToFirst()) {
            question_time = cq.getInt(cq.getColumnIndex("timeTaken"));
            String userAnswer = cq.getString(cq.getColumnIndex("numericUserSelectedOption"));
            if (questionTypeId == NUMERIC_QUESTION) {
                ReturnMethodValues numericValues = setNumericLogic(userAnswer);
                currentIsSolved = numericValues.getSolved();
                userAnswer = numericValues.getUserSelected();
            }
            if (questionTypeId == INTEGER_QUESTION) {
                isAselected = 0;
                isBselected = 0;
                isCselected = 0;
                isDselected = 0;
            } else {
                optionSelected = 0;
            }
            qBankDB.updateMockTestQuestion(currentQuestionId, currentIsSolved, isAselected,
                    isBselected, isCselected, isDselected, qdur.intValue() + question_time, optionSelected, isMarked, userAnswer);
            Utils.closeResultSet(cq);
        }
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
        startTiming = finishTiming;
        qBankDB = DBHelper.getInstance(this);
        int testId;
        int questionId;
        int answerA;
        int answerB;
        int answerC;
        int answerD;
        String optionSelectedDisplay;
        boolean result;
        boolean[] selections;
        QuestionResult questionResult;
        int correctIsSolved;
        int userSelectedOption;
        // Each row gets a graded outcome: 1 correct, 0 wrong, 2 not attempted. testId comes from
        // the rows and ends up as the last row's value, or 0 when there are no rows.
        Cursor cqc = qBankDB.getQuestionsFromMockTestQuestions();
        Set<QuestionResult> questions = new HashSet<>();
        testId = 0;
        while (cqc.moveToNext()) {
            optionSelectedDisplay = null;
            questionId = cqc.getInt(cqc.getColumnIndex("questionId"));
            testId = cqc.getInt(cqc.getColumnIndex("testId"));
            Integer time_taken = cqc.getInt(cqc.getColumnIndex("timeTaken"));
            int userGivenAnswerA = cqc.getInt(cqc.getColumnIndex("userGivenAnswerA"));
            int userGivenAnswerB = cqc.getInt(cqc.getColumnIndex("userGivenAnswerB"));
            int userGivenAnswerC = cqc.getInt(cqc.getColumnIndex("userGivenAnswerC"));
            int userGivenAnswerD = cqc.getInt(cqc.getColumnIndex("userGivenAnswerD"));
            answerA = cqc.getInt(cqc.getColumnIndex("answerA"));
            answerB = cqc.getInt(cqc.getColumnIndex("answerB"));
            answerC = cqc.getInt(cqc.getColumnIndex("answerC"));
            answerD = cqc.getInt(cqc.getColumnIndex("answerD"));
            int questionTypeId = cqc.getInt(cqc.getColumnIndex("questionTypeId"));
            currentIsSolved = cqc.getInt(cqc.getColumnIndex("isSolved"));
            if (questionTypeId != INTEGER_QUESTION) {
                if (questionTypeId == NUMERIC_QUESTION) {
                    selections = new boolean[]{true};
                    float allowedDifference = cqc.getFloat(cqc.getColumnIndex("numericAnswerDifference"));
                    String numericAnswer = cqc.getString(cqc.getColumnIndex("numericAnswer"));
                    String numericUserSelectedOption = cqc.getString(cqc.getColumnIndex("numericUserSelectedOption"));
                    // A comma-separated key is treated as an inclusive range, whichever end comes
                    // first. For example, key "3.5,2.5" with answer "3" gives 1. A key with any
                    // other number of parts is recorded as 2.
                    if (numericAnswer != null && numericAnswer.contains(",") && currentIsSolved == 1) {
                        // answer given as a "min,max" range
                        String[] rangeArray = numericAnswer.split(",");
                        if (rangeArray.length == 2 && numericUserSelectedOption != null) {
                            float ansOne = Float.parseFloat(rangeArray[0]);
                            float ansTwo = Float.parseFloat(rangeArray[1]);
                            float userAns = Float.parseFloat(numericUserSelectedOption.trim());
                            result = Math.min(ansOne, ansTwo) <= userAns && Math.max(ansOne, ansTwo) >= userAns;
                            correctIsSolved = result ? 1 : 0;
                        } else {
                            correctIsSolved = 2;
                        }
                    } else {
                        // Simple comparison
                        if (numericAnswer != null && currentIsSolved == 1) {
                            float answerCorrect = Float.parseFloat(numericAnswer.trim());
                            float answerGiven = Float.parseFloat(numericUserSelectedOption.trim());
                            float absDifference = Math.abs(answerCorrect - answerGiven);
                            result = absDifference <= allowedDifference;
                            correctIsSolved = result ? 1 : 0;
                        } else {
                            correctIsSolved = 2;
                        }
                    }
                    questionResult = new QuestionResult(questionId, selections, Long.valueOf(time_taken),
                            correctIsSolved, numericUserSelectedOption);
                    questions.add(questionResult);
                } else {
                    // A letter question is correct only when all four user flags equal the key
                    // exactly. So a multi-answer row with only some of the right options counts as
                    // wrong.
                    if (currentIsSolved == 1) {
                        result = answerA == userGivenAnswerA && answerB == userGivenAnswerB &&
                                answerC == userGivenAnswerC && answerD == userGivenAnswerD;
                        correctIsSolved = result ? 1 : 0;
                    } else {
                        correctIsSolved = 2;
                    }
                    // When several letters are chosen, the display keeps the last one set in A to
                    // D order. For example, A and C together give "C". The full choice goes in
                    // selections.
                    if (userGivenAnswerA == 1) {
                        optionSelectedDisplay = "A";
                    }
                    if (userGivenAnswerB == 1) {
                        optionSelectedDisplay = "B";
                    }
                    if (userGivenAnswerC == 1) {
                        optionSelectedDisplay = "C";
                    }
                    if (userGivenAnswerD == 1) {
                        optionSelectedDisplay = "D";
                    }
                    selections = new boolean[]{
                            userGivenAnswerA == 1, userGivenAnswerB == 1, userGivenAnswerC == 1,
                            userGivenAnswerD == 1};
                    questionResult = new QuestionResult(questionId, selections, -Long.valueOf(time_taken),
                            correctIsSolved, optionSelectedDisplay);
                    questions.add(questionResult);
                }
            } else {
                correctIsSolved = 2;
                int answerE = cqc.getInt(cqc.getColumnIndex("answerE"));
                int answerF = cqc.getInt(cqc.getColumnIndex("answerF"));
                int answerG = cqc.getInt(cqc.getColumnIndex("answerG"));
                int answerH = cqc.getInt(cqc.getColumnIndex("answerH"));
                int answerI = cqc.getInt(cqc.getColumnIndex("answerI"));
                int answerJ = cqc.getInt(cqc.getColumnIndex("answerJ"));
                userSelectedOption = cqc.getInt(cqc.getColumnIndex("userSelectedOption"));
                if (currentIsSolved == 1) {
                    if (userSelectedOption != 0) {
                        // Stored codes are one-based, so subtracting one gives the digit 0 to 9.
                        // The digit is checked against answerA to answerJ in order. For example, a
                        // stored 7 gives digit 6, which is displayed as "6" and checked against
                        // answerG.
                        userSelectedOption--;
                        optionSelectedDisplay = String.valueOf(userSelectedOption);
                        switch (userSelectedOption) {
                            case 0:
                                result = answerA == 1;
                                break;
                            case 1:
                                result = answerB == 1;
                                break;
                            case 2:
                                result = answerC == 1;
                                break;
                            case 3:
                                result = answerD == 1;
                                break;
                            case 4:
                                result = answerE == 1;
                                break;
                            case 5:
                                result = answerF == 1;
                                break;
                            case 6:
                                result = answerG == 1;
                                break;
                            case 7:
                                result = answerH == 1;
                                break;
                            case 8:
                                result = answerI == 1;
                                break;
                            case 9:
                                result = answerJ == 1;
                                break;
                            default:
                                result = false;
                                break;
                        }
                    } else {
                        result = false;
                    }
                    correctIsSolved = result ? 1 : 0;
                } else {
                    optionSelectedDisplay = null;
                }
                // Integer questions send four false selections. The chosen digit travels only in
                // the display string.
                questionResult = new QuestionResult(questionId,
                        new boolean[]{false, false, false, false}, Long.valueOf(time_taken),
                        correctIsSolved, optionSelectedDisplay);
                questions.add(questionResult);
            }
        }
        Utils.closeResultSet(cqc);
        TestResultRequest tr = new TestResultRequest(testId, questions);
        String JAuth = Utils.getJAuth(this);
        String cType = Utils.getContentType(3);
        String sendData = new Gson().toJson(tr);
        RetrofitServices selrirenService = RetrofitBuilder.getClient(StaticConstants.TIME_OUT_NORMAL, false).create(RetrofitServices.class);
        Call<SubmitMockTestResponse> submitMockTestCall = selrirenService.submitPracticeTest(JAuth, cType, sendData);
        submitMockTestCall.enqueue(new Callback<SubmitMockTestResponse>() {
            @Override
            public void onResponse(Call<SubmitMockTestResponse> call, Response<SubmitMockTestResponse> response) {
                if (response.code() == 200 && response.isSuccessful()) {
                    SubmitMockTestResponse r = response.body();
                    if (r != null) {
                        // The elapsed clock time in whole seconds is what goes into the duration
                        // field. For example, 754000 ms gives 754.
                        long second = TimeUnit.MILLISECONDS.toSeconds(updatedTime);
                        MockTestVo set = new MockTestVo();
                        set.setId(0);
                        set.setName("Practice Test");
                        set.setDurationInMinutes(Long.valueOf(second).intValue());
                        DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                        set.setStrExamDate(sdf.format(new Date()));
                        set.setNumberOfQuestions(r.getTotalQuestions());
                        // Attempted is total minus unattempted, and incorrect is attempted minus
                        // correct. For example, 20 total, 5 unattempted and 12 correct give 15
                        // attempted and 3 incorrect. Score and out-of-score use the correct count
                        // and the question count.
                        set.setAttemptedQuestions(r.getTotalQuestions() - r.getUnAttemptedQuestions());
                        set.setScore(Double.valueOf(r.getCorrectAnswers()).intValue());
                        set.setOutOfScore(r.getTotalQuestions());
                        set.setCorrectAnswer(Double.valueOf(r.getCorrectAnswers()).intValue());
                        set.setInCorrectAnswer(r.getTotalQuestions() - r.getUnAttemptedQuestions() -
                                Double.valueOf(r.getCorrectAnswers()).intValue());
                        set.setBonus(0.0);
                        set.setTestType(3);
                        // The delete runs before the insert, and the progress indicator is
                        // dismissed before the result screen starts. finish keeps this test screen
                        // off the back stack.
                        qBankDB.deleteRecordFromTestResult();
                        qBankDB.insertIntoTestResult(set);
                        dismissProgress();
                        Intent resultIntent = new Intent(QuestionDisplay.this, TestResult.class);
                        startActivity(resultIntent);
                        finish();
                    } else {
                        dismissProgress();
                        Utils.showSnackToast(container, "No questions available!");
                    }
                } else {
                    if (response.code() == 302) {
                        dismissProgress();
                        redirectToLogin();
                    } else {
                        dismissProgress();
                        Utils.showSnackToast(container, "Please check your internet connection!");
                    }
                }
            }

            @Override
            public void onFailure(Call<SubmitMockTestResponse> call, Throwable e) {
                dismissProgress();
                String message = e.getLocalizedMessage();
                // A Gson parse failure that reports a string where an object was expected is sent
                // to login, like a 302 reply. Any other failure only shows the connection message.
                if (message != null && message.toLowerCase().contains("Expected BEGIN_OBJECT but was STRING at ".trim().toLowerCase())) {
                    redirectToLogin();
                } else {
                    Utils.showSnackToast(container, "Please check your internet connection!");
                }
            }
        });
    }

    /**
     * Whether the tap selects or deselects depends only on the button's current background colour.
     * If it equals the first value checked, the option becomes selected; if it equals the second,
     * it becomes unselected; any other colour changes nothing. On multi-answer rows only this
     * button toggles. Otherwise the selection is exclusive, so the other nine buttons are painted
     * unselected and their flags cleared. Code 6 is digit 5, which this button shows on integer
     * questions.
     */
    public void optionASelected(View view) {
        ColorDrawable viewColor = (ColorDrawable) view.getBackground();
        int colorId = viewColor.getColor();
        if (questionType != null && questionType.getText().equals("Multiple Answers")) {
            if (colorId == -13355980) {
                if (questionTypeId != INTEGER_QUESTION) {
                    // The log code follows what the button means on this question: letter A
                    // normally, digit five on integer questions.
                    Utils.insertLog(this, LogActivity.OPTION_A_SELECTED.getCode(), "" + currentQuestionId);
                } else {
                    Utils.insertLog(this, LogActivity.OPTION_FIVE_SELECTED.getCode(), "" + currentQuestionId);
                }
                isAselected = 1;
                optionSelected = 6;
                buttonA.setBackgroundColor(Color.parseColor("#f27835"));
            } else if (colorId == -886731) {
                if (questionTypeId != INTEGER_QUESTION) {
                    Utils.insertLog(this, LogActivity.OPTION_A_DESELECTED.getCode(), "" + currentQuestionId);
                } else {
                    Utils.insertLog(this, LogActivity.OPTION_FIVE_DESELECTED.getCode(), "" + currentQuestionId);
                }
                buttonA.setBackgroundColor(Color.parseColor("#343434"));
                isAselected = 0;
                optionSelected = 0;
            }
        } else {
            if (colorId == -13355980) {
                if (questionTypeId != INTEGER_QUESTION) {
                    Utils.insertLog(this, LogActivity.OPTION_A_SELECTED.getCode(), "" + currentQuestionId);
                } else {
                    Utils.insertLog(this, LogActivity.OPTION_FIVE_SELECTED.getCode(), "" + currentQuestionId);
                }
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
                    Utils.insertLog(this, LogActivity.OPTION_A_DESELECTED.getCode(), "" + currentQuestionId);
                } else {
                    Utils.insertLog(this, LogActivity.OPTION_FIVE_DESELECTED.getCode(), "" + currentQuestionId);
                }
                buttonA.setBackgroundColor(Color.parseColor("#343434"));
                isAselected = 0;
                optionSelected = 0;
            }
        }
    }

    /**
     * Same toggle rules as optionASelected for the second button. Code 7 is digit 6, and the log
     * names letter B or digit six depending on the question type.
     */
    public void optionBSelected(View view) {
        ColorDrawable viewColor = (ColorDrawable) view.getBackground();
        int colorId = viewColor.getColor();
        if (questionType != null && questionType.getText().equals("Multiple Answers")) {
            if (colorId == -13355980) {
                if (questionTypeId != INTEGER_QUESTION) {
                    Utils.insertLog(this, LogActivity.OPTION_B_SELECTED.getCode(), "" + currentQuestionId);
                } else {
                    Utils.insertLog(this, LogActivity.OPTION_SIX_SELECTED.getCode(), "" + currentQuestionId);
                }
                buttonB.setBackgroundColor(Color.parseColor("#f27835"));
                isBselected = 1;
                optionSelected = 7;
            } else if (colorId == -886731) {
                if (questionTypeId != INTEGER_QUESTION) {
                    Utils.insertLog(this, LogActivity.OPTION_B_DESELECTED.getCode(), "" + currentQuestionId);
                } else {
                    Utils.insertLog(this, LogActivity.OPTION_SIX_DESELECTED.getCode(), "" + currentQuestionId);
                }
                buttonB.setBackgroundColor(Color.parseColor("#343434"));
                isBselected = 0;
                optionSelected = 0;
            }
        } else {
            if (colorId == -13355980) {
                if (questionTypeId != INTEGER_QUESTION) {
                    Utils.insertLog(this, LogActivity.OPTION_B_SELECTED.getCode(), "" + currentQuestionId);
                } else {
                    Utils.insertLog(this, LogActivity.OPTION_SIX_SELECTED.getCode(), "" + currentQuestionId);
                }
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
                    Utils.insertLog(this, LogActivity.OPTION_B_DESELECTED.getCode(), "" + currentQuestionId);
                } else {
                    Utils.insertLog(this, LogActivity.OPTION_SIX_DESELECTED.getCode(), "" + currentQuestionId);
                }
                buttonB.setBackgroundColor(Color.parseColor("#343434"));
                isBselected = 0;
                optionSelected = 0;
            }
        }
    }

    /**
     * Same toggle rules as optionASelected for the third button. Code 8 is digit 7, and the log
     * names letter C or digit seven depending on the question type.
     */
    public void optionCSelected(View view) {
        ColorDrawable viewColor = (ColorDrawable) view.getBackground();
        int colorId = viewColor.getColor();
        if (questionType != null && questionType.getText().equals("Multiple Answers")) {
            if (colorId == -13355980) {
                if (questionTypeId != INTEGER_QUESTION) {
                    Utils.insertLog(this, LogActivity.OPTION_C_SELECTED.getCode(), "" + currentQuestionId);
                } else {
                    Utils.insertLog(this, LogActivity.OPTION_SEVEN_SELECTED.getCode(), "" + currentQuestionId);
                }
                buttonC.setBackgroundColor(Color.parseColor("#f27835"));
                isCselected = 1;
                optionSelected = 8;
            } else if (colorId == -886731) {
                if (questionTypeId != INTEGER_QUESTION) {
                    Utils.insertLog(this, LogActivity.OPTION_C_DESELECTED.getCode(), "" + currentQuestionId);
                } else {
                    Utils.insertLog(this, LogActivity.OPTION_SEVEN_DESELECTED.getCode(), "" + currentQuestionId);
                }
                buttonC.setBackgroundColor(Color.parseColor("#343434"));
                isCselected = 0;
                optionSelected = 0;
            }
        } else {
            if (colorId == -13355980) {
                if (questionTypeId != INTEGER_QUESTION) {
                    Utils.insertLog(this, LogActivity.OPTION_C_SELECTED.getCode(), "" + currentQuestionId);
                } else {
                    Utils.insertLog(this, LogActivity.OPTION_SEVEN_SELECTED.getCode(), "" + currentQuestionId);
                }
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
                    Utils.insertLog(this, LogActivity.OPTION_C_DESELECTED.getCode(), "" + currentQuestionId);
                } else {
                    Utils.insertLog(this, LogActivity.OPTION_SEVEN_DESELECTED.getCode(), "" + currentQuestionId);
                }
                buttonC.setBackgroundColor(Color.parseColor("#343434"));
                isCselected = 0;
                optionSelected = 0;

            }
        }
    }

    /**
     * Same toggle rules as optionASelected for the fourth button. Code 9 is digit 8, and the log
     * names letter D or digit eight depending on the question type.
     */
    public void optionDSelected(View view) {
        ColorDrawable viewColor = (ColorDrawable) view.getBackground();
        int colorId = viewColor.getColor();
        if (questionType != null && questionType.getText().equals("Multiple Answers")) {
            if (colorId == -13355980) {
                if (questionTypeId != INTEGER_QUESTION) {
                    Utils.insertLog(this, LogActivity.OPTION_D_SELECTED.getCode(), "" + currentQuestionId);
                } else {
                    Utils.insertLog(this, LogActivity.OPTION_EIGHT_SELECTED.getCode(), "" + currentQuestionId);
                }
                buttonD.setBackgroundColor(Color.parseColor("#f27835"));
                isDselected = 1;
                optionSelected = 9;
            } else if (colorId == -886731) {
                if (questionTypeId != INTEGER_QUESTION) {
                    Utils.insertLog(this, LogActivity.OPTION_D_DESELECTED.getCode(), "" + currentQuestionId);
                } else {
                    Utils.insertLog(this, LogActivity.OPTION_EIGHT_DESELECTED.getCode(), "" + currentQuestionId);
                }
                buttonD.setBackgroundColor(Color.parseColor("#343434"));
                isDselected = 0;
                optionSelected = 0;
            }
        } else {
            if (colorId == -13355980) {
                if (questionTypeId != INTEGER_QUESTION) {
                    Utils.insertLog(this, LogActivity.OPTION_D_SELECTED.getCode(), "" + currentQuestionId);
                } else {
                    Utils.insertLog(this, LogActivity.OPTION_EIGHT_SELECTED.getCode(), "" + currentQuestionId);
                }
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
                    Utils.insertLog(this, LogActivity.OPTION_D_DESELECTED.getCode(), "" + currentQuestionId);
                } else {
                    Utils.insertLog(this, LogActivity.OPTION_EIGHT_DESELECTED.getCode(), "" + currentQuestionId);
                }
                buttonD.setBackgroundColor(Color.parseColor("#343434"));
                isDselected = 0;
                optionSelected = 0;
            }
        }
    }

    /**
     * Button E is only visible on integer questions, so it always selects exclusively and writes
     * no log. Code 10 is digit 9.
     */
    public void optionESelected(View view) {
        ColorDrawable viewColor = (ColorDrawable) view.getBackground();
        int colorId = viewColor.getColor();
        if (colorId == -13355980) {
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

        }
    }

    /**
     * The digit-zero button, stored as code 1. Like the other digit buttons, selecting it clears
     * all nine other buttons and writes no log. Tapping it again, when its colour matches the
     * second value, clears the code.
     */
    public void optionZeroSelected(View view) {
        ColorDrawable viewColor = (ColorDrawable) view.getBackground();
        int colorId = viewColor.getColor();
        if (colorId == -13355980) {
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

        }
    }

    /**
     * The digit-one button, stored as code 2. Selection is exclusive across all ten buttons.
     */
    public void optionOneSelected(View view) {
        ColorDrawable viewColor = (ColorDrawable) view.getBackground();
        int colorId = viewColor.getColor();
        if (colorId == -13355980) {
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

        }
    }

    /**
     * The digit-two button, stored as code 3. Selection is exclusive across all ten buttons.
     */
    public void optionTwoSelected(View view) {
        ColorDrawable viewColor = (ColorDrawable) view.getBackground();
        int colorId = viewColor.getColor();
        if (colorId == -13355980) {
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

        }
    }

    /**
     * The digit-three button, stored as code 4. Selection is exclusive across all ten buttons.
     */
    public void optionThreeSelected(View view) {
        ColorDrawable viewColor = (ColorDrawable) view.getBackground();
        int colorId = viewColor.getColor();
        if (colorId == -13355980) {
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

        }
    }

    /**
     * The digit-four button, stored as code 5. Selection is exclusive across all ten buttons.
     */
    public void optionFourSelected(View view) {
        ColorDrawable viewColor = (ColorDrawable) view.getBackground();
        int colorId = viewColor.getColor();

        if (colorId == -13355980) {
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

        }
    }

    /**
     * Removing the timer callback stops the zero-delay repost loop from touching the timer text
     * after the screen is gone.
     */
    @Override
    public void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        customHandler.removeCallbacks(updateTimerThread);
        super.onDestroy();
    }

    /**
     * Gives the plain strip look for a question that is no longer on screen, using the same four
     * backgrounds as setQuestionsStatus. The highlighted versions are set only by setZooming.
     */
    private void changeQuestionStatus(int cqid, int currentIsSolved, int currentIsMarked) {
        Button statusButton = questionsStatusButton[cqid - 1];
        if (currentIsSolved == 1 && currentIsMarked == 1) {
            statusButton.setBackground(getResources().getDrawable(R.drawable.marked_answered_question_button));
        } else if (currentIsMarked == 1) {
            statusButton.setBackground(getResources().getDrawable(R.drawable.marked_question_button));
        } else if (currentIsSolved == 1) {
            statusButton.setBackground(getResources().getDrawable(R.drawable.attempted_question_button));
        } else {
            statusButton.setBackground(getResources().getDrawable(R.drawable.round_button));
        }
    }

    /**
     * The 100 ms delay gives the strip time to lay out before the button's left edge is read. It
     * scrolls so the button before the target sits at the left edge. For example, row id 5 puts Q4
     * first. For row id 1 it does not scroll.
     */
    private void autoSmoothScroll(final int cqid) {
        final HorizontalScrollView hsv = (HorizontalScrollView) findViewById(R.id.sc);
        hsv.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (((cqid - 2) > -1)) {
                    hsv.smoothScrollTo(questionsStatusButton[cqid - 2].getLeft(), 0);
                }
            }
        }, 100);

    }

    /**
     * page is 1 for Previous, 2 for Next and 3 for Mark for review, and marked is the mark to
     * save. The status button is repainted from the computed answer every time, but the row is
     * only written when the move is possible.
     */
    private void setCurrentQuestionStatus(int page, int marked) {
        ReturnMethodValues rmv = setDuration();
        int currentIsSolved = rmv.getSolved();
        Double qdur = rmv.getQuestionTime();
        Cursor cqn = qBankDB.getCurrentMockTestQuestion(currentQuestionId);
        if (cqn != null && cqn.moveToFirst()) {
            int question_time = cqn.getInt(cqn.getColumnIndex("timeTaken"));
            int cqid = cqn.getInt(cqn.getColumnIndex("id"));
            String userAnswer = cqn.getString(cqn.getColumnIndex("numericUserSelectedOption"));
            if (questionTypeId == NUMERIC_QUESTION) {
                ReturnMethodValues numericValues = setNumericLogic(userAnswer);
                currentIsSolved = numericValues.getSolved();
                userAnswer = numericValues.getUserSelected();
            }
            changeQuestionStatus(cqid, currentIsSolved, marked);
            Utils.closeResultSet(cqn);

            // Previous saves unless on the first row, Next saves unless on the last, and marking
            // saves on any row. So Mark for review on the last question still stores its answer
            // and mark.
            if ((page == 3 && cqid <= totalQuestions) ||
                    (page == 2 && cqid < totalQuestions) ||
                    (page == 1 && cqid > 1)) {

                // As in getQuestion, integer questions keep only optionSelected and other types
                // keep only the letter flags, so the two answer forms never mix in one row.
                if (questionTypeId == INTEGER_QUESTION) {
                    isAselected = 0;
                    isBselected = 0;
                    isCselected = 0;
                    isDselected = 0;
                } else {
                    optionSelected = 0;
                }
                qBankDB.updateMockTestQuestion(currentQuestionId, currentIsSolved, isAselected,
                        isBselected, isCselected, isDselected, qdur.intValue() + question_time, optionSelected, marked, userAnswer);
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
     * Saves the current question marked for review and moves to the next one. On the last question
     * it stays put, and setSameState redraws it from the row just saved. If the question shown is
     * then the last one, Next is turned off, and Mark for review and Clear follow the zero_timer
     * check.
     */
    public void markForReview(View view) {
        Utils.hideKeyboard(this);
        isMarked = 1;
        setCurrentQuestionStatus(3, 1);
        setEnabled(prevButton);
        Cursor cqn = qBankDB.getNextMockTestQuestion(currentQuestionId);
        if (cqn.moveToFirst()) {
            qCount++;
            setCommonData(cqn);

            int isSolved_next = cqn.getInt(cqn.getColumnIndex("isSolved"));
            int cqid_next = cqn.getInt(cqn.getColumnIndex("id"));
            int isMark_next = cqn.getInt(cqn.getColumnIndex("isMarked"));

            setZooming(cqid_next, isSolved_next, isMark_next);

            // Reads the row id again for the scroll. This is the same value as cqid_next.
            autoSmoothScroll(cqn.getInt(cqn.getColumnIndex("id")));
            resetQT(cqn);
            Utils.closeResultSet(cqn);
        } else {
            Utils.closeResultSet(cqn);
            setSameState();
        }
        startTiming = finishTiming;
        Cursor lastQuestion = qBankDB.getNextMockTestQuestion(currentQuestionId);
        if (!lastQuestion.moveToNext()) {
            setDisabled(nextButton);
            if (toolbarTimer.getText().toString().trim().equals(getResources().getString(R.string.zero_timer).trim())) {
                setDisabled(markForReview);
                setDisabled(clear);
            } else {
                setEnabledWithFlag(markForReview, 1);
                markForReview.setText(getResources().getString(R.string.markForReviewLast));
                setEnabled(clear);
            }
        }
        Utils.closeResultSet(lastQuestion);
    }

    /**
     * Wipes the answer and the mark from the row but keeps the time spent, then redraws the same
     * question from the wiped row. Status, flags and navigation buttons are reset to match.
     */
    private void clearAnswer() {
        Utils.hideKeyboard(this);
        isMarked = 0;
        ReturnMethodValues rmv = setDuration();
        Double qdur = rmv.getQuestionTime();
        Cursor cn = qBankDB.getCurrentMockTestQuestion(currentQuestionId);
        if (cn != null && cn.getCount() > 0) {
            cn.moveToFirst();

            int question_time = cn.getInt(cn.getColumnIndex("timeTaken"));
            int cqid = cn.getInt(cn.getColumnIndex("id"));

            changeQuestionStatus(cqid, 0, isMarked);

            // Cleared before setSameState empties the field, so an earlier entry cannot be saved
            // again when the question is left.
            numericValue = null;

            qBankDB.updateMockTestQuestion(currentQuestionId, 0, 0,
                    0, 0, 0,
                    qdur.intValue() + question_time, 0, 0, null);
            // The time saved here is not counted again when the question is left.
            startTiming = finishTiming;

            Utils.closeResultSet(cn);
        }
        // Runs even if the row lookup failed, redrawing from whatever the row holds.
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

        Cursor cqCheckAll = qBankDB.getNextMockTestQuestion(currentQuestionId);
        if (cqCheckAll != null && cqCheckAll.getCount() > 0) {
            setEnabled(nextButton);
            markForReview.setText(getResources().getString(R.string.markForReview));
            setEnabledWithFlag(markForReview, 1);
        } else {
            setDisabled(nextButton);
            markForReview.setText(getResources().getString(R.string.markForReviewLast));
        }
        Utils.closeResultSet(cqCheckAll);

        Cursor cqFirstQuestion = qBankDB.getPreviousMockTestQuestion(currentQuestionId);
        if (cqFirstQuestion != null && cqFirstQuestion.getCount() > 0) {
            setEnabled(prevButton);
        } else {
            setDisabled(prevButton);
        }
        Utils.closeResultSet(cqFirstQuestion);
    }

    /**
     * Redraws the answer widgets and the highlighted status button from the row as stored, without
     * moving to another question. It needs the current row to be saved already for the redraw to
     * show the latest answer.
     */
    private void setSameState() {
        Cursor cn = qBankDB.getCurrentMockTestQuestion(currentQuestionId);
        if (cn != null && cn.getCount() > 0) {
            cn.moveToFirst();
            resetUnselectedButtonColor(cn);
            int isSolved = cn.getInt(cn.getColumnIndex("isSolved"));
            int cqid = cn.getInt(cn.getColumnIndex("id"));
            int isMark = cn.getInt(cn.getColumnIndex("isMarked"));

            setZooming(cqid, isSolved, isMark);
            Utils.closeResultSet(cn);
        }
    }
}
