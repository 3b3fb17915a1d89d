package com.ralsavik.android.lhtUserService.model.signIn;

import com.google.gson.annotations.SerializedName;

/**
 * [SignInModel.java]
 * Purpose - "responseData" of the sign in service: the session and the signed-in user.
 */
public class SignInModel {
    @SerializedName("sessionToken")
    public String sessionToken;
    @SerializedName("userDetails")
    public UserDetailModel userDetails;
}
