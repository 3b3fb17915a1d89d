/*
 * Checks the sign-up form through Robolectric against the stub server. Each tap of Create Account
 * should show the message for the first field that is still missing or invalid, in screen order,
 * until a valid form moves on to the data sync screen. A later form with the same email in
 * different case gets the server's refusal and leaves the button usable.
 */
package com.ralsavik.precisionlabs.mixtank.registeration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.widget.EditText;

import com.ralsavik.precisionlabs.mixtank.AppRun;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.syncdataserver.SyncingDataOnServerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The sign-up form's checks, in the order the screen makes them, and an account the server refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /** Taps Create Account and returns the message it shows (the first tap waits for the device's registration). */
    private static String create(SignUpActivity signUp) {
        // Returns the toast text that appears after the click.
        return AppRun.toastAfter(() -> AppRun.click(signUp, R.id.createAccount_button));
    }

    @Test
    public void eachFieldIsCheckedAndATakenEmailIsRefused() {
        AppRun.startServer();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        assertEquals(signUp.getString(R.string.compulsory_field_first_name), create(signUp));
        AppRun.type(signUp, R.id.firstName_editText, "Ann");
        assertEquals(signUp.getString(R.string.compulsory_field_last_name), create(signUp));
        AppRun.type(signUp, R.id.lastName_editText, "Grower");
        assertEquals(signUp.getString(R.string.enter_email), create(signUp));
        AppRun.type(signUp, R.id.email_editText, "ann.grower");
        // "ann.grower" fails the email format check, which shows a different message from the
        // empty-email one.
        assertEquals(signUp.getString(R.string.compulsory_field_email), create(signUp));
        AppRun.type(signUp, R.id.email_editText, "taken@mixtank.example");
        assertEquals(signUp.getString(R.string.empty_password), create(signUp));
        AppRun.type(signUp, R.id.password_editText, " abcde ");
        // The space-padded five-letter password is refused with invalid_password, while "secret1"
        // passes below.
        assertEquals(signUp.getString(R.string.invalid_password), create(signUp));

        EditText password = signUp.findViewById(R.id.password_editText);
        // The eye image toggles the field between plain text and password text, in that order.
        AppRun.click(signUp, R.id.password_imageView);
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        AppRun.click(signUp, R.id.password_imageView);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        AppRun.type(signUp, R.id.password_editText, "secret1");
        // A valid form creates the account and moves on to the sync screen.
        AppRun.click(signUp, R.id.createAccount_button);
        AppRun.follow(SyncingDataOnServerActivity.class);

        SignUpActivity again = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        AppRun.type(again, R.id.firstName_editText, "Ann");
        AppRun.type(again, R.id.lastName_editText, "Grower");
        // Only the first letter's case differs from the account created above, and the server
        // still refuses it.
        AppRun.type(again, R.id.email_editText, "Taken@mixtank.example");
        AppRun.type(again, R.id.password_editText, "secret2");
        assertEquals("An account with this email already exists", create(again));
        // After a refusal the button stays enabled, so the user can try again.
        assertTrue(again.findViewById(R.id.createAccount_button).isEnabled());
    }
}
