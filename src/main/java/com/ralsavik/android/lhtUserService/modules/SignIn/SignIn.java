/*
 * Sign-in screen. The button handler reads the email and password fields, trims them and passes
 * them to a method that validates them, builds a LoginModel and sends it through the SDK. A
 * validation failure stops before any network call and shows a toast. The call's outcome is
 * reported as a success, failure or error toast.
 */
package com.ralsavik.android.lhtUserService.modules.SignIn;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.android.lht.com.lhtloginmicroservice.R;
import com.ralsavik.android.lhtUserService.AndroidMicroServiceSDK;
import com.ralsavik.android.lhtUserService.manager.ValidationManager;
import com.ralsavik.android.lhtUserService.model.signIn.APISignInModel;
import com.ralsavik.android.lhtUserService.model.signIn.LoginModel;
import com.ralsavik.android.lhtUserService.utility.AppUtility;

import retrofit2.Response;

public class SignIn extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
    }

    public void loginButtonClicked(View view) {

        EditText usernameEditText = findViewById(R.id.username_editText);
        EditText passwordEditText = findViewById(R.id.password_editText);

        String emailId = usernameEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();

        // No extra argument is passed, so args is an empty array and the model's deviceId is left
        // unset.
        populateLoginData( emailId, password);
    }

    public void populateLoginData(String emailId, String password, String ...args){
        // Checks run in order: both fields must be non-empty, then the email must pass
        // ValidationManager. The first failing check shows its message and returns.
        if(emailId.isEmpty() || password.isEmpty()){
            AppUtility.showToastAtBottom(this, getString(R.string.mandatory_fields));
            return;
        }

        if(!ValidationManager.validateEmailAddress(emailId)){
            AppUtility.showToastAtBottom(this, getString(R.string.invalid_email_format));
            return;
        }

        LoginModel loginModel = new LoginModel();
        if (args!=null && args.length>0){
            loginModel.deviceId = args[0];
        }

        loginModel.email = emailId;
        loginModel.password = password;


        AndroidMicroServiceSDK.init(this);
        AndroidMicroServiceSDK.getInstance().callSignInMS(loginModel, new SignInCallBack() {
            @Override
            public void onSuccess(APISignInModel signInModel) {
                AppUtility.showToastAtBottom(SignIn.this, getString(R.string.success));
            }

            @Override
            public void onFailure(Throwable throwable) {
                AppUtility.showToastAtBottom(SignIn.this, getString(R.string.failure));
            }

            @Override
            public void onErrorResponse(Response<APISignInModel> response) {
                AppUtility.showToastAtBottom(SignIn.this, getString(R.string.error));
            }
        });

    }
}
