package com.ralsavik.android.lhtUserService.model.signIn;

import com.google.gson.annotations.SerializedName;
import com.ralsavik.android.lhtUserService.model.base.ServiceResponseBaseModel;

/**
 * [APISignInModel.java]
 * Purpose - json response model class for Sign In module.
 */

public class APISignInModel extends ServiceResponseBaseModel {
    /**
     * Stays null when the response has no "responseData" key.
     */
    @SerializedName("responseData")
    public SignInModel responseData;
}
