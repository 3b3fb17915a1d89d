/*
 * Holds a Context for device registration and offers a lazily created shared instance.
 */
package com.ralsavik.android.lhtUserService.modules.registerDevice;

import android.annotation.SuppressLint;
import android.content.Context;

public class RegisterDeviceController {

    @SuppressLint("StaticFieldLeak")
    private static RegisterDeviceController instance;
    private Context context;
    private RegisterDeviceCallBack registerDeviceCallBack;

    public RegisterDeviceController(Context context) {
        this.context = context;
    }

    public void registerDevice(String dsn, RegisterDeviceCallBack registerDeviceCallBack) {
    }

    public static RegisterDeviceController getInstance(Context context) {
        // The instance is built only on the first call; later calls return it and ignore the
        // context they pass.
        if(instance == null)
            instance = new RegisterDeviceController(context);
        return instance;
    }
}
