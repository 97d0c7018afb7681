/*
 * Wrapper whose getter returns the stored list itself, which may be null.
 */
package in.selriren.base.beans;

import java.util.List;

public class TopStudentList {
    private List<TopStudents> topStudents;

    public List<TopStudents> getTopStudents() {
        return topStudents;
    }
}
