package com.ralsavik.android.lhtUserService.model.forgotPassword;

/**
 * [ForgotPassword.java]
 * Purpose - json request model for Forgot Password service
 */
public class ForgotPassword {
    /**
     * Sent as the "emailID" form field and must be non-null when the request is made.
     */
    public String emailId;
}
