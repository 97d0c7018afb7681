/*
 * Click listener that calls onDoubleClick only when two clicks land less than 300 ms apart; single
 * clicks do nothing.
 */
package in.selriren.base.interfaces;

import android.os.SystemClock;
import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener {
    private static final long DOUBLE_CLICK_TIME = 300;
    /**
     * Starting at -300 means the first click can never fire, because clickTime + 300 is never
     * below 300.
     */
    private long lastClickTime = -DOUBLE_CLICK_TIME;

    @Override
    public void onClick(View v) {
        long clickTime = SystemClock.elapsedRealtime();
        if (clickTime - lastClickTime < DOUBLE_CLICK_TIME) {
            // The reset makes a third quick click start a new pair. Clicks at 1000, 1200 and 1350
            // ms fire once at 1200, and 1350 is stored as the new first click.
            lastClickTime = -DOUBLE_CLICK_TIME;
            onDoubleClick();
        } else {
            lastClickTime = clickTime;
        }
    }

    public abstract void onDoubleClick();
}
