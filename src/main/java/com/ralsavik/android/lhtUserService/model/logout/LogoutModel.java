package com.ralsavik.android.lhtUserService.model.logout;

import com.ralsavik.android.lhtUserService.model.base.ServiceResponseBaseModel;

/**
 * [LogoutModel.java]
 * Purpose - Json response for the logout service; only success and message are read.
 */
public class LogoutModel extends ServiceResponseBaseModel {
}
