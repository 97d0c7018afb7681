/*
 * One callback carrying a chosen test's id, name, password and classPracticeTest value.
 */
package in.selriren.base.interfaces;

public interface MockTestListener {
    void onMockTestClick(int testId, String testName, String testPassword, int classPracticeTest);
}
