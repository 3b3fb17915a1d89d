/*
 * Activity hosting three account flows on one screen: sign-up, forgot password and logout. Each
 * button handler reads and trims its input, validates it where needed, fills a request model and
 * sends it through AndroidMicroServiceSDK. The SDK is initialised with this activity just before
 * getInstance is used. A validation failure shows a toast and stops before any call. Each request
 * reports its outcome through onSuccess, onFailure or onErrorResponse, shown as a success, failure
 * or error toast. The forgot-password form is revealed in place by swapping the visibility of two
 * layouts.
 */
package com.ralsavik.android.lhtUserService.modules.signUp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.lht.com.lhtloginmicroservice.R;
import com.ralsavik.android.lhtUserService.AndroidMicroServiceSDK;
import com.ralsavik.android.lhtUserService.manager.ValidationManager;
import com.ralsavik.android.lhtUserService.model.forgotPassword.ForgotPassword;
import com.ralsavik.android.lhtUserService.model.forgotPassword.ForgotPasswordModel;
import com.ralsavik.android.lhtUserService.model.logout.Logout;
import com.ralsavik.android.lhtUserService.model.logout.LogoutModel;
import com.ralsavik.android.lhtUserService.model.signUp.SignUpModel;
import com.ralsavik.android.lhtUserService.model.signUp.UserModel;
import com.ralsavik.android.lhtUserService.modules.logout.LogoutCallBack;
import com.ralsavik.android.lhtUserService.utility.AppUtility;

import retrofit2.Response;

