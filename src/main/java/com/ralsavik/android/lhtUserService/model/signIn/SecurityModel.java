package com.ralsavik.android.lhtUserService.model.signIn;

/**
 * The user's "security" object in the sign in response; the app reads none of its keys.
 */
public class SecurityModel {
}
