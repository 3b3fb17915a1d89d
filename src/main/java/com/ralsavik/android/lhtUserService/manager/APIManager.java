/*
 * Turns each ApiRequestModel into one call on a Retrofit-generated APIService. Each call method
 * casts the request to the model its endpoint needs and has WebServiceConstants build the
 * parameters. It then passes the Retrofit Call and a CallBack to enqueue, which chooses the
 * outcome. Register device wraps its own callback in an adapter, while the other calls hand the
 * caller's callback straight to enqueue. The service instance is built lazily and is rebuilt after
 * the base URL changes.
 */
package com.ralsavik.android.lhtUserService.manager;

import android.os.Handler;
import android.os.Looper;

import com.ralsavik.android.lhtUserService.constants.WebServiceConstants;
import com.ralsavik.android.lhtUserService.model.ApiRequestModel;
import com.ralsavik.android.lhtUserService.model.device.ApiDeviceModel;
import com.ralsavik.android.lhtUserService.model.forgotPassword.ForgotPassword;
import com.ralsavik.android.lhtUserService.model.logout.Logout;
import com.ralsavik.android.lhtUserService.model.signIn.LoginModel;
import com.ralsavik.android.lhtUserService.model.signUp.UserModel;
import com.ralsavik.android.lhtUserService.modules.registerDevice.RegisterDeviceCallBack;
import com.ralsavik.android.lhtUserService.modules.signUp.CallBack;

import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Sends the user-service calls with Retrofit to the base URL set by setUserServiceBaseUrl and
 * answers each through its callback on the main thread: onSuccess for a 2xx answer with a body,
 * the error-response method for any other answer, onFailure when no answer came.
 */
public class APIManager {
    /**
     * Read only by the constructor, which passes it to Retrofit, so it must be set before the
     * first getInstance.
     */
    private static String userServiceBaseUrl;
    /**
     * Cleared by setUserServiceBaseUrl so that the next getInstance builds a service for the new
     * URL.
     */
    private static APIManager instance;
    /**
     * Bound to the base URL at construction and never replaced, so a URL change needs a whole new
     * APIManager.
     */
    private final APIService apiService;

    private APIManager() {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        apiService = new Retrofit.Builder()
                .baseUrl(userServiceBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainThread.post(command);
                    }
                })
                .build()
                .create(APIService.class);
    }

    /**
     * Must run before the first getInstance; a later call takes effect for the next instance.
     */
    public static void setUserServiceBaseUrl(String baseUrl) {
        userServiceBaseUrl = baseUrl;
        // Callers still holding the old instance keep sending to the old URL.
        instance = null;
    }

    public static APIManager getInstance() {
        if (instance == null)
            instance = new APIManager();
        return instance;
    }

    public void callRegisterDeviceMS(ApiRequestModel requestModel) {
        // The callback must be a RegisterDeviceCallBack and the request the UDID String, or a
        // ClassCastException is thrown here before anything is sent.
        final RegisterDeviceCallBack callBack = (RegisterDeviceCallBack) requestModel.callback;
        enqueue(apiService.getRegisterDevice(WebServiceConstants.getRegisterDeviceParameters((String) requestModel.request)),
                new CallBack<ApiDeviceModel>() {
                    @Override
                    public void onSuccess(ApiDeviceModel apiDeviceModel) {
                        callBack.onSuccess(apiDeviceModel);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        callBack.onFailure(throwable);
                    }

                    @Override
                    public void onErrorResponse(Response<ApiDeviceModel> response) {
                        callBack.onErrorInResponse(response);
                    }
                });
    }

    /**
     * The raw cast is unchecked, so the callback must be a CallBack for this endpoint's response
     * model.
     */
    @SuppressWarnings("unchecked")
    public void callSignInMS(ApiRequestModel requestModel) {
        enqueue(apiService.getSignInDetails(WebServiceConstants.getSignInDetailParameters((LoginModel) requestModel.request)),
                (CallBack) requestModel.callback);
    }

    @SuppressWarnings("unchecked")
    public void callSignUpMS(ApiRequestModel requestModel) {
        enqueue(apiService.getSignUpDetails(WebServiceConstants.getSignUpDetails((UserModel) requestModel.request)),
                (CallBack) requestModel.callback);
    }

    @SuppressWarnings("unchecked")
    public void callForgotPasswordMS(ApiRequestModel requestModel) {
        enqueue(apiService.getForgotPasswordParameters(WebServiceConstants.getForgotPasswordParameters((ForgotPassword) requestModel.request)),
                (CallBack) requestModel.callback);
    }

    @SuppressWarnings("unchecked")
    public void callLogoutMS(ApiRequestModel requestModel) {
        enqueue(apiService.getLogoutParameters(WebServiceConstants.getLogoutParameters((Logout) requestModel.request)),
                (CallBack) requestModel.callback);
    }

    /**
     * Returns at once; the outcome arrives later through the callback.
     */
    private static <T> void enqueue(Call<T> call, final CallBack<T> callBack) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // A 2xx answer with no body, such as a 204, goes to onErrorResponse, so onSuccess
                // never receives null.
                if (response.isSuccessful() && response.body() != null)
                    callBack.onSuccess(response.body());
                else
                    callBack.onErrorResponse(response);
            }

            @Override
            public void onFailure(Call<T> call, Throwable throwable) {
                // Also reached when the request cannot be sent or the body cannot be converted to
                // the model.
                callBack.onFailure(throwable);
            }
        });
    }
}
