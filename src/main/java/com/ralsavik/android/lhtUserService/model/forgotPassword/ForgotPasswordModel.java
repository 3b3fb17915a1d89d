/*
 * Gson response for the forgot-password call. Because ResponseDataModel declares no fields,
 * anything under "responseData" is dropped, and only inherited fields carry parsed values.
 */
package com.ralsavik.android.lhtUserService.model.forgotPassword;

import com.google.gson.annotations.SerializedName;
import com.ralsavik.android.lhtUserService.model.base.ServiceResponseBaseModel;

/**
 * [ForgotPasswordModel.java]
 * Purpose - Json response for forgot password service.
 */
public class ForgotPasswordModel extends ServiceResponseBaseModel {
    @SerializedName("responseData")
    public ResponseDataModel responseData;

    public static class ResponseDataModel {
    }
}
