package com.ralsavik.android.lhtUserService.model.signUp;

/**
 * [UserModel.java]
 * Purpose - Json request model class for callSignUpMS() service.
 */

public class UserModel {
    public String firstName;
    public String lastName;
    public String email;
    /**
     * Sent as one plain string under "miscellaneous".
     */
    public String miscellaneous;
    public String phone;
    public String password;
    public String deviceId;
    public String role;
    /**
     * Sent as "isInvite". It is false when left unset.
     */
    public boolean invite;
}
