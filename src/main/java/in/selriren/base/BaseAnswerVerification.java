/*
 * Shows a finished mock test for review: a scrollable strip of numbered status buttons, one
 * question at a time with its correct and chosen answers marked, a toggle to its solution, and
 * previous, next and strip navigation. onCreate first walks every question row to grade it and
 * build the strip, then loads the first question. Each load runs through coloredAnswer, which
 * calls setCommonData to fill the header and set the shared fields currentQuestionId,
 * questionTypeId, mainType and testId, then resetQT to draw the content and answer area, then
 * marks the options. qcount, previousIndex and sparseIntArray carry position and grading from one
 * load to the next.
 */
package in.selriren.base;

import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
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
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import in.selriren.base.base.SelrirenBaseActivity;
import in.selriren.base.interfaces.RetryQuestionListener;
import in.selriren.base.util.Utils;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

/**
 * Review screen activity; it also implements RetryQuestionListener so retryQuestion can either put
 * a RETRY button in the content area or redraw the content from a fresh cursor.
 */
public class BaseAnswerVerification extends SelrirenBaseActivity implements RetryQuestionListener {

    private TextView correctAnswer;
    private TextView timeTaken;
    private TextView qCount;
    private TextView positiveMark;
    private TextView negativeMark;
    private TextView questionType;
    private TextView section;
    private TextView mainQuestionTypes;
    /**
     * One-based position of the shown question, used only for the "n of total" header; onCreate
     * and nextButton add one, previousButton subtracts one, and getQuestion sets it directly from
     * the strip index.
     */
    private int qcount;
    private Button prevButton;
    private Button nextButton;
    private Button solutionButton;
    /**
     * Test id from the current row, sent along with currentQuestionId when the issue button is
     * pressed.
     */
    private int testId;
    /**
     * Ten answer cells. For integer questions buttonF to buttonJ take answer columns A to E and
     * buttonA to buttonE take columns F to J; the other choice questions use only buttonA to
     * buttonD.
     */
    private TextView buttonA, buttonB, buttonC, buttonD, buttonE, buttonF, buttonG, buttonH, buttonI, buttonJ;
    private EditText numericAnswerET;
    /**
     * questionTypeId of the last row read; it is set per row in setQuestionsStatus and then by
     * setCommonData for the shown question. 3 and 6 select the integer and numeric layouts, 7
     * shows the invalid-type message, and anything else uses the four-option layout.
     */
    private int questionTypeId;

    /**
     * questionTypeId values that switch resetQT, coloredAnswer and the grading in
     * setQuestionsStatus away from the four-option logic.
     */
    private static final int INTEGER_QUESTION = 3;
    private static final int NUMERIC_QUESTION = 6;
    /**
     * Grade of each question keyed by zero-based strip index: 0 wrong, 1 correct, 2 not attempted,
     * 3 partial. It stays null when there are no questions, which makes setZooming and setStatus
     * do nothing.
     */
    private SparseIntArray sparseIntArray = null;
    /**
     * Content kind of the shown question from the type column: 1 draws an image, 2 draws text. It
     * is boxed and null until setCommonData first runs, so resetQT must only be called after it.
     */
    private Integer mainType;
    /**
     * The one-based id column of the question last highlighted in the strip, or -1 when none is,
     * so setStatus knows which button to turn back to its plain look.
     */
    private int previousIndex = -1;
    /**
     * questionId of the shown question; the next, previous and solution lookups and the issue
     * button all key on it.
     */
    private int currentQuestionId;
    /**
     * Strip buttons in row order; index i is the button labelled Q(i+1) and also carries view id
     * i.
     */
    private Button[] questionsStatusButton;
    private int totalQuestions;

    /**
     * Database helper, taken once in onCreate and again in solutionButton.
     */
    private DBHelper qBankDB;

    /**
     * Sets up the review in a fixed order. Views must exist before setQuestionsStatus, which
     * writes header fields through setDynamicData, and the strip must exist before the first
     * question is loaded, since setCommonData highlights its button. resetBackNext runs last
     * because it needs the currentQuestionId from the loaded row.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setStatusBarColor exists only from API level 21, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(darkenColor(getResources().getColor(R.color.ColorPrimaryDark)));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_answer_verification);
        Fabric.with(this, new Crashlytics());
        qBankDB = DBHelper.getInstance(this);
        initComponent();
        // No strip button is highlighted yet, so the first setZooming has nothing to restore.
        previousIndex = -1;
        setQuestionsStatus();
        resetBackground();
        Cursor cursor = qBankDB.getQuestionsFromMockTestQuestions();
        // The first row of the full list is the first question, so the counter starts at 1.
        // coloredAnswer closes this cursor; with no questions it is closed here.
        if (cursor.moveToNext()) {
            qcount++;
            coloredAnswer(cursor);
        }
        Utils.closeResultSet(cursor);
        resetBackNext();
    }

    /**
     * Enables each arrow only when the database has a row after or before currentQuestionId; a
     * null or empty cursor disables it. Both cursors are closed here. With no questions loaded,
     * currentQuestionId is still 0 when this runs.
     */
    private void resetBackNext() {
        Cursor nextCursor = qBankDB.getNextMockTestQuestion(currentQuestionId);
        if (nextCursor != null && nextCursor.getCount() > 0) {
            setEnabled(nextButton);
        } else {
            setDisabled(nextButton);
        }
        Utils.closeResultSet(nextCursor);
        Cursor prevCursor = qBankDB.getPreviousMockTestQuestion(currentQuestionId);
        if (prevCursor != null && prevCursor.getCount() > 0) {
            setEnabled(prevButton);
        } else {
            setDisabled(prevButton);
        }
        Utils.closeResultSet(prevCursor);
    }

