/*
 * Mutable bean for one test: id, name, duration, date, question counts, score, answer tallies,
 * bonus, a test type and a result visibility flag. Every field has both a getter and a setter.
 */
package in.selriren.base.beans;

public class MockTestVo {
    private int id;
    private String name;
    /**
     * Duration is a long in minutes, as in MasterTestListResponse.
     */
    private long durationInMinutes;
    private String strExamDate;
    private int numberOfQuestions;
    private int attemptedQuestions;
    /**
     * A double score, while outOfScore stays an int.
     */
    private double score;
    private int outOfScore;
    private int correctAnswer;
    private int inCorrectAnswer;
    /**
     * Bonus is stored apart from score and is not added to it here.
     */
    private double bonus;
    /**
     * partialAnswer sits beside correctAnswer and inCorrectAnswer as a third answer tally.
     */
    private int partialAnswer;
    /**
     * A plain int code with no constants shown, so callers compare raw values.
     */
    private int testType;
    /**
     * Same name as the flag in SubmitMockTestResponse; false until set.
     */
    private boolean resultShowHide;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDurationInMinutes() {
        return durationInMinutes;
    }

    public void setDurationInMinutes(long durationInMinutes) {
        this.durationInMinutes = durationInMinutes;
    }

    public String getStrExamDate() {
        return strExamDate;
    }

    public void setStrExamDate(String strExamDate) {
        this.strExamDate = strExamDate;
    }

    public int getNumberOfQuestions() {
        return numberOfQuestions;
    }

    public void setNumberOfQuestions(int numberOfQuestions) {
        this.numberOfQuestions = numberOfQuestions;
    }

    public int getAttemptedQuestions() {
        return attemptedQuestions;
    }

    public void setAttemptedQuestions(int attemptedQuestions) {
        this.attemptedQuestions = attemptedQuestions;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public int getOutOfScore() {
        return outOfScore;
    }

    public void setOutOfScore(int outOfScore) {
        this.outOfScore = outOfScore;
    }

    public int getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(int correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public int getInCorrectAnswer() {
        return inCorrectAnswer;
    }

    public void setInCorrectAnswer(int inCorrectAnswer) {
        this.inCorrectAnswer = inCorrectAnswer;
    }

    public double getBonus() {
        return bonus;
    }

    public void setBonus(double bonus) {
        this.bonus = bonus;
    }

    public int getPartialAnswer() {
        return partialAnswer;
    }

    public void setPartialAnswer(int partialAnswer) {
        this.partialAnswer = partialAnswer;
    }

    public int getTestType() {
        return testType;
    }

    public void setTestType(int testType) {
        this.testType = testType;
    }

    public boolean isResultShowHide() {
        return resultShowHide;
    }

    public void setResultShowHide(boolean resultShowHide) {
        this.resultShowHide = resultShowHide;
    }
}
