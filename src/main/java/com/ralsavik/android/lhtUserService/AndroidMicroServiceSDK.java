/*
 * Gives the app one shared entry point for the user-service calls. Each call method wraps its
 * input, its callback and the Context stored by init into an ApiRequestModel and passes it to the
 * matching APIManager method. init must run before getInstance, which otherwise throws. Only the
 * first init call creates the instance, so later calls with a different Context are ignored.
 */
package com.ralsavik.android.lhtUserService;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ralsavik.android.lhtUserService.manager.APIManager;
import com.ralsavik.android.lhtUserService.model.ApiRequestModel;
import com.ralsavik.android.lhtUserService.model.forgotPassword.ForgotPassword;
import com.ralsavik.android.lhtUserService.model.forgotPassword.ForgotPasswordModel;
import com.ralsavik.android.lhtUserService.model.logout.Logout;
import com.ralsavik.android.lhtUserService.model.signIn.LoginModel;
import com.ralsavik.android.lhtUserService.model.signUp.SignUpModel;
import com.ralsavik.android.lhtUserService.model.signUp.UserModel;
import com.ralsavik.android.lhtUserService.modules.SignIn.SignInCallBack;
import com.ralsavik.android.lhtUserService.modules.logout.LogoutCallBack;
import com.ralsavik.android.lhtUserService.modules.registerDevice.RegisterDeviceCallBack;
import com.ralsavik.android.lhtUserService.modules.signUp.CallBack;

public class AndroidMicroServiceSDK {
    /**
     * Lint flags a static field that holds a Context. This instance keeps whatever Context init
     * received for the rest of the process.
     */
    @SuppressLint("StaticFieldLeak")
    private static AndroidMicroServiceSDK _instance;
    private Context _context;

    private AndroidMicroServiceSDK(Context context) {
        this._context = context;
    }


    /**
     * Only the first call stores its Context; later calls leave the existing instance and its
     * Context unchanged.
     */
    public static void init(Context context) {
        if (_instance == null)
            _instance = new AndroidMicroServiceSDK(context);
    }

    public static AndroidMicroServiceSDK getInstance() {
        // Reached when init has not yet been called in this process.
        if (_instance == null)
            throw new NullPointerException("You have to initialize AndroidMicroServiceSDK by calling init(Context context) method before calling this method");

        return _instance;
    }

    /**
     * Unlike the other calls, the payload here is the raw UDID string rather than a request model
     * object.
     */
    public void callRegisterDeviceMS(String strUDID, RegisterDeviceCallBack callback) {
        ApiRequestModel modelRequest = new ApiRequestModel(strUDID, callback, this._context);
        APIManager.getInstance().callRegisterDeviceMS(modelRequest);
    }

    public void callSignInMS(LoginModel loginModel, SignInCallBack callback) {
        ApiRequestModel modelRequest = new ApiRequestModel(loginModel, callback, this._context);
        APIManager.getInstance().callSignInMS(modelRequest);
    }

    public void callSignUpMS(UserModel userModel, CallBack<SignUpModel> callback) {
        ApiRequestModel modelRequest = new ApiRequestModel(userModel, callback, this._context);
        APIManager.getInstance().callSignUpMS(modelRequest);
    }

    public void callForgotPasswordMS(ForgotPassword forgotPassword, CallBack<ForgotPasswordModel> callback) {
        ApiRequestModel modelRequest = new ApiRequestModel(forgotPassword, callback, this._context);
        APIManager.getInstance().callForgotPasswordMS(modelRequest);
    }

    public void callLogoutMS(Logout logout, LogoutCallBack callback) {
        ApiRequestModel modelRequest = new ApiRequestModel(logout, callback, this._context);
        APIManager.getInstance().callLogoutMS(modelRequest);
    }

}
