/*
 * Shows and edits the student's profile. onCreate wires the photo picker and the save button, then
 * getUserInfo fetches the student; StudentCallback passes a good response to showStudent, which
 * fills the fields, keeps the object in student and rewrites the cached user row through DBHelper.
 * Saving copies the trimmed field text into that same object and posts it as JSON through the same
 * callback, so the form refreshes from the server's reply. A picked photo is shrunk, JPEG-encoded
 * and sent as Base64, and a successful upload triggers a fresh getUserInfo.
 */
package in.selriren.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import in.selriren.base.base.SelrirenBaseActivity;
import in.selriren.base.beans.StudentResponse;
import in.selriren.base.services.RetrofitBuilder;
import in.selriren.base.services.RetrofitServices;
import in.selriren.base.util.StaticConstants;
import in.selriren.base.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The student's profile: name, e-mail, mobile number and photo, loaded from and saved to the server.
 */
public class Profile extends SelrirenBaseActivity {

    /**
     * Request code that onActivityResult checks to recognise the picker's result.
     */
    private static final int PICK_IMAGE = 1;
    /**
     * Longest side, in pixels, allowed for the uploaded photo.
     */
    private static final int MAX_IMAGE_SIZE = 300;

    private View container;
    private CircleImageView profileImage;
    private EditText firstName;
    private EditText lastName;
    private EditText emailAddress;
    private EditText mobileNumber;
    /**
     * Null until the first successful load; it is the object that updateUserInfo edits and sends.
     */
    private StudentResponse student;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setStatusBarColor exists only from Lollipop, so older devices keep their default bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(darkenColor(getResources().getColor(R.color.ColorPrimaryDark)));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setActivity(this);
        container = findViewById(R.id.container);
        profileImage = (CircleImageView) findViewById(R.id.profileImage);
        firstName = (EditText) findViewById(R.id.firstName);
        lastName = (EditText) findViewById(R.id.lastName);
        emailAddress = (EditText) findViewById(R.id.emailAddress);
        mobileNumber = (EditText) findViewById(R.id.mobileNumber);
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });
        findViewById(R.id.saveProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyboard(Profile.this);
                updateUserInfo();
            }
        });
        getUserInfo();
    }

    private void getUserInfo() {
        showProgress(this, StaticConstants.GETTING_USER_INFO);
        String jAuth = Utils.getJAuth(this);
        RetrofitServices service = RetrofitBuilder.getClient(StaticConstants.TIME_OUT_NORMAL, true).create(RetrofitServices.class);
        Call<StudentResponse> call = service.getUserInfo(jAuth);
        call.enqueue(new StudentCallback());
    }

    private void updateUserInfo() {
        // Before the first load there is nothing to send, so pressing Save does nothing.
        if (student == null) {
            return;
        }
        // Text is trimmed, so " Ann " is saved as "Ann".
        student.setFirstName(firstName.getText().toString().trim());
        student.setLastName(lastName.getText().toString().trim());
        student.setEmailAddress(emailAddress.getText().toString().trim());
        student.setMobileNumber(mobileNumber.getText().toString().trim());
        showProgress(this, StaticConstants.UPDATING_USER_INFO);
        String jAuth = Utils.getJAuth(this);
        RetrofitServices service = RetrofitBuilder.getClient(StaticConstants.TIME_OUT_NORMAL, true).create(RetrofitServices.class);
        // The whole cached object is sent, including fields the form does not show, with only the
        // four edited values changed.
        Call<StudentResponse> call = service.updateUserInfo(Utils.getContentType(3), jAuth, new Gson().toJson(student));
        call.enqueue(new StudentCallback());
    }

    private void updateProfileImage(String image) {
        // A fresh object with only profileImage set, so the request carries just the new photo.
        StudentResponse studentVo = new StudentResponse();
        studentVo.setProfileImage(image);
        showProgress(this, StaticConstants.UPDATING_USER_INFO);
        String jAuth = Utils.getJAuth(this);
        RetrofitServices service = RetrofitBuilder.getClient(StaticConstants.TIME_OUT_NORMAL, true).create(RetrofitServices.class);
        Call<ResponseBody> call = service.updateProfileImage(Utils.getContentType(3), jAuth, new Gson().toJson(studentVo));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dismissProgress();
                // A successful upload reloads the profile so the form and cached row show the
                // server's copy.
                if (response.code() == 200 && response.isSuccessful()) {
                    getUserInfo();
                } else if (response.code() == 302) {
                    redirectToLogin();
                } else {
                    Utils.showSnackToast(container, StaticConstants.NetworkProblem);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                onCallFailure(t);
            }
        });
    }

    private void showStudent(StudentResponse response) {
        student = response;
        firstName.setText(response.getFirstName());
        lastName.setText(response.getLastName());
        emailAddress.setText(response.getEmailAddress());
        mobileNumber.setText(response.getMobileNumber());
        String image = response.getProfileImage();
        // A missing or empty image leaves the current picture in place.
        if (image != null && !image.equals("")) {
            profileImage.setImageBitmap(Utils.decodeFromBase64ToBitmap(image));
        }
        String jAuth = Utils.getJAuth(this);
        DBHelper qBankDB = DBHelper.getInstance(this);
        // Deleting before inserting leaves one user row holding this response and the current
        // jauth.
        qBankDB.deleteRecordFromQBankUser();
        qBankDB.insertIntoUserTable(response, jAuth);
        updateImage();
    }

    private void onCallFailure(Throwable t) {
        dismissProgress();
        String errorMsg = t.getLocalizedMessage();
        // Gson gives this message when it expects a JSON object and gets a string; it is matched
        // case-insensitively, the trim drops the literal's trailing space, and the case is treated
        // as a lost session.
        if (errorMsg != null && errorMsg.toLowerCase().contains("Expected BEGIN_OBJECT but was STRING at ".trim().toLowerCase())) {
            redirectToLogin();
        } else {
            Utils.showSnackToast(container, StaticConstants.NetworkProblem);
        }
    }

    private class StudentCallback implements Callback<StudentResponse> {

        @Override
        public void onResponse(Call<StudentResponse> call, Response<StudentResponse> response) {
            dismissProgress();
            // A success with a null body only dismisses the progress and leaves the form
            // unchanged.
            if (response.code() == 200 && response.isSuccessful()) {
                StudentResponse body = response.body();
                if (body != null) {
                    showStudent(body);
                }
            } else if (response.code() == 302) {
                redirectToLogin();
            } else {
                Utils.showSnackToast(container, StaticConstants.NetworkProblem);
            }
        }

        @Override
        public void onFailure(Call<StudentResponse> call, Throwable t) {
            onCallFailure(t);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs an OK result carrying a content URI; a cancelled pick changes nothing.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream inputStream = getContentResolver().openInputStream(data.getData());
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                if (inputStream != null) {
                    inputStream.close();
                }
                // A stream that does not decode to an image gives a null bitmap, and then nothing
                // is uploaded.
                if (bitmap != null) {
                    // Scale factor that fits both sides within MAX_IMAGE_SIZE: a 1200x800 photo
                    // gives min(0.25, 0.375) = 0.25 and becomes 300x200, while a 200x100 photo
                    // gives 1.5 and is sent unscaled.
                    float ratio = Math.min((float) MAX_IMAGE_SIZE / bitmap.getWidth(), (float) MAX_IMAGE_SIZE / bitmap.getHeight());
                    if (ratio < 1) {
                        // Math.max keeps thin images valid: a 3000x2 image gives ratio 0.1, so the
                        // height rounds 0.2 down to 0 and is raised to 1.
                        bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
                    }
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    // JPEG at quality 90; NO_WRAP keeps the Base64 text on one line with no line
                    // breaks inside the JSON value.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    updateProfileImage(Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back opens DashBoard instead of simply closing this screen.
        startActivity(new Intent(this, DashBoard.class));
        dismissProgress();
    }
}
