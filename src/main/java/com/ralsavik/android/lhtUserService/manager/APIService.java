/*
 * Declares one form-encoded POST per endpoint for Retrofit. Each method takes a field map built by
 * WebServiceConstants and returns a Call typed to the response model that Gson fills. The
 * interface is package-private, so only code in the manager package can reference it.
 */
package com.ralsavik.android.lhtUserService.manager;

import com.ralsavik.android.lhtUserService.constants.WebServiceConstants;
import com.ralsavik.android.lhtUserService.model.device.ApiDeviceModel;
import com.ralsavik.android.lhtUserService.model.forgotPassword.ForgotPasswordModel;
import com.ralsavik.android.lhtUserService.model.logout.LogoutModel;
import com.ralsavik.android.lhtUserService.model.signIn.APISignInModel;
import com.ralsavik.android.lhtUserService.model.signUp.SignUpModel;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

interface APIService {
    @FormUrlEncoded
    @POST(WebServiceConstants.REGISTER_DEVICE)
    Call<ApiDeviceModel> getRegisterDevice(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST(WebServiceConstants.SIGN_IN)
    Call<APISignInModel> getSignInDetails(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST(WebServiceConstants.SIGN_UP)
    Call<SignUpModel> getSignUpDetails(@FieldMap Map<String, Object> map);

    /**
     * The method names mirror the parameter builders rather than the paths. This one posts to
     * /forgot-password and parses into ForgotPasswordModel.
     */
    @FormUrlEncoded
    @POST(WebServiceConstants.FORGOT_PASSWORD)
    Call<ForgotPasswordModel> getForgotPasswordParameters(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST(WebServiceConstants.LOGOUT)
    Call<LogoutModel> getLogoutParameters(@FieldMap Map<String, Object> map);
}
