/*
 * Read-only description of a test to sit: its timing, wifi details, scoring totals and the set of
 * its questions. The getters return the stored collections themselves, so changes made by callers
 * affect this object.
 */
package in.selriren.base.beans;

import java.util.Set;

public class TestQuestionsResponse {
    private int id;
    private String name;
    /**
     * The partial flag sits beside each question's own partialRule.
     */
    private boolean partial;
    private long durationInMinutes;
    /**
     * A long value counted separately from durationInMinutes.
     */
    private long timeLeftForStartExam;
    /**
     * Wifi data comes as one name and password plus a set of names; either may be absent.
     */
    private String wifiName;
    private String wifiPassword;
    private Set<String> wifiNames;
    private String strExamDate;
    private int numberOfQuestions;
    private int attemptedQuestions;
    private double score;
    /**
     * outOfScore is boxed and may be null, unlike the primitive score; unboxing a null throws.
     */
    private Integer outOfScore;
    private double bonus;
    /**
     * correctAnswer is a double, while inCorrectAnswer and partialAnswer are ints.
     */
    private double correctAnswer;
    private int inCorrectAnswer;
    private int partialAnswer;
    /**
     * Ordered by id only if the concrete set is a sorted one, through QuestionMobileVo.compareTo.
     */
    private Set<QuestionMobileVo> questionMobileVos;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isPartial() {
        return partial;
    }

    public long getDurationInMinutes() {
        return durationInMinutes;
    }

    public long getTimeLeftForStartExam() {
        return timeLeftForStartExam;
    }

    public String getWifiName() {
        return wifiName;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    public Set<String> getWifiNames() {
        return wifiNames;
    }

    public String getStrExamDate() {
        return strExamDate;
    }

    public int getNumberOfQuestions() {
        return numberOfQuestions;
    }

    public int getAttemptedQuestions() {
        return attemptedQuestions;
    }

    public double getScore() {
        return score;
    }

    public Integer getOutOfScore() {
        return outOfScore;
    }

    public double getBonus() {
        return bonus;
    }

    public double getCorrectAnswer() {
        return correctAnswer;
    }

    public int getInCorrectAnswer() {
        return inCorrectAnswer;
    }

    public int getPartialAnswer() {
        return partialAnswer;
    }

    public Set<QuestionMobileVo> getQuestionMobileVos() {
        return questionMobileVos;
    }
}
