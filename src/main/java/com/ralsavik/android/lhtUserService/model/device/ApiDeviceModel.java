package com.ralsavik.android.lhtUserService.model.device;

import com.google.gson.annotations.SerializedName;
import com.ralsavik.android.lhtUserService.model.base.ServiceResponseBaseModel;

/**
 * [ApiDeviceModel.java]
 * Purpose - Json response of the register device service; responseData is the stored device.
 */
public class ApiDeviceModel extends ServiceResponseBaseModel {
    @SerializedName("responseData")
    public DeviceModel responseData;

    public DeviceModel getDeviceModel() {
        return responseData;
    }

    public static class DeviceModel {
        /**
         * The id the other services take as "deviceID".
         */
        @SerializedName("_id")
        public String id;
    }
}
