package com.ralsavik.android.lhtUserService.model.signIn;

/**
 * [LoginModel.java]
 * Purpose - Json request model class for callSignInMS(). It is used for sign in to application.
 */
public class LoginModel {
    /**
     * These are sent as the form fields "emailID", "password" and "deviceID". None of them may be
     * null when the request is made, so the device id defaults to "".
     */
    public String email;
    public String password;
    public String deviceId = "";

    @Override
    public String toString() {
        return "LoginModel{" +
                "email='" + email + '\'' +
                ", password='" + password + '\'' +
                ", deviceId='" + deviceId + '\'' +
                '}';
    }
}
