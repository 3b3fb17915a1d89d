package com.ralsavik.android.lhtUserService.model.signIn;

import com.ralsavik.android.lhtUserService.model.signUp.SignUpModel;

/**
 * The user's photo as sign in returns it; the same keys as sign up's.
 */
public class PhotoModel extends SignUpModel.ResponseDataModel.UserDetailsModel.PhotoModel {
}
