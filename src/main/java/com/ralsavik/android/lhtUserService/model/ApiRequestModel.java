package com.ralsavik.android.lhtUserService.model;

import android.content.Context;

/**
 * Carries one user-service call to APIManager: the request model (or the UDID string for
 * register device), the caller's callback and the SDK's context.
 */
public class ApiRequestModel {
    public Object request;
    public Object callback;
    public Context context;

    public ApiRequestModel(Object request, Object callback, Context context) {
        this.request = request;
        this.callback = callback;
        this.context = context;
    }
}
