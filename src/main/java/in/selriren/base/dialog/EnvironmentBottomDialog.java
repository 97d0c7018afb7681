/*
 * A bottom sheet that shows a close icon and a radio group, opened through
 * showEnvironmentBottomSheet. That helper reuses any fragment already registered under the shared
 * tag and shows it only if it is not yet added. When the dialog appears, setupDialog expands the
 * sheet fully. It also sets a key listener that consumes every key event and handles back itself,
 * first against the child fragment back stack. The radio listener looks up the newly checked
 * button on each change.
 */
package in.selriren.base.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.R;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class EnvironmentBottomDialog extends BottomSheetDialogFragment {

    /**
     * Fragment tag used both to show the sheet and to find an instance that is already present.
     */
    public static final String BOTTOM_SHEET_TITLE = "BottomSheetTitle";

    public EnvironmentBottomDialog() {
    }

    public static void showEnvironmentBottomSheet(FragmentManager fragmentManager) {
        // The cast assumes that any fragment under this tag is an EnvironmentBottomDialog.
        EnvironmentBottomDialog fragment = (EnvironmentBottomDialog) fragmentManager.findFragmentByTag(BOTTOM_SHEET_TITLE);
        if (fragment == null)
            fragment = new EnvironmentBottomDialog();
        // Skips show when the instance is already added, so repeated calls do not add a second
        // copy.
        if (!fragment.isAdded())
            fragment.show(fragmentManager, BOTTOM_SHEET_TITLE);

    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                // Here R is the design library's R, which supplies the id of the sheet's
                // container. App resources below use the fully qualified in.selriren.base.R.
                FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                    // Expands on show, and skipCollapsed makes a drag down hide the sheet instead
                    // of stopping at the peek height.
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    behavior.setSkipCollapsed(true);
                }
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for every event consumes all keys, including key-up events and
                // keys other than back.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                } else {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // With one child back stack entry or fewer the sheet is dismissed; only
                        // from two entries upward is one popped.
                        if (getChildFragmentManager().getBackStackEntryCount() > 1) {
                            getChildFragmentManager().popBackStack();
                        } else {
                            dismiss();
                        }
                    }
                    return true;
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(in.selriren.base.R.layout.environment, container, false);
        Fabric.with(getActivity(), new Crashlytics());
        ImageView bottomSheetDismiss = (ImageView) view.findViewById(in.selriren.base.R.id.bottomSheetDismiss);
        bottomSheetDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        RadioGroup rg = (RadioGroup) view.findViewById(in.selriren.base.R.id.radioGroup);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // Resolves the id passed to the listener into its RadioButton inside the group.
                RadioButton rd = (RadioButton) radioGroup.findViewById(id);
                // The first branch is taken whenever the resolved button is checked, whichever
                // button it is. For example, checking radioCloud enters it, because isChecked is
                // true.
                if((rd.isChecked()) || ((id == in.selriren.base.R.id.radioLocal) && (rd.isChecked()== false)) ) {
                    //local
                } else if((id == in.selriren.base.R.id.radioCloud) && (rd.isChecked()== false)) {
                    //cloud
                }

            }
        });
        return view;
    }

}
