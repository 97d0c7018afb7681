/*
 * Mutable entry for one test in a test list. It carries timing, question counts, score, bonus,
 * answer tallies and start details, and AttemptedTestListener passes it whole to its callbacks.
 */
package in.selriren.base.beans;

public class MasterTestListResponse {
    private int id;
    private String name;
    /**
     * A long, unlike the int duration that ResultDetailsActivity reads from its cursor.
     */
    private long durationInMinutes;
    private int attemptedQuestions;
    /**
     * The exam date is a preformatted string, not a date type, so it is shown as received.
     */
    private String strExamDate;
    private int numberOfQuestions;
    /**
     * The score is a double so fractional marks survive, while outOfScore is a whole number.
     */
    private double score;
    private int outOfScore;
    /**
     * Kept apart from score; ResultDetailsActivity shows score plus bonus as the total for its
     * stored result.
     */
    private double bonus;
    private int partialAnswer;
    private int correctAnswer;
    private int inCorrectAnswer;
    /**
     * startTime, password and classPracticeTest have getters but no setters, so only
     * deserialization or reflection fills them.
     */
    private String startTime;
    private String password;
    /**
     * The int that MockTestListener.onMockTestClick takes as its classPracticeTest argument.
     */
    private int classPracticeTest;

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

    public int getAttemptedQuestions() {
        return attemptedQuestions;
    }

    public void setAttemptedQuestions(int attemptedQuestions) {
        this.attemptedQuestions = attemptedQuestions;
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

    public String getStartTime() {
        return startTime;
    }

    public String getPassword() {
        return password;
    }

    public int getClassPracticeTest() {
        return classPracticeTest;
    }
}
