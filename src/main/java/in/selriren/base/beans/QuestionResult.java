/*
 * Immutable-by-API record of one answered question: id, option selection flags, time taken, status
 * and selected text. There are no getters, and the selections array is kept by reference.
 */
package in.selriren.base.beans;

public class QuestionResult {
    private int questionId;
    private boolean[] selections;
    private long timeTaken;
    /**
     * status is an int code whose values are fixed by the caller.
     */
    private int status;
    private String optionSelected;

    public QuestionResult(int questionId, boolean[] selections, long timeTaken, int status, String optionSelected) {
        this.questionId = questionId;
        this.selections = selections;
        this.timeTaken = timeTaken;
        this.status = status;
        this.optionSelected = optionSelected;
    }
}
