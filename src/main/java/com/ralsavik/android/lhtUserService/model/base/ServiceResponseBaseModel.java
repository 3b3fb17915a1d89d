package com.ralsavik.android.lhtUserService.model.base;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * [ServiceResponseBaseModel.java]
 * Purpose - the part every user-service response shares:
 * {"success": true|false, "message": [{"msg": "..."}], "responseData": ...}
 */
public class ServiceResponseBaseModel {
    @SerializedName("success")
    public boolean success;
    @SerializedName("message")
    public List<MessageModel> message;

    public static class MessageModel {
        @SerializedName("msg")
        public String msg;
    }
}
