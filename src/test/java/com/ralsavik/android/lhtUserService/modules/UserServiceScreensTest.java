/*
 * Starts the stub server through AppRun, then drives MainActivity, SignUp and SignIn by tapping
 * buttons found by their label and typing into their fields, comparing each tap's resulting
 * message. Each screen is checked for its validation messages first (empty fields, a malformed
 * email) and then for successful calls. The account made on SignUp then signs in on the app's
 * LoginActivity, and the test follows to SyncingDataOnServerActivity.
 */
package com.ralsavik.android.lhtUserService.modules;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.android.lht.com.lhtloginmicroservice.R;
import com.ralsavik.android.lhtUserService.modules.SignIn.SignIn;
import com.ralsavik.android.lhtUserService.modules.signUp.SignUp;
import com.ralsavik.precisionlabs.mixtank.AppRun;
import com.ralsavik.precisionlabs.mixtank.login.LoginActivity;
import com.ralsavik.precisionlabs.mixtank.syncdataserver.SyncingDataOnServerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The user-service SDK's own screens, each calling the user service (the stub server) from its layout's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class UserServiceScreensTest {

    /** Taps the button that shows this text and returns the message the screen then shows. */
    private static String tap(Activity screen, int text) {
        // The label is a string resource, resolved through the screen so it matches the button's
        // shown text.
        return AppRun.toastAfter(() -> AppRun.clickText(screen, screen.getString(text)));
    }

    @Test
    public void screensMakeTheirCalls() {
        AppRun.startServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Registering the device succeeds against the stub server.
        assertEquals("Success", tap(main, R.string.lht_register_device));

        SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
        String success = signUp.getString(R.string.success);
        // Nothing typed yet, so the mandatory-fields message comes first.
        assertEquals(signUp.getString(R.string.mandatory_fields), tap(signUp, R.string.sign_up_create_account));
        AppRun.type(signUp, R.id.emailID_editText, "sdk");
        AppRun.type(signUp, R.id.password_editText, "secret1");
        // "sdk" has no "@", so the format check fails though both fields are filled.
        assertEquals(signUp.getString(R.string.invalid_email_format), tap(signUp, R.string.sign_up_create_account));
        // Only the email is replaced; the password typed before stays.
        AppRun.type(signUp, R.id.emailID_editText, "sdk@mixtank.example");
        assertEquals(success, tap(signUp, R.string.sign_up_create_account));
        assertEquals(success, tap(signUp, R.string.logout));
        // A plain click with no message: it opens the forgot-password field typed into next.
        AppRun.clickText(signUp, signUp.getString(R.string.lht_forgot_password));
        AppRun.type(signUp, R.id.forgotPassword_editText, "sdk@mixtank.example");
        assertEquals(success, tap(signUp, R.string.lht_send_reset_link));

        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        assertEquals(signIn.getString(R.string.mandatory_fields), tap(signIn, R.string.login_sign_in));
        AppRun.type(signIn, R.id.username_editText, "sdk@mixtank");
        AppRun.type(signIn, R.id.password_editText, "secret1");
        // "sdk@mixtank" has no dot after the "@" and fails the same format check.
        assertEquals(signIn.getString(R.string.invalid_email_format), tap(signIn, R.string.login_sign_in));
        AppRun.type(signIn, R.id.username_editText, "sdk@mixtank.example");
        // The credentials SignUp registered.
        assertEquals(success, tap(signIn, R.string.login_sign_in));

        // the account the SDK's sign-up made signs in to the app
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The app's own R is named in full, since the imported R is the SDK's.
        AppRun.type(login, com.ralsavik.precisionlabs.mixtank.R.id.email_editText, "sdk@mixtank.example");
        AppRun.type(login, com.ralsavik.precisionlabs.mixtank.R.id.password_editText, "secret1");
        AppRun.click(login, com.ralsavik.precisionlabs.mixtank.R.id.login_button);
        AppRun.follow(SyncingDataOnServerActivity.class);
    }
}
