package com.ralsavik.android.lhtUserService.manager;

import android.util.Patterns;

public class ValidationManager {

    /**
     * True for a well-formed address such as name@example.com.
     */
    public static boolean validateEmailAddress(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
