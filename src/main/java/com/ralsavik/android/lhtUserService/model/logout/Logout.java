package com.ralsavik.android.lhtUserService.model.logout;

/**
 * [Logout.java]
 * Purpose - json request model for the logout service ("deviceID" and "user").
 */
public class Logout {
    public String deviceId;
    public String userId;
}
