/*
 * A bottom sheet that shows one question image, passed in as the "imageBytes" byte array argument
 * and decoded into a bitmap. showQuestionBottomSheet reuses any fragment already registered under
 * the tag and shows it only when it is not yet added. setupDialog expands the sheet fully on show
 * and takes over key handling. Back pops the child back stack when it has more than one entry and
 * otherwise dismisses the sheet.
 */
package in.selriren.base.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class ViewQuestionDialog extends BottomSheetDialogFragment {

    /**
     * Tag used to show the sheet and to find an instance that already exists.
     */
    public static final String BOTTOM_SHEET_TITLE = "BottomSheetTitle";

    public ViewQuestionDialog() {
    }

    public static void showQuestionBottomSheet(FragmentManager fragmentManager) {
        // The cast assumes that any fragment under this tag is a ViewQuestionDialog.
        ViewQuestionDialog fragment = (ViewQuestionDialog) fragmentManager.findFragmentByTag(BOTTOM_SHEET_TITLE);
        if (fragment == null)
            fragment = new ViewQuestionDialog();
        if (!fragment.isAdded())
            fragment.show(fragmentManager, BOTTOM_SHEET_TITLE);

    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                // The design library's R supplies the id of the sheet's container. App resources
                // use the fully qualified in.selriren.base.R.
                FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    // skipCollapsed makes a drag down hide the sheet instead of resting at the
                    // peek height.
                    behavior.setSkipCollapsed(true);
                }
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Every key event is consumed. Only a back key-down causes a pop or a dismiss.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                } else {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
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
        View view = inflater.inflate(in.selriren.base.R.layout.view_question, container, false);
        Fabric.with(getActivity(), new Crashlytics());
        ImageView bottomSheetDismiss = (ImageView) view.findViewById(in.selriren.base.R.id.bottomSheetDismiss);
        bottomSheetDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // getByteArray returns null when the key is absent, and the null check below handles
        // that case.
        byte[] imageBytes = new byte[0];
        if (getArguments() != null ) {
            Bundle bundle = getArguments();
            imageBytes = bundle.getByteArray("imageBytes");
        }
        ImageView imageQuestion = (ImageView) view.findViewById(in.selriren.base.R.id.imageQuestion);
        imageQuestion.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // FIT_CENTER together with adjustViewBounds keeps the image's aspect ratio and lets the
        // view resize to those proportions.
        imageQuestion.setAdjustViewBounds(true);
        if (imageBytes != null ) {
            // decodeByteArray returns null for bytes it cannot decode, including an empty array.
            // setImageBitmap(null) then leaves the view without an image.
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            imageQuestion.setImageBitmap(bitmap);
        }

        // The white background fills any area around the centered image that the bitmap does not
        // cover.
        imageQuestion.setBackgroundColor(Color.parseColor("#ffffff"));
        return view;
    }

}