    /**
     * Clears what the previous question left behind: the cell colors, the tick drawables, the
     * numeric input and its tint, and the correct-answer label, and sets the solution toggle back
     * to its Solution text. It runs before each load because the marking only adds to the cells.
     */
    private void resetBackground() {
        solutionButton.setText(R.string.Solution);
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
        numericAnswerET.setText("");
        correctAnswer.setText("");
        // Tints the input background back to white; setInputChecked tints it for a graded numeric
        // answer.
        numericAnswerET.getBackground().setColorFilter(getResources()
                .getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        // Drops the tick drawable that setButtonChecked places on the left of a cell.
        buttonA.setCompoundDrawables(null, null, null, null);
        buttonB.setCompoundDrawables(null, null, null, null);
        buttonC.setCompoundDrawables(null, null, null, null);
        buttonD.setCompoundDrawables(null, null, null, null);
        buttonE.setCompoundDrawables(null, null, null, null);
        buttonF.setCompoundDrawables(null, null, null, null);
        buttonG.setCompoundDrawables(null, null, null, null);
        buttonH.setCompoundDrawables(null, null, null, null);
        buttonI.setCompoundDrawables(null, null, null, null);
        buttonJ.setCompoundDrawables(null, null, null, null);
    }


    /**
     * Fills the header from the current row and stores the fields the rest of the load depends on.
     * The id column drives the strip highlight, questionId becomes currentQuestionId, and type and
     * questionTypeId are read here so resetQT and coloredAnswer can branch on them. The cursor
     * must already point at a row.
     */
    private void setCommonData(Cursor cursor){
        // The id column is the one-based strip position; setZooming subtracts one to find the
        // button.
        setZooming(cursor.getInt(cursor.getColumnIndex("id")));

        int pMark = cursor.getInt(cursor.getColumnIndex("positiveMark"));
        String nMark = cursor.getString(cursor.getColumnIndex("negativeMark"));
        String sec = cursor.getString(cursor.getColumnIndex("section"));
        String mainQuestionType = cursor.getString(cursor.getColumnIndex("questionType"));
        int isMultipleAns = cursor.getInt(cursor.getColumnIndex("isMultipleAnswer"));
        String numericAns = cursor.getString(cursor.getColumnIndex("numericUserSelectedOption"));

        if (isMultipleAns == 1) {
            questionType.setText("Multiple Answers");
        } else {
            questionType.setText("Single Answer");
        }
        // The mark is cast to double for display, so a positiveMark of 4 shows as "+ 4.0".
        positiveMark.setText(String.format("+ %s", (double) pMark));
        // negativeMark is stored as text; "1" shows as the minus sign followed by "1.0". A null or
        // empty value leaves the label's earlier text in place, since resetBackground does not
        // clear it.
        if (nMark != null && !nMark.equals("")) {
            negativeMark.setText(String.format("\u2212 %s", Double.parseDouble(nMark.trim())));
        }
        section.setText(String.format("%s", sec));
        mainQuestionTypes.setText(String.format("%s", mainQuestionType));
        // With qcount 3 and 20 questions this shows "3 of 20".
        qCount.setText(String.format(Locale.ENGLISH,"%d of %d", qcount, totalQuestions));
        mainType = cursor.getInt(cursor.getColumnIndex("type"));
        questionTypeId = cursor.getInt(cursor.getColumnIndex("questionTypeId"));
        int time = cursor.getInt(cursor.getColumnIndex("timeTaken"));
        currentQuestionId = cursor.getInt(cursor.getColumnIndex("questionId"));
        timeTaken.setText(String.format("%s", Utils.convertToSecondMint(time)));
        testId = cursor.getInt(cursor.getColumnIndex("testId"));
        // Only numeric questions put the user's typed answer back in the input; resetBackground
        // has already emptied it for the rest.
        if ((questionTypeId == NUMERIC_QUESTION)) {
            if (numericAns != null && !numericAns.equals("")) {
                numericAnswerET.setText(numericAns);
            }
        }
    }
    /**
     * Binds the views and fonts and wires the issue button. buttonF to buttonJ are bound to the
     * views with ids zero to four, and coloredAnswer maps answer columns A to E onto them for
     * integer questions.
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
        numericAnswerET = (EditText) findViewById(R.id.numericAnswer);
        correctAnswer = (TextView) findViewById(R.id.correctAnswer);
        Utils.setArialFontWithAutoSize(correctAnswer, this);
        timeTaken = (TextView) findViewById(R.id.timeTaken);
        Utils.setArialFont(timeTaken, this);
        qCount = (TextView) findViewById(R.id.qCount);
        Utils.setArialFont(qCount, this);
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
        prevButton = (Button) findViewById(R.id.prev);
        prevButton.setText(R.string.prev);
        nextButton = (Button) findViewById(R.id.next);
        nextButton.setText(R.string.next);
        solutionButton = (Button) findViewById(R.id.solution);
        // The click reads currentQuestionId and testId when pressed, so it reports the question
        // shown at that moment.
        FloatingActionButton issueFAB = (FloatingActionButton) findViewById(R.id.issue);
        issueFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeScreenshot(currentQuestionId);
                redirectToIssue(currentQuestionId, testId);
            }
        });
    }

    /**
     * Four-option layout: shows the option row with the letters A to D and hides the fifth cell,
     * the linearForNumber row and the numeric input. The letters are set again because
     * reset10AnswerButtons relabels these cells.
     */
    private void reset4AnswerButtons(){
        LinearLayout answerButtonLayout = (LinearLayout) findViewById(R.id.answerButtonLayout);
        answerButtonLayout.setVisibility(View.VISIBLE);
        answerButtonLayout = (LinearLayout) findViewById(R.id.answerInputLayout);
        answerButtonLayout.setVisibility(View.GONE);
        buttonA.setText("A");
        buttonB.setText("B");
        buttonC.setText("C");
        buttonD.setText("D");
        buttonE.setVisibility(View.GONE);
        findViewById(R.id.linearForNumber).setVisibility(View.GONE);
    }

    /**
     * Integer layout: reuses buttonA to buttonD relabelled 5 to 8, shows buttonE and the
     * linearForNumber row, and hides the numeric input.
     */
    private void reset10AnswerButtons(){
        LinearLayout answerButtonLayout = (LinearLayout) findViewById(R.id.answerButtonLayout);
        answerButtonLayout.setVisibility(View.VISIBLE);
        answerButtonLayout = (LinearLayout) findViewById(R.id.answerInputLayout);
        answerButtonLayout.setVisibility(View.GONE);
        buttonA.setText("5");
        buttonB.setText("6");
        buttonC.setText("7");
        buttonD.setText("8");
        buttonE.setVisibility(View.VISIBLE);
        findViewById(R.id.linearForNumber).setVisibility(View.VISIBLE);
    }

    /**
     * Draws a text question into the content area. Type 7 shows the invalid-type message and
     * disables the solution toggle; a non-null text column fills the view and enables the toggle;
     * a null one hands the view and questionId to getQuestionImage.
     */
    private void addTextIntoLayout(Cursor cursor) {
        String questionText = cursor.getString(cursor.getColumnIndex("imageBytes"));
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        TextView textView = new TextView(this);
        // Screens at least 600 by 900 pixels get 22sp text: 720 by 1280 gets 22sp, while 480 by
        // 800 gets 16sp.
        if (width >= 600 && height >= 900) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        textView.setTextColor(Color.parseColor("#000000"));
        // The style call is followed by a typeface from the bkant.ttf asset, which replaces it.
        textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);
        textView.setTypeface(Typeface.createFromAsset(getAssets(), "bkant.ttf"));

        if (questionTypeId == 7) {  //unsupported question type
            setDisabled(solutionButton);
            findViewById(R.id.answerInputLayout).setVisibility(View.GONE);
            findViewById(R.id.answerButtonLayout).setVisibility(View.GONE);
            // The branch with content hides this message layout again; the getQuestionImage branch
            // leaves it as it was.
            findViewById(R.id.textlayout).setVisibility(View.VISIBLE);
            TextView invalidText = (TextView) findViewById(R.id.invalidText);
            invalidText.setText("Invalid Question type");
        }else if (questionText != null) {
            textView.setText(questionText);
            setEnabled((Button) findViewById(R.id.solution));
            findViewById(R.id.textlayout).setVisibility(View.GONE);
        }else {
            int questionId = cursor.getInt(cursor.getColumnIndex("questionId"));
            getQuestionImage(questionId, textView);
        }
        // The area is emptied in every branch, so it only ever holds one content view, including
        // for type 7 and the getQuestionImage case.
        linearLayout.removeAllViews();
        linearLayout.addView(textView);
    }

    /**
     * Image counterpart of addTextIntoLayout with the same three cases; the bytes come from
     * Utils.getByteImage on the same cursor, and a null result goes to getQuestionImage. The view
     * gets a white background and fits the image inside its bounds.
     */
    private void addImageIntoLayout(Cursor cursor) {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        byte[] imageBytes = Utils.getByteImage(cursor);
        if (questionTypeId == 7) {
            setDisabled(solutionButton);
            findViewById(R.id.answerInputLayout).setVisibility(View.GONE);
            findViewById(R.id.answerButtonLayout).setVisibility(View.GONE);
            findViewById(R.id.textlayout).setVisibility(View.VISIBLE);
            TextView invalidText = (TextView) findViewById(R.id.invalidText);
            invalidText.setText("Invalid Question type");
        } else if (imageBytes != null) {
            // The bytes are decoded into a bitmap with BitmapFactory; setAdjustViewBounds lets the
            // view follow the image's aspect ratio.
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
            setEnabled((Button) findViewById(R.id.solution));
            findViewById(R.id.textlayout).setVisibility(View.GONE);
        }else {
            int questionId = cursor.getInt(cursor.getColumnIndex("questionId"));
            getQuestionImage(questionId, imageView);
        }
        imageView.setBackgroundColor(getResources().getColor(R.color.white));
        linearLayout.removeAllViews();
        linearLayout.addView(imageView);
    }

