/*
 * Logout result callback: the shared CallBack shape typed to LogoutModel responses.
 */
package com.ralsavik.android.lhtUserService.modules.logout;

import com.ralsavik.android.lhtUserService.model.logout.LogoutModel;
import com.ralsavik.android.lhtUserService.modules.signUp.CallBack;

public interface LogoutCallBack extends CallBack<LogoutModel> {
}
