/*
 * Read-only rank, name and score of one entry in the top-student list.
 */
package in.selriren.base.beans;

public class TopStudents {
    private int rank;
    private String studentName;
    private double score;

    public int getRank() {
        return rank;
    }

    public String getStudentName() {
        return studentName;
    }

    public double getScore() {
        return score;
    }
}
