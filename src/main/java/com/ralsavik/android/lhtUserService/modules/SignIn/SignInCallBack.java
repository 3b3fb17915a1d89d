/*
 * Sign-in result callback: the shared CallBack shape typed to APISignInModel.
 */
package com.ralsavik.android.lhtUserService.modules.SignIn;

import com.ralsavik.android.lhtUserService.model.signIn.APISignInModel;
import com.ralsavik.android.lhtUserService.modules.signUp.CallBack;

public interface SignInCallBack extends CallBack<APISignInModel> {
}
