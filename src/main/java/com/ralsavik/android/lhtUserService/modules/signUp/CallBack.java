package com.ralsavik.android.lhtUserService.modules.signUp;

import retrofit2.Response;

/**
 * Result of a user-service call: onSuccess with the parsed body of a 2xx answer,
 * onErrorResponse for any other answer, onFailure when no answer came (or the request
 * could not be made).
 */
public interface CallBack<T> {
    void onSuccess(T model);

    void onFailure(Throwable throwable);

    void onErrorResponse(Response<T> response);
}
