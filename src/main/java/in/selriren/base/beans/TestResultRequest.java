/*
 * Request body for a finished test. The constructor fixes the test id and question results, and
 * the setters add a log byte array and two flags. Unset flags stay false and the log stays null.
 */
package in.selriren.base.beans;

import java.util.Set;

public class TestResultRequest {
    private int testId;
    private Set<QuestionResult> questions;
    /**
     * Raw bytes kept by reference, not copied.
     */
    private byte[] logActivity;
    private boolean logActive;
    private boolean autoSubmit;

    public TestResultRequest(int testId, Set<QuestionResult> questions) {
        this.testId = testId;
        this.questions = questions;
    }

    public void setLogActivity(byte[] logActivity) {
        this.logActivity = logActivity;
    }

    public void setLogActive(boolean logActive) {
        this.logActive = logActive;
    }

    public void setAutoSubmit(boolean autoSubmit) {
        this.autoSubmit = autoSubmit;
    }
}
