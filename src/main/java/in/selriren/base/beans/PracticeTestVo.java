/*
 * Write-only bean of course, subject and topic ids plus a set of chapter ids. The set is kept by
 * reference, so later changes to it show here.
 */
package in.selriren.base.beans;

import java.util.Set;

public class PracticeTestVo {
    private int courseId;
    private int subjectId;
    private Set<Integer> chapterId;
    private int topicId;

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public void setChapterId(Set<Integer> chapterId) {
        this.chapterId = chapterId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }
}
