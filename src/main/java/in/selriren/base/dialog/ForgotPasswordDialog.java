/*
 * A two-step password recovery dialog that cannot be cancelled. First, the send button looks up
 * the entered login id through getPassword. The response supplies the student id, kept in
 * studentId, and flags for a valid mobile number and a valid email. Those flags decide which
 * controls appear. Second, the send-password button posts that studentId with a notification type
 * taken from the selected radio button through sendPassword. On success that step closes the
 * dialog. The login id can be prefilled from the "studentID" argument.
 */
package in.selriren.base.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import in.selriren.base.R;
import in.selriren.base.base.BaseDialog;
import in.selriren.base.beans.ForgotPasswordResponse;
import in.selriren.base.services.RetrofitBuilder;
import in.selriren.base.services.RetrofitServices;
import in.selriren.base.util.StaticConstants;
import in.selriren.base.util.Utils;

import io.fabric.sdk.android.Fabric;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordDialog extends BaseDialog {

    private EditText loginId;
    private TextView instruction;
    private RadioButton checkBoxMobile, checkBoxEmail;
    private Button send, sendPassword;
    private CardView sendPasswordCardView;
    /**
     * Holds 0 until a 200 lookup returns a non-null id. sendPasswordType sends whatever value is
     * here.
     */
    private Integer studentId = 0;
    /**
     * Set in sendPasswordType: 0 when mobile is checked and 1 when email is checked.
     */
    private int notificationType =0;

    public ForgotPasswordDialog() {

    }

    // disable dismissing on back press / touch outside the dialog
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.baseDialog);
        setCancelable(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Also checks the window, since getWindow can return null.
        if (dialog != null && dialog.getWindow() != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forgot_password_dialog, container, false);
        Fabric.with(getActivity(), new Crashlytics());
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //transparent window background so only the layout's own background is visible
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
        init(view);
        return view;
    }

    private void init(View view) {
        ImageView dismissButton = (ImageView) view.findViewById(R.id.dialogDismiss);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        loginId =(EditText)view.findViewById(R.id.login_id);
        // When the argument is present, the field is filled and the cursor is moved to the end, so
        // typing continues after the prefilled id.
        if(getArguments() != null) {
            String studentId = getArguments().getString("studentID");
            loginId.setText(studentId);
            if (studentId != null && studentId.length() > 0)
                loginId.setSelection(studentId.length());
        }
        instruction = (TextView)view.findViewById(R.id.instruction);
        // The instruction text stays hidden unless the lookup reports neither a valid mobile
        // number nor a valid email.
        instruction.setVisibility(View.GONE);
        send = (Button)view.findViewById(R.id.send);
        sendPassword = (Button)view.findViewById(R.id.send_password);
        checkBoxMobile = (RadioButton) view.findViewById(R.id.checkBoxMobile);
        checkBoxEmail = (RadioButton) view.findViewById(R.id.checkBoxEmail);
        sendPasswordCardView = (CardView) view.findViewById(R.id.sendPasswordCardView);
        // The card with the delivery choices is hidden until a successful lookup reveals it.
        sendPasswordCardView.setVisibility(View.GONE);

        checkBoxMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mobile();
            }
        });
        checkBoxEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                email();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Utils.sleepView(view);
                //code to hide keyboard
                Utils.hideFragmentKeyboard(getActivity(),view);
                // Starts step one. sendPasswordType is only reachable once the lookup has shown
                // the card.
                sendRequest();
            }
        });
        sendPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Utils.sleepView(view);
                //code to hide keyboard
                Utils.hideFragmentKeyboard(getActivity(),view);
                sendPasswordType();
            }
        });
    }

    /**
     * Hides the keyboard and marks the mobile option checked. This is called from that option's
     * own click listener.
     */
    public void mobile()
    {
//code to hide keyboard
        Utils.hideKeyboard(getActivity());
        if (checkBoxMobile != null) {
            checkBoxMobile.setChecked(true);
        }
    }

    public void email()
    {
       //code to hide keyboard
        Utils.hideKeyboard(getActivity());
        if (checkBoxEmail != null) {
            checkBoxEmail.setChecked(true);
        }
    }

    //API call for sendPassword
    private void sendPasswordType() {

        // At least one option has to be checked before any request is made.
        if(checkBoxMobile != null && checkBoxEmail != null){
            if(checkBoxMobile.isChecked() == false && checkBoxEmail.isChecked() == false){
                Toast.makeText(getActivity(), "Please select mobile number or email option to send password", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        showProgress(getActivity(),"Resetting Password");
        // If both options are checked, email wins: its assignment runs second and sets 1 over the
        // earlier 0.
        if(checkBoxMobile.isChecked()){
            notificationType = 0;
        }
        if(checkBoxEmail.isChecked()){
            notificationType = 1;
        }


        RetrofitServices service = RetrofitBuilder.getClient(StaticConstants.TIME_OUT_NORMAL, true).create(RetrofitServices.class);
        Call<ResponseBody> call = service.sendPassword(studentId,notificationType);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The dialog is detached when its activity was recreated meanwhile
                if (getActivity() == null) return;
                // A 200 success closes the dialog. Any other status keeps it open, so the user can
                // send again.
                if (response.code() == 200 && response.isSuccessful()) {
                    Toast.makeText(getActivity(), "Password is sent successfully", Toast.LENGTH_SHORT).show();
                    dismiss();
                } else {
                    Toast.makeText(getActivity(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                }
                // Runs after both branches, so progress is dismissed even after the dialog itself
                // has been dismissed.
                dismissProgress();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (getActivity() == null) return;
                dismissProgress();
                Toast.makeText(getActivity(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //API call for getPassword
    private void sendRequest() {
        // Only emptiness is checked. A whitespace-only id passes and is sent as an empty string
        // after the trim below.
        if (loginId.getText().toString().isEmpty()) {
            loginId.setError(getResources().getString(R.string.Login_Id_Error_Msg));
            loginId.requestFocus();
            timer(loginId);
            return;
        }

        // Progress is shown only after the id passes the emptiness check.
        showProgress(getActivity(),"Resetting Password");

        RetrofitServices service = RetrofitBuilder.getClient(StaticConstants.TIME_OUT_NORMAL, true).create(RetrofitServices.class);
        // Surrounding whitespace is removed before sending, so "  abc " is sent as "abc".
        Call<ForgotPasswordResponse> call = service.getPassword(loginId.getText().toString().trim());
        call.enqueue(new Callback<ForgotPasswordResponse>() {
            @Override
            public void onResponse(Call<ForgotPasswordResponse> call, Response<ForgotPasswordResponse> response) {
                if (getActivity() == null) return;
                // 401 and 404 return early after calling dismissProgress themselves, so the shared
                // call at the end runs only for 200 and other statuses.
                if (response.code() == 401) {
                    dismissProgress();
                    Toast.makeText(getActivity(), getResources().getString(R.string.unauthorized_error), Toast.LENGTH_SHORT).show();
                    return;
                } else if  (response.code() == 404) {
                    dismissProgress();
                    Toast.makeText(getActivity(), "Student not found!", Toast.LENGTH_SHORT).show();
                    return;
                }else if (response.code() == 200 && response.isSuccessful()) {
                    ForgotPasswordResponse forgotPasswordResponse = response.body();
                    if(forgotPasswordResponse != null) {
                        // After a successful lookup the id field can no longer take focus, which
                        // keeps the shown id in line with the stored studentId.
                        loginId.setFocusable(false);
                        // A null id in the response leaves studentId at its previous value, which
                        // is 0 on the first lookup.
                        if(forgotPasswordResponse.getId() != null){
                            studentId = forgotPasswordResponse.getId();
                        }

                        // Neither channel is valid: only the instruction text shows, and both the
                        // send button and the card are hidden, so no further request can be made.
                        if(forgotPasswordResponse.getValidMobileNumber() == false && forgotPasswordResponse.getValidEmail() == false ){
                            instruction.setVisibility(View.VISIBLE);
                            send.setVisibility(View.GONE);
                            sendPasswordCardView.setVisibility(View.GONE);
                        }else if ((forgotPasswordResponse.getValidEmail() == true) && (forgotPasswordResponse.getValidMobileNumber() == true)){
                            send.setVisibility(View.GONE);
                            sendPasswordCardView.setVisibility(View.VISIBLE);
                        }else if(forgotPasswordResponse.getValidMobileNumber() == true){
                            send.setVisibility(View.GONE);
                            sendPasswordCardView.setVisibility(View.VISIBLE);
                            checkBoxMobile.setVisibility(View.VISIBLE);
                            checkBoxMobile.setChecked(true);
                            checkBoxEmail.setVisibility(View.GONE);
                            sendPassword.setVisibility(View.VISIBLE);
                        }else if(forgotPasswordResponse.getValidEmail() == true){
                            send.setVisibility(View.GONE);
                            sendPasswordCardView.setVisibility(View.VISIBLE);
                            checkBoxMobile.setVisibility(View.GONE);
                            checkBoxEmail.setVisibility(View.VISIBLE);
                            checkBoxEmail.setChecked(true);
                            sendPassword.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Reached for any status other than 200, 401 and 404, for example 500.
                    Toast.makeText(getActivity(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                }
                // Shared dismissal for the 200 path and the generic path.
                dismissProgress();
            }

            @Override
            public void onFailure(Call<ForgotPasswordResponse> call, Throwable t) {
                if (getActivity() == null) return;
                dismissProgress();
                Toast.makeText(getActivity(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
