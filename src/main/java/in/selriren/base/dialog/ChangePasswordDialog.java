/*
 * A dialog that cannot be cancelled, used to set a new password for the user whose id is stored in
 * the local database. A click on the change button validates both fields, then reads the id from
 * the first row of DBHelper.getData(), shows progress and sends the request. changePassword must
 * run before setChangePasswordMethod, because it fills studentId and checks the field values that
 * the request sends. A 200 response removes the QBankUser and Log records and closes the dialog.
 * The close icon removes the same records without calling the API.
 */
package in.selriren.base.dialog;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import in.selriren.base.DBHelper;
import in.selriren.base.R;
import in.selriren.base.base.BaseDialog;
import in.selriren.base.services.RetrofitBuilder;
import in.selriren.base.services.RetrofitServices;
import in.selriren.base.util.StaticConstants;
import in.selriren.base.util.Utils;

import io.fabric.sdk.android.Fabric;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordDialog extends BaseDialog {

    private EditText password, confirmPassword;
    /**
     * Starts at 0 and is overwritten only when getData returns at least one row. With no row, the
     * request sends the id as "0".
     */
    private int studentId = 0;

    public ChangePasswordDialog() {
        // Required empty public constructor
    }

    // disable dismissing on back press / touch outside the dialog
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the base dialog style in onCreate, before the fragment builds its Dialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.baseDialog);
        setCancelable(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog, so the layout call is
        // skipped then.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Runs on every start, so the window gets full width and a height that fits its
            // content each time the dialog becomes visible.
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.change_password_dialog, container, false);
        // Starts Fabric with the Crashlytics kit each time the view is created.
        Fabric.with(getActivity(), new Crashlytics());
        // Has to run before the dialog's content view is set, which the support DialogFragment
        // does after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //transparent window background so only the layout's own background is visible
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
        init(view);
        return view;
    }

    private void init(View view) {

        ImageView dismissButton = (ImageView) view.findViewById(R.id.dialogDismiss);
        password = (EditText)view.findViewById(R.id.password);
        confirmPassword = (EditText)view.findViewById(R.id.confirmPassword);
        AppCompatButton changePassword = (AppCompatButton) view.findViewById(R.id.changePassword);
        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The keyboard is hidden before validation, so any field error that follows is not
                // hidden behind it.
                Utils.sleepView(view);
                Utils.hideFragmentKeyboard(getActivity(),view);
                changePassword();
            }
        });

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideFragmentKeyboard(getActivity(),view);
                // Closing clears the same two tables as a successful change, so leaving without a
                // new password also drops the stored user records.
                DBHelper dbHelper = DBHelper.getInstance(getActivity());
                dbHelper.deleteRecordFromQBankUser();
                dbHelper.deleteRecordFromLog();
                dismiss();
            }
        });

    }

    // Validates the input, then calls the change password API
    private void changePassword() {
        // The checks run in this order: empty password, empty confirmation, password length, then
        // equality. The first one that fails sets an error on its field, focuses that field, calls
        // timer on it and returns without a request.
        if (password.getText().toString().isEmpty()) {
            password.setError("Please enter new password", null);
            password.setClickable(true);
            password.requestFocus();
            timer(password);
            return;
        } else {
            // Clears any error left from an earlier attempt once the field is filled.
            password.setError(null);
        }
        if (confirmPassword.getText().toString().isEmpty()) {
            confirmPassword.setError("Please enter confirm password", null);
            confirmPassword.requestFocus();
            timer(confirmPassword);
            return;
        } else {
            confirmPassword.setError(null);
        }
        if (password != null && confirmPassword != null) {
            // The length check is inclusive and counts untrimmed text, spaces included. For
            // example, 6 or 20 characters pass, while 5 or 21 characters fail.
            if (password.getText().toString().length() < 6 || password.getText().toString().length() > 20) {
                password.setError("Password must be between 6 and 20 characters", null);
                password.requestFocus();
                timer(password);
                return;
            } else {
                password.setError(null);
            }
            // A mismatch is reported on the password field, not on the confirmation field.
            if (!(password.getText().toString().equals(confirmPassword.getText().toString()))) {
                password.setError("New password and conform password should be same", null);
                password.requestFocus();
                timer(password);
                return;
            } else {
                password.setError(null);
            }
        }

        // Only the first row's userId column is read. A null or empty cursor leaves studentId at
        // its previous value.
        Cursor cursor = DBHelper.getInstance(getActivity()).getData();
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                studentId = cursor.getInt(cursor.getColumnIndex("userId"));
            }
        }
        // The cursor is closed after the id is read and before the network call starts.
        Utils.closeResultSet(cursor);
        // Every response branch and onFailure dismisses this progress indicator while the dialog
        // is still attached.
        showProgress(getActivity(),"Changing Password");
        setChangePasswordMethod();
    }
    // API call for setChangePassword
    private void setChangePasswordMethod(){
        String contentType = Utils.getContentType(3);
        RetrofitServices requestService = RetrofitBuilder.getClient(StaticConstants.TIME_OUT_NORMAL, true).create(RetrofitServices.class);
        // The id is sent as a decimal string, so 42 becomes "42".
        Call<ResponseBody> call = requestService.changePassword(contentType,password.getText().toString(),confirmPassword.getText().toString(),""+studentId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The dialog is detached when its activity was recreated meanwhile
                if (getActivity() == null) return;
                // On 401 only a message is shown, and the dialog stays open for another try.
                if (response.code() == 401) {
                    dismissProgress();
                    Toast.makeText(getActivity(), "Unauthorized Student!", Toast.LENGTH_LONG).show();
                } else if (response.code() == 200 && response.isSuccessful()) {
                    Toast.makeText(getActivity(), "Password has successfully changed", Toast.LENGTH_LONG).show();
                    dismissProgress();
                    //logout current user session
                    DBHelper dbHelper = DBHelper.getInstance(getActivity());
                    dbHelper.deleteRecordFromQBankUser();
                    dbHelper.deleteRecordFromLog();
                    dismiss();
                } else {
                    dismissProgress();
                    Toast.makeText(getActivity(), "Please check your internet connection!", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // onFailure covers requests that got no usable response. The activity check guards
                // the toast after the fragment has been detached.
                if (getActivity() == null) return;
                dismissProgress();
                Toast.makeText(getActivity(), "Please check your internet connection!", Toast.LENGTH_LONG).show();
            }
        });
    }

}
