/*
 * Write-only bean holding a log mail's subject, body, student, question and test ids, device, OS,
 * date, test name and app version.
 */
package in.selriren.base.beans;

public class MailLogs {
    private String mailSubject;
    private String body;
    /**
     * The three id fields are primitive, so any id left unset is 0 rather than null.
     */
    private int studentId;
    private String os;
    private String deviceName;
    private int questionId;
    private int testId;
    /**
     * The date and version are plain strings, so any formatting is left to the caller.
     */
    private String currentDate;
    private String testName;
    private String apkVersion;

    public void setMailSubject(String mailSubject) {
        this.mailSubject = mailSubject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public void setApkVersion(String apkVersion) {
        this.apkVersion = apkVersion;
    }
}
