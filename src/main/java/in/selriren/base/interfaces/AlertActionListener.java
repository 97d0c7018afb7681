/*
 * Callback with no arguments, fired once an alert action is taken.
 */
package in.selriren.base.interfaces;

public interface AlertActionListener {
    void onActioned();
}
