package com.ralsavik.android.lhtUserService.model.signIn;

import com.ralsavik.android.lhtUserService.model.signUp.SignUpModel;

/**
 * One role of the user as sign in returns it; the same keys as sign up's.
 */
public class RoleModel extends SignUpModel.ResponseDataModel.UserDetailsModel.RoleModel {
}
