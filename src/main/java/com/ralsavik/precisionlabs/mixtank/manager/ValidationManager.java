package com.ralsavik.precisionlabs.mixtank.manager;

/**
 * The app checks form fields the way the user-service SDK does.
 */
public class ValidationManager {

    public static boolean validateEmailAddress(String email) {
        return com.ralsavik.android.lhtUserService.manager.ValidationManager.validateEmailAddress(email);
    }
}
