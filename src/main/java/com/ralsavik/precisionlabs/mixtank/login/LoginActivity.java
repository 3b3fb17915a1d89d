/*
 * Signs a user in with email and password through the user-service SDK. A click first checks for a
 * network connection, then checks the fields, then either signs in directly or registers the
 * device and signs in from that callback. On success it opens the sync screen, stores the
 * signed-in flags, the intro flag and the user id, and closes every activity below it in the task.
 * Every failure ends in a toast, using the server's first message where the response carries one.
 */
package com.ralsavik.precisionlabs.mixtank.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsavik.android.lhtUserService.AndroidMicroServiceSDK;
import com.ralsavik.android.lhtUserService.model.base.ServiceResponseBaseModel;
import com.ralsavik.android.lhtUserService.model.device.ApiDeviceModel;
import com.ralsavik.android.lhtUserService.model.signIn.APISignInModel;
import com.ralsavik.android.lhtUserService.model.signIn.LoginModel;
import com.ralsavik.android.lhtUserService.modules.SignIn.SignInCallBack;
import com.ralsavik.android.lhtUserService.modules.registerDevice.RegisterDeviceCallBack;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.manager.SharedPreferenceManager;
import com.ralsavik.precisionlabs.mixtank.manager.ValidationManager;
import com.ralsavik.precisionlabs.mixtank.registeration.SignUpActivity;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;
import com.ralsavik.precisionlabs.mixtank.syncdataserver.SyncingDataOnServerActivity;
import com.ralsavik.precisionlabs.mixtank.utility.AppUtility;
import com.ralsavik.utility.Utility;

import java.util.List;

import retrofit2.Response;

/**
 * Sign-in screen, opened by SplashScreen, IntroActivity and after logout. It signs in through the
 * user service (registering the device first when no device id is stored) and then goes on like
 * SignUpActivity: the same flags and user id are stored and the data sync screen opens.
 */
public class LoginActivity extends AppCompatActivity {

    @BindView(R.id.email_editText)
    EditText email;
    @BindView(R.id.password_editText)
    EditText password;
    @BindView(R.id.login_button)
    Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
    }

    // function called on 'Sign in' button click.
    public void onLoginClick(View view) {
        // Nothing is sent offline, so neither registerDevice nor signIn runs without a connection.
        if (!Utility.isNetworkConnected(this)) {
            AppUtility.showToastAtBottom(this, getString(R.string.check_internet_connection));
            return;
        }
        // Validation uses trimmed text; signIn trims the fields again when it builds the request,
        // so leading or trailing spaces never reach the server.
        if (!validateFieldData(email.getText().toString().trim(), password.getText().toString().trim()))
            return;

        // A null or empty stored id counts as unregistered, so the device is registered before the
        // sign-in request.
        String deviceID = SharedMethod.getApiDeviceID(this);
        if (deviceID != null && !deviceID.isEmpty())
            signIn();
        else
            registerDevice();
    }

    // opens the sign-up screen for a user without an account.
    public void onSignUpClick(View view) {
        startActivity(new Intent(this, SignUpActivity.class));
    }

    private boolean validateFieldData(String emailString, String passwordString) {
        if (emailString.isEmpty()) {
            AppUtility.showToastAtBottom(this, getString(R.string.enter_email));
            return false;
        }
        if (!ValidationManager.validateEmailAddress(emailString)) {
            AppUtility.showToastAtBottom(this, getString(R.string.compulsory_field_email));
            return false;
        }
        if (passwordString.isEmpty()) {
            AppUtility.showToastAtBottom(this, getString(R.string.empty_password));
            return false;
        }
        return true;
    }

    // The device id the user service gave this device; sign in needs it.
    private void registerDevice() {
        String udid = SharedMethod.getDeviceUniqueId(this);
        // Without a unique id the method returns without a toast, so the click has no visible
        // effect.
        if (udid == null)
            return;
        AndroidMicroServiceSDK.getInstance().callRegisterDeviceMS(udid, new RegisterDeviceCallBack() {
            @Override
            public void onSuccess(ApiDeviceModel apiDeviceModel) {
                if (apiDeviceModel.success) {
                    // The id is saved before signIn runs because signIn reads it back through
                    // SharedMethod for the request.
                    SharedMethod.saveDeviceID(LoginActivity.this, apiDeviceModel.getDeviceModel().id);
                    signIn();
                } else {
                    // A response with success false shows the server's first message, or the
                    // failure text when it sent none.
                    AppUtility.showToastAtBottom(LoginActivity.this, getServerMessage(apiDeviceModel.message, R.string.failure));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                AppUtility.showToastAtBottom(LoginActivity.this, getString(R.string.failure));
            }

            @Override
            public void onErrorInResponse(Response<ApiDeviceModel> response) {
                AppUtility.showToastAtBottom(LoginActivity.this, getString(R.string.error));
            }
        });
    }

    private void signIn() {
        LoginModel loginModel = new LoginModel();
        loginModel.email = email.getText().toString().trim();
        loginModel.password = password.getText().toString().trim();
        // On the registration path this is the id saved just before in onSuccess.
        loginModel.deviceId = SharedMethod.getApiDeviceID(this);

        // Disabled while the request is out; every outcome enables it again.
        loginButton.setEnabled(false);
        AndroidMicroServiceSDK.getInstance().callSignInMS(loginModel, new SignInCallBack() {
            @Override
            public void onSuccess(APISignInModel signInModel) {
                loginButton.setEnabled(true);
                // All three parts must be present, because userDetails.id is stored below; a
                // success flag without user details is handled like a failed login.
                if (signInModel.success && signInModel.responseData != null && signInModel.responseData.userDetails != null) {
                    // The sync screen is started before the flags are saved, and finishAffinity
                    // then closes this screen and the ones below it, so back does not return to
                    // login.
                    startActivity(new Intent(LoginActivity.this, SyncingDataOnServerActivity.class));
                    SharedMethod.setFirstTimeAfterLoggin(LoginActivity.this, true);
                    SharedMethod.saveUserStatus(LoginActivity.this, true);
                    SharedPreferenceManager.getInstance(LoginActivity.this).saveIntroState(true);
                    SharedMethod.saveUserID(LoginActivity.this, signInModel.responseData.userDetails.id);
                    finishAffinity();
                } else {
                    AppUtility.showToastAtBottom(LoginActivity.this, getServerMessage(signInModel.message, R.string.login_failed));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                loginButton.setEnabled(true);
                AppUtility.showToastAtBottom(LoginActivity.this, getString(R.string.failure));
            }

            @Override
            public void onErrorResponse(Response<APISignInModel> response) {
                loginButton.setEnabled(true);
                AppUtility.showToastAtBottom(LoginActivity.this, getString(R.string.error));
            }
        });
    }

    // The first message the server sent, or the given text when there is none.
    private String getServerMessage(List<ServiceResponseBaseModel.MessageModel> messages, int fallback) {
        // Each null along the chain falls back to the resource; for example a list holding one
        // message whose msg is null returns the fallback text, not null.
        if (messages == null || messages.isEmpty() || messages.get(0) == null || messages.get(0).msg == null)
            return getString(fallback);
        return messages.get(0).msg;
    }
}
