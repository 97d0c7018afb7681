/*
 * Base dialog fragment that gives subclasses one blocking progress spinner and a delayed way to
 * clear an input's error.
 */
package in.selriren.base.base;

import android.app.DialogFragment;
import android.content.Context;
import android.os.CountDownTimer;
import android.widget.EditText;

import dmax.dialog.SpotsDialog;

import in.selriren.base.R;

import java.util.concurrent.TimeUnit;

public class BaseDialog extends DialogFragment {
    private SpotsDialog dialog;

    /**
     * Dismisses any earlier spinner before replacing it, so at most one stays referenced. The new
     * dialog is never showing yet, so it is always shown. It cannot be cancelled, so callers must
     * call dismissProgress.
     */
    protected void showProgress(Context context, String message) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new SpotsDialog(context, message, R.style.spotDialog);
        if (!dialog.isShowing()) {
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    protected void dismissProgress() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Clears the field's error three seconds after the call; the one-second ticks do nothing.
     */
    protected void timer(final EditText field) {
        new CountDownTimer(TimeUnit.SECONDS.toMillis(3), 1000) {
            public void onTick(long millisecondsLeft) {

            }

            public void onFinish() {
                field.setError(null);
            }
        }.start();
    }
}
