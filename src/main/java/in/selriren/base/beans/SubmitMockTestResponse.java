/*
 * Read-only summary returned after submitting a test: question totals, unattempted count, correct
 * and partial counts, score against outOfScore, bonus and a result visibility flag.
 */
package in.selriren.base.beans;

public class SubmitMockTestResponse {
    private int testId;
    private int totalQuestions;
    private int unAttemptedQuestions;
    /**
     * Correct answers are a double, while partialCorrect is an int; callers should not assume both
     * are whole counts.
     */
    private double correctAnswers;
    private double score;
    private int outOfScore;
    private int partialCorrect;
    private double bonus;
    /**
     * false when not filled, so the result counts as hidden by default.
     */
    private boolean resultShowHide;

    public int getTestId() {
        return testId;
    }

    public int getTotalQuestions() {
        return totalQuestions;
    }

    public int getUnAttemptedQuestions() {
        return unAttemptedQuestions;
    }

    public double getCorrectAnswers() {
        return correctAnswers;
    }

    public double getScore() {
        return score;
    }

    public int getOutOfScore() {
        return outOfScore;
    }

    public int getPartialCorrect() {
        return partialCorrect;
    }

    public double getBonus() {
        return bonus;
    }

    public boolean isResultShowHide() {
        return resultShowHide;
    }
}
