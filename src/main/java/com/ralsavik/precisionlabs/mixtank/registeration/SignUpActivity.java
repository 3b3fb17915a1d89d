/*
 * Collects a name, email and password and creates an account through the microservice SDK. A
 * Create Account tap first checks the network, then makes sure an API device ID is stored. If none
 * is stored, it registers the device's unique ID and saves the returned ID before it goes on. The
 * fields are then trimmed and validated, and a UserModel carrying that device ID is sent. On
 * success it stores the login flags and user ID, opens the syncing screen and closes the sign-up
 * screens, and the button is disabled while a sign-up request is pending.
 */
package com.ralsavik.precisionlabs.mixtank.registeration;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsavik.android.lhtUserService.AndroidMicroServiceSDK;
import com.ralsavik.android.lhtUserService.model.device.ApiDeviceModel;
import com.ralsavik.android.lhtUserService.model.signUp.SignUpModel;
import com.ralsavik.android.lhtUserService.model.signUp.UserModel;
import com.ralsavik.android.lhtUserService.modules.registerDevice.RegisterDeviceCallBack;
import com.ralsavik.android.lhtUserService.modules.signUp.CallBack;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.manager.SharedPreferenceManager;
import com.ralsavik.precisionlabs.mixtank.manager.ValidationManager;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.ApplicationConstants;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;
import com.ralsavik.precisionlabs.mixtank.syncdataserver.SyncingDataOnServerActivity;
import com.ralsavik.precisionlabs.mixtank.utility.AppUtility;
import com.ralsavik.utility.Utility;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

// This is class representing sign up activity ;
public class SignUpActivity extends AppCompatActivity {

    // View Bindings
    @BindView(R.id.firstName_editText)
    EditText firstName;
    @BindView(R.id.lastName_editText)
    EditText lastName;
    @BindView(R.id.email_editText)
    EditText email;
    @BindView(R.id.password_editText)
    EditText password;

    @BindView(R.id.createAccount_button)
    Button createAccountButton;

    // Declared for shifting Password visibility.
    private boolean passwordVisible = false;

    /**
     * Eye icon that toggles password visibility; it shows eye_icon while the password is masked
     * and eye_icon_disabled while it is plain text.
     */
    @BindView(R.id.password_imageView)
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, because binding looks up each annotated
        // view in the inflated layout.
        setContentView(R.layout.activity_sign_up);

        // for binding views
        ButterKnife.bind(this);

