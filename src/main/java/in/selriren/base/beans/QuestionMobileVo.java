/*
 * One question as delivered for a test: its text, solution, section and group, a marking scheme,
 * an answer key of up to ten option flags, a numeric answer with a tolerance, and the user's
 * stored answer, time and mark state. compareTo orders questions by id, so they can sit in sorted
 * collections. Most fields have getters only.
 */
package in.selriren.base.beans;

public class QuestionMobileVo implements Comparable<QuestionMobileVo> {
    /**
     * Boxed id. compareTo unboxes both sides, so a null id throws NullPointerException when
     * sorted.
     */
    private Integer id;
    /**
     * Three separate type fields exist: questionTypeId and type can be set, while questionType is
     * read-only.
     */
    private Integer questionTypeId;
    private String questionType;
    private int type;
    private String question;
    private String solution;
    private String solutionText;
    /**
     * solutionAvailable is an int, not a boolean, so callers test its value rather than truth.
     */
    private int solutionAvailable;
    private String section;
    private Integer groupId;
    private boolean multipleAnswer;
    private int positiveMark;
    /**
     * Positive marks are whole numbers, while the negative mark is a double so a deduction such as
     * 0.25 fits.
     */
    private double negativeMark;
    /**
     * An int rule code read as stored; this class gives no meaning for its values.
     */
    private int partialRule;
    /**
     * answerA to answerJ form a ten-option key held as ints.
     */
    private int answerA;
    private int answerB;
    private int answerC;
    private int answerD;
    private int answerE;
    private int answerF;
    private int answerG;
    private int answerH;
    private int answerI;
    private int answerJ;
    /**
     * The numeric answer is a string and its allowed difference a float; any parsing and
     * comparison happen outside this class.
     */
    private String numericAnswer;
    private float numericAnswerDifference;
    private int isSolved;
    /**
     * Stored user answers cover only options A to D, while the key covers ten.
     */
    private int userGivenAnswerA;
    private int userGivenAnswerB;
    private int userGivenAnswerC;
    private int userGivenAnswerD;
    /**
     * The user's choice is kept twice: as an option int and as a numeric string.
     */
    private int userSelectedOption;
    private String numericUserSelectedOption;
    private int timeTaken;
    private int isMarked;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getQuestionTypeId() {
        return questionTypeId;
    }

    public void setQuestionTypeId(Integer questionTypeId) {
        this.questionTypeId = questionTypeId;
    }

    public String getQuestionType() {
        return questionType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getQuestion() {
        return question;
    }

    public String getSolution() {
        return solution;
    }

    public String getSolutionText() {
        return solutionText;
    }

    public int getSolutionAvailable() {
        return solutionAvailable;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public boolean isMultipleAnswer() {
        return multipleAnswer;
    }

    public void setMultipleAnswer(boolean multipleAnswer) {
        this.multipleAnswer = multipleAnswer;
    }

    public int getPositiveMark() {
        return positiveMark;
    }

    public double getNegativeMark() {
        return negativeMark;
    }

    public int getPartialRule() {
        return partialRule;
    }

    public int getAnswerA() {
        return answerA;
    }

    public int getAnswerB() {
        return answerB;
    }

    public int getAnswerC() {
        return answerC;
    }

    public int getAnswerD() {
        return answerD;
    }

    public int getAnswerE() {
        return answerE;
    }

    public int getAnswerF() {
        return answerF;
    }

    public int getAnswerG() {
        return answerG;
    }

    public int getAnswerH() {
        return answerH;
    }

    public int getAnswerI() {
        return answerI;
    }

    public int getAnswerJ() {
        return answerJ;
    }

    public String getNumericAnswer() {
        return numericAnswer;
    }

    public float getNumericAnswerDifference() {
        return numericAnswerDifference;
    }

    public int getIsSolved() {
        return isSolved;
    }

    public int getUserGivenAnswerA() {
        return userGivenAnswerA;
    }

    public int getUserGivenAnswerB() {
        return userGivenAnswerB;
    }

    public int getUserGivenAnswerC() {
        return userGivenAnswerC;
    }

    public int getUserGivenAnswerD() {
        return userGivenAnswerD;
    }

    public int getUserSelectedOption() {
        return userSelectedOption;
    }

    public String getNumericUserSelectedOption() {
        return numericUserSelectedOption;
    }

    public int getTimeTaken() {
        return timeTaken;
    }

    public int getIsMarked() {
        return isMarked;
    }

    @Override
    public int compareTo(QuestionMobileVo other) {
        // Integer.compare avoids the overflow that subtracting ids could cause. Ids 5 and 9 give a
        // negative result, and equal ids give 0, so a sorted set keeps only one of them.
        return Integer.compare(id, other.id);
    }
}
