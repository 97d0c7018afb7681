/*
 * Read-only course id and name, with getters only and no setters.
 */
package in.selriren.base.beans;

public class CourseListResponse {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