    /**
     * Draws the content first and then picks the answer layout. A mainType other than 1 or 2
     * leaves the content area as the previous question had it. Integer and numeric types get their
     * own answer layouts; every other type, 7 included, gets the four-option layout, which
     * coloredAnswer then hides again for 7.
     */
    private void resetQT(Cursor cursor){

        if (mainType == 1) {
            addImageIntoLayout(cursor);
       }else if (mainType == 2) {
            addTextIntoLayout(cursor);
       }

            switch (questionTypeId){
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

    }

    /**
     * Numeric layout: shows only the input field and hides the option cells.
     */
    private void resetNumericField() {
        LinearLayout answerButtonLayout = (LinearLayout) findViewById(R.id.answerButtonLayout);
        answerButtonLayout.setVisibility(View.GONE);
        answerButtonLayout = (LinearLayout) findViewById(R.id.answerInputLayout);
        answerButtonLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Header writer used while the strip is built. It runs for every row, so after the loop the
     * header holds the last row's values until setCommonData overwrites them. The marks are shown
     * as stored: positiveMark as an integer and negativeMark as its text.
     */
    private void setDynamicData(Cursor cursor) {
        int pMark = cursor.getInt(cursor.getColumnIndex("positiveMark"));
        String nMark = cursor.getString(cursor.getColumnIndex("negativeMark"));
        String sec = cursor.getString(cursor.getColumnIndex("section"));
        String type = cursor.getString(cursor.getColumnIndex("questionType"));
        int isMultipleAns = cursor.getInt(cursor.getColumnIndex("isMultipleAnswer"));
        if (isMultipleAns == 1) {
            questionType.setText("Multiple Answers");
        } else {
            questionType.setText("Single Answer");
        }
        positiveMark.setText(String.format(Locale.ENGLISH,"%d", pMark));
        negativeMark.setText(String.format("%s", nMark));
        section.setText(String.format("%s",sec));
        mainQuestionTypes.setText(String.format("%s", type));
    }

    /**
     * Highlights the strip button for one-based id: the last highlighted button first goes back to
     * its graded look, then this one gets the current variant of its grade and a zoom-in
     * animation, and id is remembered in previousIndex. With no strip, nothing happens.
     */
    private void setZooming(int id) {
        // Restoring first also covers reloading the same question: its plain look is set and then
        // replaced by the highlight.
        setStatus(previousIndex);
        if(sparseIntArray != null) {
            // Expects id between 1 and the number of questions; id 1 is questionsStatusButton[0].
            Button button = questionsStatusButton[id - 1];
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
            // A strip index with no stored grade keeps its background but is still animated and
            // recorded.
            if(sparseIntArray.indexOfKey(id - 1) > -1){
                switch (sparseIntArray.get(id - 1)){
                    case 0:
                        button.setBackground(getResources().getDrawable(R.drawable.current_question_wrong));
                        break;
                    case 1:
                        button.setBackground(getResources().getDrawable(R.drawable.current_question_attempted));
                        break;
                    case 2:
                        button.setBackground(getResources().getDrawable(R.drawable.current_question_round_unattempted));
                        break;
                    case 3:
                        button.setBackground(getResources().getDrawable(R.drawable.partial_selected));
                        break;
                }
            }
            button.startAnimation(anim);
            previousIndex = id;
        }
    }

    /**
     * Puts a strip button back to the background of its grade, using the codes from
     * setQuestionsStatus: 0 wrong, 1 correct, 2 not attempted, 3 partial. index is one-based like
     * previousIndex, and -1 means there is nothing to restore.
     */
    private void setStatus(int index){
        if(index != -1 && sparseIntArray != null) {
            Button prevButton = questionsStatusButton[index - 1];
            if(sparseIntArray.indexOfKey(index - 1) > -1){
                switch (sparseIntArray.get(index - 1)){
                    case 0:
                        prevButton.setBackground(getResources().getDrawable(R.drawable.incorrect_answer));
                        break;
                    case 1:
                        prevButton.setBackground(getResources().getDrawable(R.drawable.attempted_question_button));
                        break;
                    case 2:
                        prevButton.setBackground(getResources().getDrawable(R.drawable.round_button));
                        break;
                    case 3:
                        prevButton.setBackground(getResources().getDrawable(R.drawable.partial_answer));
                        break;
                }
            }
        }
    }


    /**
     * Builds a comma-joined list of the letters whose flag is 1, with no comma before the first.
     * Flags 1,0,1,1 give "A,C,D"; all zeros give an empty buffer. The Integer parameters are
     * unboxed for the comparisons.
     */
    private StringBuffer answerSet(Integer ansA, Integer ansB, Integer ansC, Integer ansD) {
        StringBuffer answerSet = new StringBuffer();
        int isChecked = 0;
        if (ansA == 1) {
            answerSet.append("A");
            isChecked = 1;
        }
        if (ansB == 1) {
            if (isChecked == 0) {
                answerSet.append("B");
            } else {
                answerSet.append(",B");
            }
            isChecked++;
        }
        if (ansC == 1) {
            if (isChecked == 0) {
                answerSet.append("C");
            } else {
                answerSet.append(",C");
            }
            isChecked++;
        }
        if (ansD == 1) {
            if (isChecked == 0) {
                answerSet.append("D");
            } else {
                answerSet.append(",D");
            }
        }
        return answerSet;
    }

    /**
     * Reads every question row, grades it and adds one strip button per row, storing the grade in
     * sparseIntArray and the button in questionsStatusButton; it also sets totalQuestions. With a
     * null or empty cursor no strip is built and sparseIntArray stays null. The cursor goes to
     * Utils.closeResultSet at the end in both cases.
     */
    private void setQuestionsStatus() {
        Cursor questions = qBankDB.getQuestionsFromMockTestQuestions();
        if (questions != null && questions.getCount() > 0) {
            totalQuestions = questions.getCount();
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.question_status);
            questionsStatusButton = new Button[questions.getCount()];
            // Text size is in sp. buttonSize is each button's width and height in pixels.
            int layoutSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            int size = 15, buttonSize = 80;
            // Text size in sp and button size in pixels by screen size class: normal gives 12 and
            // 80, large 15 and 50, xlarge 20 and 80, and anything else 10 and 40.
            switch (layoutSize) {
                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    size = 20;
                    break;
                case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                    size = 12;
                    break;
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    buttonSize = 50;
                    break;
                default:
                    size = 10;
                    buttonSize = 40;
                    break;
            }
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // These two checks come after the size class and replace its button size; the
            // TV-density check runs last, so a TV-density screen taller than 1280 pixels gets 55.
            if (metrics.heightPixels > 1280) {
                buttonSize = 120;
            }
            if (metrics.densityDpi == DisplayMetrics.DENSITY_TV) {
                buttonSize = 55;
            }
            // Created only when there are rows; its non-null value is what turns on the strip
            // highlighting in setZooming and setStatus.
            sparseIntArray = new SparseIntArray();
            // moveToNext drives the loop, so i is the zero-based row position and matches the
            // strip index.
            for (int i = 0; questions.moveToNext(); i++) {
                Button progressButton = new Button(this);
                progressButton.setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonSize));
                progressButton.setTextColor(Color.parseColor("#1B1B1B"));
                progressButton.setTypeface(Typeface.createFromAsset(getAssets(), "arial.ttf"));
                // Labels count from Q1 while i counts from 0.
                progressButton.setText("Q" + (i + 1));
                progressButton.setTextSize(size);
                progressButton.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progressButton.getLayoutParams();
                params.setMargins(0, 0, 10, 0);
                progressButton.setLayoutParams(params);
                int userGivenAnswerA = questions.getInt(questions.getColumnIndex("userGivenAnswerA"));
                int userGivenAnswerB = questions.getInt(questions.getColumnIndex("userGivenAnswerB"));
                int userGivenAnswerC = questions.getInt(questions.getColumnIndex("userGivenAnswerC"));
                int userGivenAnswerD = questions.getInt(questions.getColumnIndex("userGivenAnswerD"));
                int isCorrectAnswerA = questions.getInt(questions.getColumnIndex("answerA"));
                int isCorrectAnswerB = questions.getInt(questions.getColumnIndex("answerB"));
                int isCorrectAnswerC = questions.getInt(questions.getColumnIndex("answerC"));
                int isCorrectAnswerD = questions.getInt(questions.getColumnIndex("answerD"));
                // Overwrites the shared questionTypeId on each row; setCommonData sets it again
                // for the question that is shown.
                questionTypeId = questions.getInt(questions.getColumnIndex("questionTypeId"));

                setDynamicData(questions);

                int isSolved = questions.getInt(questions.getColumnIndex("isSolved"));
                int isPartial = questions.getInt(questions.getColumnIndex("is_partial"));
                int partialRule = questions.getInt(questions.getColumnIndex("partialRule"));
                // status follows the codes kept in sparseIntArray: 0 wrong, 1 correct, 2 not
                // attempted, 3 partial.
                int status = 0;
                // Integer questions store one choice in userSelectedOption, one-based across
                // answer columns A to J. A solved row with no choice counts as wrong, and an
                // unsolved row as not attempted.
                if (questionTypeId == INTEGER_QUESTION) {
                    int answerIsE = questions.getInt(questions.getColumnIndex("answerE"));
                    int answerIsF = questions.getInt(questions.getColumnIndex("answerF"));
                    int answerIsG = questions.getInt(questions.getColumnIndex("answerG"));
                    int answerIsH = questions.getInt(questions.getColumnIndex("answerH"));
                    int answerIsI = questions.getInt(questions.getColumnIndex("answerI"));
                    int answerIsJ = questions.getInt(questions.getColumnIndex("answerJ"));
                    int userSelectedOption = questions.getInt(questions.getColumnIndex("userSelectedOption"));
                    if (isSolved == 1) {
                        if (userSelectedOption != 0) {
                            // Subtracting one turns the choice into a case index: a choice of 3
                            // reaches case 2 and is correct only when answerC is 1.
                            switch (userSelectedOption - 1) {
                                case 0:
                                    if (isCorrectAnswerA != 1) {
                                        status = 0;
                                    }else{
                                        status = 1;
                                    }
                                    break;
                                case 1:
                                    if (isCorrectAnswerB != 1) {
                                        status = 0;
                                    }else{
                                        status = 1;
                                    }
                                    break;
                                case 2:
                                    if (isCorrectAnswerC != 1) {
                                        status = 0;
                                    }else{
                                        status = 1;
                                    }
                                     break;
                                case 3:
                                    if (isCorrectAnswerD != 1) {
                                        status = 0;
                                    }else{
                                        status = 1;
                                    }
                                    break;
                                case 4:
                                    if (answerIsE != 1) {
                                        status = 0;
                                    }else{
                                        status = 1;
                                    }
                                    break;
                                case 5:
                                    if (answerIsF != 1) {
                                        status = 0;
                                    }else{
                                        status = 1;
                                    }
                                    break;
                                case 6:
                                    if (answerIsG != 1) {
                                        status = 0;
                                    }else{
                                        status = 1;
                                    }
                                    break;
                                case 7:
                                    if (answerIsH != 1) {
                                        status = 0;
                                    }else{
                                        status = 1;
                                    }
                                    break;
                                case 8:
                                    if (answerIsI != 1) {
                                        status = 0;
                                    }else{
                                        status = 1;
                                    }
                                    break;
                                case 9:
                                   if (answerIsJ != 1) {
                                     status = 0;
                                    }else{
                                        status = 1;
                                    }
                                    break;

                                // A choice above 10 matches no column and counts as wrong.
                                default:
                                    status = 0;
                            }
                        }else{
                            status = 0;
                        }
                    }else{
                        status = 2;
                    }
                }else{
                    // Numeric answers are either a range "min,max" or a single value compared
                    // within numericAnswerDifference.
                    if(questionTypeId == NUMERIC_QUESTION){
                        if (isSolved == 1) {
                            String range = questions.getString(questions.getColumnIndex("numericAnswer"));
                            String userGivenAnswer = questions.getString(questions.getColumnIndex("numericUserSelectedOption"));
                            if (range != null && range.contains(",")) {
                                float min, max, userAnswer = 0;
                                String[] rangeArray = range.split(",");
                                // A range that does not split into exactly two parts, or an empty
                                // user value, counts as not attempted even though the row is
                                // solved.
                                if (rangeArray.length == 2 && userGivenAnswer !=  null && userGivenAnswer.trim().length() > 0) {
                                    min = Float.parseFloat(rangeArray[0]);
                                    max = Float.parseFloat(rangeArray[1]);
                                    userAnswer = Float.parseFloat(userGivenAnswer);
                                    // The bounds are ordered with min and max, so "5,2" and "2,5"
                                    // both accept 3 and reject 6; both ends count as inside.
                                    if (Math.min(min, max) <= userAnswer && Math.max(min, max) >= userAnswer) {
                                        status = 1;
                                    }else{
                                        status = 0;
                                    }
                                }else{
                                    status = 2;
                                }
                            }else{
                                // A single value is correct within numericAnswerDifference either
                                // way. For an answer of "10" and a difference of 0.5, a user value
                                // of 10.4 gives |10 - 10.4| = 0.4, which is correct, while 10.6 is
                                // wrong. A null or empty answer or user value counts as not
                                // attempted.
                                float numericAnswerDifference = questions.getFloat(questions.getColumnIndex("numericAnswerDifference"));
                                if (userGivenAnswer != null && userGivenAnswer.trim().length() > 0 && range != null && range.trim().length() > 0) {
                                    if (Math.abs(Float.parseFloat(range.trim()) - Float.parseFloat(userGivenAnswer.trim())) <= numericAnswerDifference) {
                                     status = 1;
                                    }else{
                                        status = 0;
                                    }
                                }else{
                                    status = 2;
                                }
                            }
                        }else{
                            status = 2;
                        }
                    }else{
                        // Choice questions are correct only when all four user flags equal the
                        // four answer flags, so picking only A when the answer is A and C is
                        // wrong.
                        if (isSolved == 1) {
                            if (isCorrectAnswerA == userGivenAnswerA && isCorrectAnswerB == userGivenAnswerB && isCorrectAnswerC == userGivenAnswerC && isCorrectAnswerD == userGivenAnswerD) {
                                status = 1;
                            }else {
                                status = 0;
                            }
                            // Partial credit is only looked for when the question allows it and
                            // the exact match failed; a correct answer stays 1.
                            if(isPartial == 1 && status == 0){
                                StringBuffer selectedAnswerSet = answerSet(userGivenAnswerA, userGivenAnswerB, userGivenAnswerC, userGivenAnswerD);
                                StringBuffer correctAnswerSet = answerSet(isCorrectAnswerA, isCorrectAnswerB, isCorrectAnswerC, isCorrectAnswerD);
                                String[] selectedAnswerSetArray = selectedAnswerSet.toString().split(",");
                                // With no option picked, the split still gives one empty entry,
                                // which contains() would accept, so such an answer stays wrong.
                                boolean isContain = selectedAnswerSet.length() > 0;
                                // Any partialRule other than 1 or 2 leaves isContain as set, so a
                                // wrong answer with a pick on a partial question then counts as
                                // partial (status 3).
                                switch (partialRule){
                                    case 1: // at least half of the correct options, none wrong
                                        // Integer division of picks over correct options: with
                                        // correct "A,C,D", picking "A,C" gives 200 / 3 = 66, which
                                        // passes, while picking "A" gives 33, which leaves the
                                        // answer wrong. Passing the share still needs every pick
                                        // to be in the correct set.
                                        if(selectedAnswerSetArray.length * 100 / correctAnswerSet.toString().split(",").length >= 50){
                                            for (String selectedAnswer : selectedAnswerSetArray) {
                                                // Each pick is one letter, so a substring test on
                                                // the comma-joined correct set works as a membership
                                                // test: "A,C,D" contains "C" but not "B".
                                                if (!correctAnswerSet.toString().contains(selectedAnswer)) {
                                                    isContain = false;
                                                    break;
                                                }
                                            }
                                        }else{
                                            isContain = false;
                                        }
                                        break;
                                    case 2: // any correct options, none wrong
                                        for (String selectedAnswer : selectedAnswerSetArray) {
                                            if (!correctAnswerSet.toString().contains(selectedAnswer)) {
                                                isContain = false;
                                                break;
                                            }
                                        }
                                        break;
                                }
                                // Only a pick set that passed its rule becomes partial; otherwise
                                // status stays 0.
                                if(isContain){
                                    status = 3;
                                }
                            }
                        }else{
                            status = 2;
                        }
                    }
                }

                // The background shows the grade; setStatus uses the same four drawables to
                // restore it after highlighting.
                switch (status) {
                    case 0:
                        progressButton.setBackground(getResources().getDrawable(R.drawable.incorrect_answer));
                        break;
                    case 1:
                        progressButton.setBackground(getResources().getDrawable(R.drawable.attempted_question_button));
                        break;
                    case 2:
                        progressButton.setBackground(getResources().getDrawable(R.drawable.round_button));
                        break;
                    case 3:
                        progressButton.setBackground(getResources().getDrawable(R.drawable.partial_answer));
                        break;
                }
                linearLayout.addView(progressButton);
                // The view id equals the strip index so a click can find its question; getQuestion
                // turns index i into question number i + 1.
                questionsStatusButton[i] = progressButton;
                questionsStatusButton[i].setId(i);
                sparseIntArray.put(i, status);
            }
            // Each click passes its button's id to getQuestion.
            for (int i = 0; i < questions.getCount(); i++) {
                questionsStatusButton[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getQuestion(v.getId());
                    }
                });
            }
        }
        Utils.closeResultSet(questions);
    }

    /**
     * Loads the question at zero-based strip index id. The row is fetched by its one-based number,
     * and qcount is set to that number rather than stepped, since a click can jump any distance.
     */
    private void getQuestion(int id) {
        int questionNumber = id + 1;
        // Clears the marks first, since coloredAnswer only adds them.
        resetBackground();
        Cursor cursor = qBankDB.getMockTestQuestion(questionNumber);
        if (cursor.moveToFirst()) {
            qcount = questionNumber;
            coloredAnswer(cursor);
        }
        // The arrows depend on currentQuestionId, which coloredAnswer has just updated when a row
        // was found.
        resetBackNext();
    }

    /**
     * Toggles the content area between the question and its solution, keyed on the toggle's
     * current text. The solution row for currentQuestionId is read once; a null or empty result
     * leaves everything unchanged.
     */
    public void solutionButton(View view) {
        String text = solutionButton.getText().toString();
        qBankDB = DBHelper.getInstance(this);
        Cursor solution = qBankDB.getMockTestSolutionImage(currentQuestionId);
        if (solution != null && solution.getCount() > 0) {
            if (solution.moveToFirst()) {
                int isSolutionAvailable = solution.getInt(solution.getColumnIndex("solutionAvailable"));
                String solutionText = solution.getString(solution.getColumnIndex("solutionText"));
                String imageBytes = solution.getString(solution.getColumnIndex("solutionBytes"));
                int type = solution.getInt(solution.getColumnIndex("type"));
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                int width = metrics.widthPixels;
                int height = metrics.heightPixels;
                // The branches compare with the literal words, so R.string.Solution and
                // R.string.Question must display exactly "Solution" and "Question"; any other text
                // matches neither branch and the content is not changed.
                if (text.equals("Solution")) {
                    solutionButton.setText(R.string.Question);
                    // solutionAvailable 1 means solutionBytes holds a Base64 image, decoded with
                    // the platform decoder and shown as a bitmap.
                    if (isSolutionAvailable == 1) {  //solution is available
                        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
                        ImageView imageView = new ImageView(this);
                        linearLayout.removeAllViews();
                        linearLayout.addView(imageView);
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imageView.setAdjustViewBounds(true);
                        byte[] image = Base64.decode(imageBytes.getBytes(), Base64.DEFAULT);
                        imageView.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
                    }else if (isSolutionAvailable == 0 && solutionText != null && !solutionText.equals("")) {
                        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
                        TextView textView = new TextView(this);
                        linearLayout.removeAllViews();
                        linearLayout.addView(textView);

                        if (width >= 600 && height >= 900) {
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                        } else {
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        }
                        textView.setTextColor(Color.parseColor("#000000"));
                        textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);
                        textView.setText(solutionText);
                        textView.setTypeface(Typeface.createFromAsset(getAssets(), "bkant.ttf"));
                    } else {  //solution is not available
                        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
                        TextView textView = new TextView(this);
                        linearLayout.removeAllViews();
                        linearLayout.addView(textView);
                        if (width >= 600 && height >= 900) {
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                        } else {
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        }
                        textView.setTextColor(Color.parseColor("#000000"));
                        textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);
                        textView.setText(R.string.SolutionNotAvailable);
                        textView.setTypeface(Typeface.createFromAsset(getAssets(), "bkant.ttf"));
                    }
                } else if (text.equals("Question")) {  //here the text of button is question...
                    solutionButton.setText(R.string.Solution);
                    if (type == 1) {
                        addImageIntoLayout(solution);
                    } else {
                        addTextIntoLayout(solution);
                    }
                }
                // currentQuestionId is refreshed from the solution row, which was looked up by
                // that same id.
                currentQuestionId = solution.getInt(solution.getColumnIndex("questionId"));
                Utils.closeResultSet(solution);
            }
        }
    }

    /**
     * Steps back one question. Next is enabled at once since the current question follows the
     * previous one; resetBackNext then checks both arrows against the new currentQuestionId.
     * qcount only drops when a row was found.
     */
    public void previousButton(View view) {
        resetBackground();
        setEnabled(nextButton);
        Cursor cursor = qBankDB.getPreviousMockTestQuestion(currentQuestionId);
        if (cursor.moveToFirst()) {
            qcount--;
            coloredAnswer(cursor);
        }
        resetBackNext();
    }

    /**
     * Scrolls the strip so the button before the current one sits at the left edge; for id 5 it
     * scrolls to questionsStatusButton[3], the Q4 button. Id 1 leaves the strip where it is.
     */
    public void autoSmoothScroll(final int scrollTo){
        final HorizontalScrollView sc = (HorizontalScrollView) findViewById(R.id.sc);
        // The position is read inside the delayed runnable, 100 ms after the call, not at call
        // time.
        sc.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(scrollTo - 2 > -1) {
                    sc.smoothScrollTo(questionsStatusButton[scrollTo - 2].getLeft(), 0);
                }
            }
        }, 100);
    }

    /**
     * Steps forward one question, the mirror of previousButton: previous is enabled at once,
     * qcount rises only when a row was found, and resetBackNext settles both arrows.
     */
    public void nextButton(View view) {
        resetBackground();
        setEnabled(prevButton);
        Cursor cursor = qBankDB.getNextMockTestQuestion(currentQuestionId);
        if (cursor.moveToFirst()) {
            qcount++;
            coloredAnswer(cursor);
        }
        resetBackNext();
    }

    /**
     * Shows one question from its row: header and shared fields, strip scroll, content and answer
     * layout, then the marks. The order matters, since resetQT and the marking read questionTypeId
     * and mainType, which setCommonData sets. Correct options get a tick from setButtonChecked;
     * user picks get a correct or wrong background color. The cursor is closed at the end, so
     * callers must not read it afterwards.
     */
    private void coloredAnswer(Cursor cursor) {
        setCommonData(cursor);
        autoSmoothScroll(cursor.getInt(cursor.getColumnIndex("id")));
        resetQT(cursor);
        int isSolved = cursor.getInt(cursor.getColumnIndex("isSolved"));
        // Type 7 overrides the layout chosen by resetQT: both answer areas are hidden and the
        // invalid-type message is shown, with no marks.
        if (questionTypeId == 7){
            setDisabled(solutionButton);
            findViewById(R.id.answerInputLayout).setVisibility(View.GONE);
            findViewById(R.id.answerButtonLayout).setVisibility(View.GONE);
            findViewById(R.id.textlayout).setVisibility(View.VISIBLE);
            TextView invalidText = (TextView) findViewById(R.id.invalidText);
            invalidText.setText("Invalid Question type");
        }else{
            // Integer question: answer columns A to E belong to buttonF to buttonJ and columns F
            // to J to buttonA to buttonE.
            if (questionTypeId == INTEGER_QUESTION) {
                int isCorrectAnswerA = cursor.getInt(cursor.getColumnIndex("answerA"));
                int isCorrectAnswerB = cursor.getInt(cursor.getColumnIndex("answerB"));
                int isCorrectAnswerC = cursor.getInt(cursor.getColumnIndex("answerC"));
                int isCorrectAnswerD = cursor.getInt(cursor.getColumnIndex("answerD"));
                int answerIsE = cursor.getInt(cursor.getColumnIndex("answerE"));
                int answerIsF = cursor.getInt(cursor.getColumnIndex("answerF"));
                int answerIsG = cursor.getInt(cursor.getColumnIndex("answerG"));
                int answerIsH = cursor.getInt(cursor.getColumnIndex("answerH"));
                int answerIsI = cursor.getInt(cursor.getColumnIndex("answerI"));
                int answerIsJ = cursor.getInt(cursor.getColumnIndex("answerJ"));
                // Not attempted: every correct cell gets a tick and no cell is colored.
                if (isSolved == 0) {
                    if (isCorrectAnswerA == 1) {
                        setButtonChecked(buttonF);
                    }
                    if (isCorrectAnswerB == 1) {
                        setButtonChecked(buttonG);
                    }
                    if (isCorrectAnswerC == 1) {
                        setButtonChecked(buttonH);
                    }
                    if (isCorrectAnswerD == 1) {
                        setButtonChecked(buttonI);
                    }
                    if (answerIsE == 1) {
                        setButtonChecked(buttonJ);
                    }
                    if (answerIsF == 1) {
                        setButtonChecked(buttonA);
                    }
                    if (answerIsG == 1) {
                        setButtonChecked(buttonB);
                    }
                    if (answerIsH == 1) {
                        setButtonChecked(buttonC);
                    }
                    if (answerIsI == 1) {
                        setButtonChecked(buttonD);
                    }
                    if (answerIsJ == 1) {
                        setButtonChecked(buttonE);
                    }
                } else {
                    // userSelectedOption is one-based and 0 means no choice; a choice of 1 is
                    // column A on buttonF, and 10 is column J on buttonE. A correct choice gets a
                    // tick and the correct color, a wrong one only the wrong color.
                    int userSelectedOption = cursor.getInt(cursor.getColumnIndex("userSelectedOption"));
                    boolean flag = false;
                    if (userSelectedOption != 0) {
                        switch (userSelectedOption - 1) {
                            case 0:
                                if (isCorrectAnswerA == 1) {
                                    setButtonChecked(buttonF);
                                    buttonF.setBackgroundColor(Color.parseColor("#398928"));
                                    flag = true;
                                }else{
                                    buttonF.setBackgroundColor(Color.parseColor("#ee1e1e"));
                                }
                              break;
                            case 1:
                                if (isCorrectAnswerB == 1) {
                                    setButtonChecked(buttonG);
                                    buttonG.setBackgroundColor(Color.parseColor("#398928"));
                                    flag = true;
                                }else{
                                    buttonG.setBackgroundColor(Color.parseColor("#ee1e1e"));
                                }
                                break;
                            case 2:
                                if (isCorrectAnswerC == 1) {
                                    setButtonChecked(buttonH);
                                    buttonH.setBackgroundColor(Color.parseColor("#398928"));
                                    flag = true;
                                }else{
                                    buttonH.setBackgroundColor(Color.parseColor("#ee1e1e"));
                                }
                                break;
                            case 3:
                                if (isCorrectAnswerD == 1) {
                                    setButtonChecked(buttonI);
                                    buttonI.setBackgroundColor(Color.parseColor("#398928"));
                                    flag = true;
                                }else{
                                    buttonI.setBackgroundColor(Color.parseColor("#ee1e1e"));
                                }
                                break;
                            case 4:
                                if (answerIsE == 1) {
                                    setButtonChecked(buttonJ);
                                    buttonJ.setBackgroundColor(Color.parseColor("#398928"));
                                    flag = true;
                                }else{
                                    buttonJ.setBackgroundColor(Color.parseColor("#ee1e1e"));

                                }
                               break;
                            case 5:
                                if (answerIsF == 1) {
                                    setButtonChecked(buttonA);
                                    buttonA.setBackgroundColor(Color.parseColor("#398928"));
                                    flag = true;
                                }else{
                                    buttonA.setBackgroundColor(Color.parseColor("#ee1e1e"));
                                }
                                break;
                            case 6:
                                if (answerIsG == 1) {
                                    setButtonChecked(buttonB);
                                    buttonB.setBackgroundColor(Color.parseColor("#398928"));
                                    flag = true;
                                }else{
                                    buttonB.setBackgroundColor(Color.parseColor("#ee1e1e"));
                                }
                                break;
                            case 7:
                                if (answerIsH == 1) {
                                    setButtonChecked(buttonC);
                                    buttonC.setBackgroundColor(Color.parseColor("#398928"));
                                    flag = true;
                                }else{
                                    buttonC.setBackgroundColor(Color.parseColor("#ee1e1e"));
                                }
                                break;
                            case 8:
                                if (answerIsI == 1) {
                                    setButtonChecked(buttonD);
                                    buttonD.setBackgroundColor(Color.parseColor("#398928"));
                                    flag = true;
                                }else{
                                    buttonD.setBackgroundColor(Color.parseColor("#ee1e1e"));
                                }
                                break;
                            case 9:
                                if (answerIsJ == 1) {
                                    setButtonChecked(buttonE);
                                    buttonE.setBackgroundColor(Color.parseColor("#398928"));
                                    flag = true;
                                }else{
                                    buttonE.setBackgroundColor(Color.parseColor("#ee1e1e"));
                                }
                                break;
                        }
                    }
                    // When the choice was wrong or missing, every correct cell is ticked so the
                    // right answer still shows; after a correct choice only that cell carries a
                    // tick.
                    if (!flag) {
                        if (isCorrectAnswerA == 1) {
                            setButtonChecked(buttonF);
                        }
                        if (isCorrectAnswerB == 1) {
                            setButtonChecked(buttonG);
                        }
                        if (isCorrectAnswerC == 1) {
                            setButtonChecked(buttonH);
                        }
                        if (isCorrectAnswerD == 1) {
                            setButtonChecked(buttonI);
                        }
                        if (answerIsE == 1) {
                            setButtonChecked(buttonJ);
                        }
                        if (answerIsF == 1) {
                            setButtonChecked(buttonA);
                        }
                        if (answerIsG == 1) {
                            setButtonChecked(buttonB);
                        }
                        if (answerIsH == 1) {
                            setButtonChecked(buttonC);
                        }
                        if (answerIsI == 1) {
                            setButtonChecked(buttonD);
                        }
                        if (answerIsJ == 1) {
                            setButtonChecked(buttonE);
                        }
                    }
                }
            }else{
                // Numeric and four-option questions enable the solution toggle here; integer
                // questions keep whatever state drawing the content left.
                setEnabled(solutionButton);
                if(questionTypeId == NUMERIC_QUESTION) {
                    float numericAnswerDifference = cursor.getFloat(cursor.getColumnIndex("numericAnswerDifference"));
                    String answerNumericRange = cursor.getString(cursor.getColumnIndex("numericAnswer"));
                    String selectedAnswer = cursor.getString(cursor.getColumnIndex("numericUserSelectedOption"));
                    // A range answer shows as "label : min,max". The input is tinted only when the
                    // range has two parts and the user typed a value, with both ends included, so
                    // "2.5,3.5" with 3 is correct.
                    if (answerNumericRange != null && answerNumericRange.contains(",")) {
                        correctAnswer.setText(String.format(Locale.ENGLISH, "%s : %s", getResources().getString(R.string.ranged_answer), answerNumericRange));
                        String[] rangeArray = answerNumericRange.split(",");
                        float min, max, userAnswer;
                        if (rangeArray.length == 2 && selectedAnswer != null && selectedAnswer.trim().length() > 0) {
                            min = Float.parseFloat(rangeArray[0]);
                            max = Float.parseFloat(rangeArray[1]);
                            userAnswer = Float.parseFloat(selectedAnswer);
                            if (Math.min(min, max) <= userAnswer && Math.max(min, max) >= userAnswer) {
                                setInputChecked(true);
                            }else{
                                setInputChecked(false);
                            }
                        }
                    }else {
                        // A stored value is shown even when empty, but the tint needs both values
                        // non-empty. With answer "7" and a difference of 0 only 7 counts; with "2"
                        // and 1, anything from 1 to 3 does.
                        if (answerNumericRange != null) {
                            correctAnswer.setText(String.format(Locale.ENGLISH, "%s : %s", getResources().getString(R.string.correct_answer), answerNumericRange));
                        }
                        if (answerNumericRange != null && answerNumericRange.trim().length() > 0 && selectedAnswer != null && selectedAnswer.trim().length() > 0) {
                            if (Math.abs(Float.parseFloat(answerNumericRange.trim()) - Float.parseFloat(selectedAnswer.trim())) <= numericAnswerDifference) {
                                setInputChecked(true);
                            }else{
                                setInputChecked(false);
                            }
                        }
                    }
                }else {
                    // Four-option question left unanswered: only ticks on the correct options.
                    if (isSolved == 0) {
                        int answerA = cursor.getInt(cursor.getColumnIndex("answerA"));
                        int answerB = cursor.getInt(cursor.getColumnIndex("answerB"));
                        int answerC = cursor.getInt(cursor.getColumnIndex("answerC"));
                        int answerD = cursor.getInt(cursor.getColumnIndex("answerD"));
                        optionsChecked(answerA, answerB, answerC, answerD);
                    } else {
                        int userAnswerA = cursor.getInt(cursor.getColumnIndex("userGivenAnswerA"));
                        int userAnswerB = cursor.getInt(cursor.getColumnIndex("userGivenAnswerB"));
                        int userAnswerC = cursor.getInt(cursor.getColumnIndex("userGivenAnswerC"));
                        int userAnswerD = cursor.getInt(cursor.getColumnIndex("userGivenAnswerD"));
                        int answerA = cursor.getInt(cursor.getColumnIndex("answerA"));
                        int answerB = cursor.getInt(cursor.getColumnIndex("answerB"));
                        int answerC = cursor.getInt(cursor.getColumnIndex("answerC"));
                        int answerD = cursor.getInt(cursor.getColumnIndex("answerD"));

                        // Both flag sets become letter lists through answerSet so they can be
                        // compared as text and split into single picks.
                        int isPartial = cursor.getInt(cursor.getColumnIndex("is_partial"));
                        int partialRule = cursor.getInt(cursor.getColumnIndex("partialRule"));
                        StringBuffer userAnswerSet = answerSet(userAnswerA, userAnswerB, userAnswerC, userAnswerD);
                        StringBuffer correctAnswerSet = answerSet(answerA, answerB, answerC, answerD);
                        boolean isPartialAnswered = true;
                        // isPartialAnswered stays true only when every picked letter is in the
                        // correct set. Correct "A,C" with picks "A,B" clears it, because B is not
                        // in "A,C".
                        if(isPartial == 1) {
                            String[] userAnswerArray = userAnswerSet.toString().split(",");
                            for (String userAnswerId : userAnswerArray) {
                                if (!correctAnswerSet.toString().contains(userAnswerId)) {
                                    isPartialAnswered = false;
                                }
                            }
                            // A proper subset of the correct set: ticks go on every correct
                            // option, then partialRule decides how the picks are colored. Any
                            // other partialRule value leaves only the ticks.
                            if(isPartialAnswered && !userAnswerSet.toString().equals(correctAnswerSet.toString())){
                                optionsChecked(answerA, answerB, answerC, answerD);
                                switch (partialRule){
                                    case 1: // at least half of the correct options
                                        // Same share test as in setQuestionsStatus: with correct
                                        // "A,B,C", picks "A,B" give 66 and both turn the correct
                                        // color, while a pick of "A" alone gives 33 and A turns
                                        // the wrong color, matching its wrong grade in the strip.
                                        int percentage = userAnswerArray.length * 100 / correctAnswerSet.toString().split(",").length;
                                        if(percentage >= 50) {
                                            if (userAnswerA == 1 && answerA == 1) {
                                                setButtonChecked(buttonA);
                                                buttonA.setBackgroundColor(Color.parseColor("#398928"));
                                            }
                                            if (userAnswerB == 1 && answerB == 1) {
                                                setButtonChecked(buttonB);
                                                buttonB.setBackgroundColor(Color.parseColor("#398928"));
                                            }
                                            if (userAnswerC == 1 && answerC == 1) {
                                                setButtonChecked(buttonC);
                                                buttonC.setBackgroundColor(Color.parseColor("#398928"));
                                            }
                                            if (userAnswerD == 1 && answerD == 1) {
                                                setButtonChecked(buttonD);
                                                buttonD.setBackgroundColor(Color.parseColor("#398928"));
                                            }
                                        }else{
                                            userSelectedWrong(userAnswerA, userAnswerB, userAnswerC, userAnswerD);
                                        }
                                        break;
                                    case 2: // any correct options
                                        // Any correct pick counts, so each pick turns the correct
                                        // color; the ticks from optionsChecked mark the options
                                        // left out.
                                        if (userAnswerA == 1 && answerA == 1) {
                                            setButtonChecked(buttonA);
                                            buttonA.setBackgroundColor(Color.parseColor("#398928"));
                                        }
                                        if (userAnswerB == 1 && answerB == 1) {
                                            setButtonChecked(buttonB);
                                            buttonB.setBackgroundColor(Color.parseColor("#398928"));
                                        }
                                        if (userAnswerC == 1 && answerC == 1) {
                                            setButtonChecked(buttonC);
                                            buttonC.setBackgroundColor(Color.parseColor("#398928"));
                                        }
                                        if (userAnswerD == 1 && answerD == 1) {
                                            setButtonChecked(buttonD);
                                            buttonD.setBackgroundColor(Color.parseColor("#398928"));
                                        }
                                        break;
                                }
                            }else if(userAnswerSet.toString().equals(correctAnswerSet.toString())) {
                                if (userAnswerA == 1 && answerA == 1) {
                                    setButtonChecked(buttonA);
                                    buttonA.setBackgroundColor(Color.parseColor("#398928"));
                                } else if (answerA == 1 && userAnswerA == 0) {
                                    setButtonChecked(buttonA);
                                }
                                if (userAnswerB == 1 && answerB == 1) {
                                    setButtonChecked(buttonB);
                                    buttonB.setBackgroundColor(Color.parseColor("#398928"));
                                } else if (userAnswerB == 0 && answerB == 1) {
                                    setButtonChecked(buttonB);
                                }
                                if (userAnswerC == 1 && answerC == 1) {
                                    setButtonChecked(buttonC);
                                    buttonC.setBackgroundColor(Color.parseColor("#398928"));
                                } else if (userAnswerC == 0 && answerC == 1) {
                                    setButtonChecked(buttonC);
                                }
                                if (userAnswerD == 1 && answerD == 1) {
                                    setButtonChecked(buttonD);
                                    buttonD.setBackgroundColor(Color.parseColor("#398928"));
                                } else if (userAnswerD == 0 && answerD == 1) {
                                    setButtonChecked(buttonD);
                                }
                            }else{
                                // Wrong answer: the correct options are ticked and each pick is
                                // colored wrong, including a pick that is itself a correct option.
                                optionsChecked(answerA, answerB, answerC, answerD);
                                userSelectedWrong(userAnswerA, userAnswerB, userAnswerC, userAnswerD);
                            }
                        }else{
                            // Without partial credit the answer is all or nothing, marked as in
                            // the exact-match and wrong branches above.
                            if (userAnswerSet.toString().equals(correctAnswerSet.toString())) {
                                if (userAnswerA == 1 && answerA == 1) {
                                    setButtonChecked(buttonA);
                                    buttonA.setBackgroundColor(Color.parseColor("#398928"));
                                } else if (answerA == 1 && userAnswerA == 0) {
                                    setButtonChecked(buttonA);
                                }
                                if (userAnswerB == 1 && answerB == 1) {
                                    setButtonChecked(buttonB);
                                    buttonB.setBackgroundColor(Color.parseColor("#398928"));
                                } else if (userAnswerB == 0 && answerB == 1) {
                                    setButtonChecked(buttonB);
                                }
                                if (userAnswerC == 1 && answerC == 1) {
                                    setButtonChecked(buttonC);
                                    buttonC.setBackgroundColor(Color.parseColor("#398928"));
                                } else if (userAnswerC == 0 && answerC == 1) {
                                    setButtonChecked(buttonC);
                                }
                                if (userAnswerD == 1 && answerD == 1) {
                                    setButtonChecked(buttonD);
                                    buttonD.setBackgroundColor(Color.parseColor("#398928"));
                                } else if (userAnswerD == 0 && answerD == 1) {
                                    setButtonChecked(buttonD);
                                }
                            } else {
                                optionsChecked(answerA, answerB, answerC, answerD);
                                userSelectedWrong(userAnswerA, userAnswerB, userAnswerC, userAnswerD);
                            }
                        }
                    }
                }
            }
        }
        Utils.closeResultSet(cursor);
    }

    /**
     * Ticks buttonA to buttonD for each flag equal to 1; backgrounds are left alone.
     */
    private void optionsChecked(int answerA, int answerB, int answerC, int answerD) {
        if (answerA == 1) {
            setButtonChecked(buttonA);
        }
        if (answerB == 1) {
            setButtonChecked(buttonB);
        }
        if (answerC == 1) {
            setButtonChecked(buttonC);
        }
        if (answerD == 1) {
            setButtonChecked(buttonD);
        }
    }

    /**
     * Colors each picked cell among buttonA to buttonD with the wrong-answer color; ticks are left
     * alone.
     */
    private void userSelectedWrong(int userAnswerA, int userAnswerB, int userAnswerC, int userAnswerD) {
        if (userAnswerA == 1) {
            buttonA.setBackgroundColor(Color.parseColor("#ee1e1e"));
        }
        if (userAnswerB == 1) {
            buttonB.setBackgroundColor(Color.parseColor("#ee1e1e"));
        }
        if (userAnswerC == 1) {
            buttonC.setBackgroundColor(Color.parseColor("#ee1e1e"));
        }
        if (userAnswerD == 1) {
            buttonD.setBackgroundColor(Color.parseColor("#ee1e1e"));
        }
    }

    /**
     * Puts the tick drawable on the left of a cell. setCompoundDrawables uses the drawable's own
     * bounds, so they are set first: 35 pixels square when the screen is under 700 wide and under
     * 1000 high, otherwise 60. 480 by 854 gets 35, and 600 by 1200 gets 60 because its height is
     * not under 1000.
     */
    private void setButtonChecked(TextView textView) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        Drawable correctImage = getResources().getDrawable(R.drawable.answer);
        if (width < 700 && height < 1000) {
            correctImage.setBounds(0, 0, 35, 35);
        } else {
            correctImage.setBounds(0, 0, 60, 60);
        }
        textView.setCompoundDrawables(correctImage, null, null, null);
    }

    /**
     * Tints the numeric input with the correct or incorrect color; resetBackground returns it to
     * white.
     */
    private void setInputChecked(boolean isCorrect) {
        if (isCorrect) {
            numericAnswerET.getBackground().setColorFilter(getResources()
                    .getColor(R.color.correct), PorterDuff.Mode.SRC_ATOP);
        } else {
            numericAnswerET.getBackground().setColorFilter(getResources()
                    .getColor(R.color.incorrect), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * An empty body means the default back action never runs, so the back key does nothing on this
     * screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Called with a question id and the view that was to show its content. When isFromRetry is
     * true, the content area is replaced by a centered RETRY button; a click hides it and asks
     * getQuestionImage to fill the same view again. Otherwise a row from getCursor is redrawn with
     * the image or text method chosen by the view's class and then closed; a null cursor changes
     * nothing.
     */
    @Override
    public void retryQuestion(boolean isFromRetry, final int questionId, final View view) {
        if(isFromRetry){
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
            final Button button = new Button(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(50, 300, 50, 50);
            params.gravity = Gravity.CENTER;
            button.setLayoutParams(params);
            button.setText("RETRY");
            button.setBackground(getResources().getDrawable(R.drawable.circle_retry));
            button.setGravity(Gravity.CENTER);
            linearLayout.removeAllViews();
            linearLayout.addView(button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.sleepView(v);
                    button.setVisibility(View.GONE);
                    // Reuses the questionId and view captured from the call.
                    getQuestionImage(questionId, view);
                }
            });
        }else{
            Cursor cursor = getCursor(questionId);
            if (cursor != null) {
                // An ImageView goes to the image method and any TextView, EditText included, to
                // the text method; other views draw nothing.
                if(view instanceof ImageView){
                    addImageIntoLayout(cursor);
                }else if(view instanceof TextView){
                    addTextIntoLayout(cursor);
                }
                Utils.closeResultSet(cursor);
            }
        }
    }
}
