/*
 * Mutable holder for a solved value, the user's selected answer string and the time spent, so one
 * call can hand back all three.
 */
package in.selriren.base.beans;

public class ReturnMethodValues {
    private int solved;
    private String userSelected;
    /**
     * The time is a double, so fractional values are kept.
     */
    private double questionTime;

    public int getSolved() {
        return solved;
    }

    public void setSolved(int solved) {
        this.solved = solved;
    }

    public String getUserSelected() {
        return userSelected;
    }

    public void setUserSelected(String userSelected) {
        this.userSelected = userSelected;
    }

    public double getQuestionTime() {
        return questionTime;
    }

    public void setQuestionTime(double questionTime) {
        this.questionTime = questionTime;
    }
}