public class SignUp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);


    }

    /**
     * Reads all five sign-up fields, trims each, and hands them on without checking them here.
     */
    public void OnSignUpButtonClicked(View view) {
        EditText firstNameET = findViewById(R.id.firstName_editText);
        EditText lastNameET = findViewById(R.id.lastName_editText);
        EditText emailViewET = findViewById(R.id.emailID_editText);
        EditText phoneViewET = findViewById(R.id.phone_editText);
        EditText passwordET = findViewById(R.id.password_editText);

        String firstName = firstNameET.getText().toString().trim();
        String lastName = lastNameET.getText().toString().trim();
        String email = emailViewET.getText().toString().trim();
        String phone = phoneViewET.getText().toString().trim();
        String password = passwordET.getText().toString().trim();

        populateUserData(firstName, lastName, email, phone, password);

    }

    public void populateUserData(String firstName, String lastName, String email, String phone,String password){
            // Only email and password are mandatory; first name, last name and phone may be empty.
            // The empty check comes before the format check, so a blank email shows the
            // mandatory-fields message rather than the invalid-format one.
            if(email.isEmpty() || password.isEmpty()){
                AppUtility.showToastAtBottom(this, getString(R.string.mandatory_fields));
                return;
            }

            if(!ValidationManager.validateEmailAddress(email)){
                AppUtility.showToastAtBottom(this, getString(R.string.invalid_email_format));
                return;
            }

        UserModel userModel        = new UserModel();
        // Null names and a null phone become empty strings, so a direct caller may pass null for
        // these three.
        userModel.firstName        = firstName == null ? "" : firstName;
        userModel.lastName         = lastName == null ? "" : lastName;
        userModel.phone            = phone == null ? "" : phone;
        userModel.email            = email;
        // Role, miscellaneous and deviceId are always sent as empty strings and invite as false;
        // none of them is read from the form.
        userModel.role             = "";
        userModel.miscellaneous    = "";
        userModel.password         = password;
        userModel.deviceId         = "";
        userModel.invite           = false;

        AndroidMicroServiceSDK.init(this);
        // The generic CallBack is typed with SignUpModel, so onSuccess receives a SignUpModel and
        // onErrorResponse a Retrofit Response of that type.
        AndroidMicroServiceSDK.getInstance().callSignUpMS(userModel, new CallBack<SignUpModel>() {
            @Override
            public void onSuccess(SignUpModel signUpModel) {
                AppUtility.showToastAtBottom(SignUp.this, getString(R.string.success));
            }

            @Override
            public void onFailure(Throwable throwable) {
                AppUtility.showToastAtBottom(SignUp.this, getString(R.string.failure));
            }

            @Override
            public void onErrorResponse(Response<SignUpModel> response) {
                AppUtility.showToastAtBottom(SignUp.this, getString(R.string.error));
            }
        });
    }

    //logic for forgot password view

    public void onForgotPasswordScreen(View view){

        // Hides the sign-up layout with GONE, so it takes no space, and shows the forgot-password
        // layout in the same activity; nothing here switches back.
        LinearLayout forgotPasswordLayout = findViewById(R.id.forgotPassword_linearLayout);
        LinearLayout signUpLinearLayout = findViewById(R.id.signUp_linearLayout);
        signUpLinearLayout.setVisibility(View.GONE);
        forgotPasswordLayout.setVisibility(View.VISIBLE);

    }

    public void OnForgotPasswordClicked(View view) {
        // Delegates to the private no-argument overload, which reads the email field and then
        // calls the public overload that takes the address.
        forgotPasswordData();
    }

    private void forgotPasswordData() {
        EditText forgotPasswordViewET = findViewById(R.id.forgotPassword_editText);
        String email = forgotPasswordViewET.getText().toString().trim();
        // Calls the String overload, which can also be called directly with an address, skipping
        // the form.
        forgotPasswordData(email);
    }

    public void forgotPasswordData(String emailId){
        // Same order as sign-up: empty check first, then format check, each returning after its
        // toast.
        if(emailId.isEmpty()){
            AppUtility.showToastAtBottom(this, getString(R.string.mandatory_fields));
            return;
        }

        if(!ValidationManager.validateEmailAddress(emailId)){
            AppUtility.showToastAtBottom(this, getString(R.string.invalid_email_format));
            return;
        }
        ForgotPassword forgotPassword = new ForgotPassword();
        forgotPassword.emailId = emailId;

        AndroidMicroServiceSDK.init(this);
        AndroidMicroServiceSDK.getInstance().callForgotPasswordMS(forgotPassword, new CallBack<ForgotPasswordModel>() {
            @Override
            public void onSuccess(ForgotPasswordModel forgotPasswordModel) {
                // These toasts use the application context rather than the activity, unlike the
                // other flows in this class.
                AppUtility.showToastAtBottom(getApplicationContext(),getString(R.string.success));
            }

            @Override
            public void onFailure(Throwable throwable) {
                AppUtility.showToastAtBottom(getApplicationContext(),getString(R.string.failure));
            }

            @Override
            public void onErrorResponse(Response<ForgotPasswordModel> response) {
                AppUtility.showToastAtBottom(getApplicationContext(),getString(R.string.error));
            }
        });
    }

    //logout API

    public void onLogoutButtonClicked(View view) {
        // Logout is sent with an empty device id and an empty user id; the handler reads no input.
        logoutData("","");
    }

    private void logoutData(String  deviceId, String userId){
        // The two ids are set on the Logout request unchanged, with no validation.
        Logout logout = new Logout();
        logout.deviceId = deviceId;
        logout.userId = userId;

        AndroidMicroServiceSDK.init(this);
        AndroidMicroServiceSDK.getInstance().callLogoutMS(logout, new LogoutCallBack() {
            @Override
            public void onSuccess(LogoutModel logoutModel) {
                AppUtility.showToastAtBottom(SignUp.this,getString(R.string.success));
            }

            @Override
            public void onFailure(Throwable throwable) {
                AppUtility.showToastAtBottom(SignUp.this,getString(R.string.failure));
            }

            @Override
            public void onErrorResponse(Response<LogoutModel> response) {
                AppUtility.showToastAtBottom(SignUp.this,getString(R.string.error));
            }
        });
    }


}
