/*
 * Holds the endpoint paths used by the APIService annotations and the form-field names, and builds
 * the field map each POST sends. Each builder copies fields from a request model into a new
 * HashMap keyed by these names, and Retrofit's @FieldMap form-encodes that map. Several constants
 * share the same string ("emailID", "deviceID", "password"). Changing one of them without its
 * twins makes requests for different endpoints disagree.
 */
package com.ralsavik.android.lhtUserService.constants;

import com.ralsavik.android.lhtUserService.model.forgotPassword.ForgotPassword;
import com.ralsavik.android.lhtUserService.model.logout.Logout;
import com.ralsavik.android.lhtUserService.model.signIn.LoginModel;
import com.ralsavik.android.lhtUserService.model.signUp.UserModel;

import java.util.HashMap;
import java.util.Map;

public class WebServiceConstants {
    public static final String SIGN_IN = "/login";
    public static final String SIGN_UP = "/register-user";
    public static final String REGISTER_DEVICE = "/register-device";
    public static final String FORGOT_PASSWORD = "/forgot-password";
    public static final String LOGOUT = "/logout";
    public static final String PUSH_TOKEN_KEY = "pushToken";
    public static final String UDID_KEY = "UDID";
    public static final String DEVICE_TYPE_KEY = "deviceType";
    public static final String DEVICE_TYPE_ANDROID_VALUE = "android";
    public static final String EMAIL_ID = "emailID";
    public static final String DEVICE_ID = "deviceID";
    public static final String EMAIL_ID_KEY = "emailID";
    public static final String PASSWORD_KEY = "password";
    public static final String DEVICE_ID_KEY = "deviceID";

    public static final String INVITE = "isInvite";
    public static final String MISCELLANEOUS = "miscellaneous";
    public static final String PASSWORD = "password";
    public static final String LAST_NAME = "lastName";
    public static final String FIRST_NAME = "firstName";
    public static final String ROLE = "role";
    public static final String PHONE = "phone";

    public static final String FORGOT_PASSWORD_EMAIL_ID = "emailID";

    public static final String LOGOUT_DEVICE_ID = "deviceID";
    public static final String LOGOUT_USER_ID = "user";

    /**
     * For example, udid "abc" yields {pushToken=1111, UDID=abc, deviceType=android}.
     */
    public static Map<String, Object> getRegisterDeviceParameters(String udid) {
        Map<String, Object> map = new HashMap<>();
        // fixed push token value
        map.put(PUSH_TOKEN_KEY, "1111");
        map.put(UDID_KEY, udid);
        map.put(DEVICE_TYPE_KEY, DEVICE_TYPE_ANDROID_VALUE);
        return map;
    }

    public static Map<String, Object> getSignInDetailParameters(LoginModel loginModel) {
        Map<String, Object> map = new HashMap<>();
        map.put(EMAIL_ID_KEY, loginModel.email);
        map.put(PASSWORD_KEY, loginModel.password);
        map.put(DEVICE_ID_KEY, loginModel.deviceId);
        return map;
    }

    /**
     * Builds nine entries. UserModel fields have no defaults, so any String left unset, such as
     * miscellaneous, goes in as null and the request is rejected. The invite boolean is boxed and
     * sent as its string form.
     */
    public static Map<String, Object> getSignUpDetails(UserModel userModel) {
        Map<String, Object> map = new HashMap<>();
        map.put(FIRST_NAME, userModel.firstName);
        map.put(LAST_NAME, userModel.lastName);
        map.put(EMAIL_ID, userModel.email);
        map.put(PHONE, userModel.phone);
        map.put(PASSWORD, userModel.password);
        map.put(ROLE, userModel.role);
        map.put(DEVICE_ID, userModel.deviceId);
        map.put(INVITE, userModel.invite);
        map.put(MISCELLANEOUS, userModel.miscellaneous);
        return map;
    }

    public static Map<String, Object> getForgotPasswordParameters(ForgotPassword forgotPassword) {
        Map<String, Object> map = new HashMap<>();
        map.put(FORGOT_PASSWORD_EMAIL_ID, forgotPassword.emailId);
        return map;
    }

    /**
     * The user id is sent under the key "user", not "userID".
     */
    public static Map<String, Object> getLogoutParameters(Logout logout) {
        Map<String, Object> map = new HashMap<>();
        map.put(LOGOUT_DEVICE_ID, logout.deviceId);
        map.put(LOGOUT_USER_ID, logout.userId);
        return map;
    }

}