        // For setting password visibility on touch on eye icon
        setPasswordVisibility();
    }

    // function for setting password visibility/invisibility. Initially it is set to invisible.
    private void setPasswordVisibility() {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // passwordVisible is true while the password is shown as plain text, and it
                // starts false, so the first tap switches to plain text.
                if (passwordVisible) {
                    // The password variation has to be combined with TYPE_CLASS_TEXT for the field
                    // to mask its characters again.
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordVisible = false;
                    imageView.setImageResource(R.drawable.eye_icon);
                    // Puts the cursor after the last character so typing continues at the end
                    // after the input type changes.
                    password.setSelection(password.getText().length());
                } else {
                    // Plain TYPE_CLASS_TEXT without the password variation shows the characters.
                    password.setInputType(InputType.TYPE_CLASS_TEXT);
                    passwordVisible = true;
                    imageView.setImageResource(R.drawable.eye_icon_disabled);
                    password.setSelection(password.getText().length());
                }
            }
        });
    }

    // function called on 'Create Account' button click.
    public void onCreateAccountClick(View view) {
        // Returns early when offline, so no device registration, validation or request happens and
        // the button keeps its current state.
        if (!Utility.isNetworkConnected(this)) {
            AppUtility.showToastAtBottom(this, getString(R.string.check_internet_connection));
            return;
        }

        //generate register device ID, this ID is necessary for registering user.
        signUpWithDeviceId();
    }

    // create user model from user input for server communication.
    @NonNull
    private UserModel getUserModel(String emailString, String firstNameString, String lastNameString, String passwordString, String id) {
        // role, miscellaneous and phone are not collected on this screen, so they are sent as
        // empty strings and invite is sent as false.
        UserModel userModel = new UserModel();
        userModel.firstName = firstNameString;
        userModel.lastName = lastNameString;
        userModel.email = emailString;
        userModel.password = passwordString;
        userModel.deviceId = id;

        userModel.role = "";
        userModel.miscellaneous = "";
        userModel.phone = "";
        userModel.invite = false;
        return userModel;
    }

    // callback to server for  signUp. a model 'UserModel' is passed to server
    private void signUp(UserModel userModel) {
        AndroidMicroServiceSDK.getInstance().callSignUpMS(userModel, new CallBack<SignUpModel>() {
            @Override
            public void onSuccess(SignUpModel signUpModel) {
                // The server's success flag decides the branch, and only on success are the user
                // details read from responseData.
                if (signUpModel.success) {
                    SignUpModel.ResponseDataModel.UserDetailsModel userDetails = signUpModel.responseData.userDetails;

                    sendSignUpFlurryEvent(userDetails);

                    // The syncing screen is started first and the flags and user ID are saved
                    // after it. finishAffinity then closes this activity and those below it in the
                    // task, so Back from the syncing screen does not return here.
                    Intent intent = new Intent(SignUpActivity.this, SyncingDataOnServerActivity.class);
                    startActivity(intent);
                    SharedMethod.setFirstTimeAfterLoggin(SignUpActivity.this, true);
                    SharedMethod.saveUserStatus(SignUpActivity.this, true);
                    SharedPreferenceManager.getInstance(SignUpActivity.this).saveIntroState(true);
                    SharedMethod.saveUserID(SignUpActivity.this, userDetails.id);
                    finishAffinity();
                } else {
                    String errorMessage;

                    // Falls back to signup_failed when the message list is null or empty, or when
                    // its first entry or that entry's msg is null. Otherwise only the first server
                    // message is shown.
                    if (signUpModel.message == null || signUpModel.message.size() == 0 || (signUpModel.message.get(0) == null || signUpModel.message.get(0).msg == null))
                        errorMessage = getString(R.string.signup_failed);
                    else
                        errorMessage = signUpModel.message.get(0).msg;
                    AppUtility.showToastAtBottom(SignUpActivity.this, errorMessage);
                }
                // Re-enabled in both branches, so a rejected sign-up can be retried straight away.
                createAccountButton.setEnabled(true);
            }

            @Override
            public void onErrorResponse(Response<SignUpModel> response) {
                // Shows the generic error string without inspecting the response, then re-enables
                // the button for a retry.
                AppUtility.showToastAtBottom(SignUpActivity.this, getString(R.string.error));
                createAccountButton.setEnabled(true);

            }

            @Override
            public void onFailure(Throwable throwable) {
                AppUtility.showToastAtBottom(SignUpActivity.this, getString(R.string.failure));
                createAccountButton.setEnabled(true);

            }
        });
    }

    // function for sending flurry event called when sign up process is success
    private void sendSignUpFlurryEvent(SignUpModel.ResponseDataModel.UserDetailsModel userDetails) {
        // The event parameters hold first name, last name and email, taken from the server's user
        // details and not from the form fields.
        Map<String, String> userDataForFlurryEvent = new HashMap<>();
        userDataForFlurryEvent.put(ApplicationConstants.FIRST_NAME, userDetails.firstName);
        userDataForFlurryEvent.put(ApplicationConstants.LAST_NAME, userDetails.lastName);
        userDataForFlurryEvent.put(ApplicationConstants.EMAIL, userDetails.emailID);
        SharedMethod.logEventToFlurry(ApplicationConstants.USER_SIGN_UP, userDataForFlurryEvent);
    }

    // validating all fields entered by user are valid before passing to server.
    private boolean validateFieldData(String email, String firstName, String lastName, String password) {
        // Checks run in a fixed order and stop at the first failure, so only one toast appears.
        // For example, an empty first name together with a bad email reports only the first-name
        // message.
        if (firstName.trim().isEmpty()) {
            AppUtility.showToastAtBottom(this, getString(R.string.compulsory_field_first_name));
            return false;
        }
        if (lastName.trim().isEmpty()) {
            AppUtility.showToastAtBottom(this, getString(R.string.compulsory_field_last_name));
            return false;
        }

        if (email.trim().isEmpty()) {
            AppUtility.showToastAtBottom(this, getString(R.string.enter_email));
            return false;
        }

        // Emptiness is checked first, so a blank email gets enter_email rather than the
        // invalid-format message.
        if (!ValidationManager.validateEmailAddress(email)) {
            AppUtility.showToastAtBottom(this, getString(R.string.compulsory_field_email));
            return false;
        }

        if (password.trim().isEmpty()) {
            AppUtility.showToastAtBottom(this, getString(R.string.empty_password));
            return false;
        }

        // The caller passes an already trimmed password, so "abc12" (5 characters) is rejected and
        // "abc123" passes.
        if (password.length() < 6) {
            AppUtility.showToastAtBottom(this, getString(R.string.invalid_password));
            return false;
        }
        return true;
    }

    /**
     * A stored, non-empty API device ID skips registration. A null or empty ID calls
     * registerDevice, which reaches registrationFunction only after the server returns an ID.
     */
    private void signUpWithDeviceId() {
        String deviceID = SharedMethod.getApiDeviceID(this);
        if (deviceID != null && !deviceID.isEmpty()) {
            registrationFunction();
        } else
            registerDevice();
    }

    // This id is get to identify logged in device for particular user. It is only generated if it is null
    public void registerDevice() {
        // When no device unique ID is available, no request is sent, no toast is shown and the
        // button is left unchanged.
        if (SharedMethod.getDeviceUniqueId(this) != null) {
            // The button stays disabled while the device is being registered, so a second tap
            // sends no second registration; every callback enables it again.
            createAccountButton.setEnabled(false);
            AndroidMicroServiceSDK.getInstance().callRegisterDeviceMS(SharedMethod.getDeviceUniqueId(this), new RegisterDeviceCallBack() {
                @Override
                public void onSuccess(ApiDeviceModel apiDeviceModel) {
                    // Enabled first; if validation then passes, registrationFunction disables it
                    // again, so it stays enabled only when validation fails.
                    createAccountButton.setEnabled(true);

                    if (apiDeviceModel.success) {
                        // The ID must be saved before registrationFunction runs, because that
                        // method reads it back through SharedMethod.getApiDeviceID.
                        SharedMethod.saveDeviceID(SignUpActivity.this, apiDeviceModel.getDeviceModel().id);
                        registrationFunction();
                    } else {
                        String message;
                        // The failure string is used only when the message list is null or empty;
                        // otherwise the first entry's msg is shown.
                        if (apiDeviceModel.message == null || apiDeviceModel.message.size() == 0)
                            message = getString(R.string.failure);
                        else
                            message = apiDeviceModel.message.get(0).msg;
                        AppUtility.showErrorToastAtBottom(SignUpActivity.this, message);

                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    AppUtility.showToastAtBottom(SignUpActivity.this, getString(R.string.failure));
                    createAccountButton.setEnabled(true);
                }

                @Override
                public void onErrorInResponse(Response<ApiDeviceModel> response) {
                    AppUtility.showToastAtBottom(SignUpActivity.this, getString(R.string.error));
                    createAccountButton.setEnabled(true);
                }
            });
        }
    }

    // parsing data from fields to string
    private void registrationFunction() {
        // All four values are trimmed, so spaces around the password are removed before both
        // validation and sending.
        String emailString = email.getText().toString().trim();
        String firstNameString = firstName.getText().toString().trim();
        String lastNameString = lastName.getText().toString().trim();
        String passwordString = password.getText().toString().trim();
        String id = SharedMethod.getApiDeviceID(this);

        // The button is disabled only after a valid request is sent. Failed validation leaves it
        // enabled so the user can correct the fields and tap again.
        if (validateFieldData(emailString, firstNameString, lastNameString, passwordString)) {
            UserModel userModel = getUserModel(emailString, firstNameString, lastNameString, passwordString, id);
            signUp(userModel);
            createAccountButton.setEnabled(false);
        }
    }
}
