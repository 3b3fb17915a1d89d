package com.ralsavik.android.lhtUserService.modules.registerDevice;

import com.ralsavik.android.lhtUserService.model.device.ApiDeviceModel;

import retrofit2.Response;

/**
 * Same outcomes as the other callbacks, but the non-2xx answer arrives in onErrorInResponse.
 */
public interface RegisterDeviceCallBack {
    void onSuccess(ApiDeviceModel apiDeviceModel);

    void onFailure(Throwable throwable);

    void onErrorInResponse(Response<ApiDeviceModel> response);
}
