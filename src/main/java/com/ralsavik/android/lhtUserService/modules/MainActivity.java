/*
 * Screen that inflates its layout and, when the register-device handler runs, asks the SDK to
 * register the device and reports the outcome as a toast. Each of the three callback paths shows
 * its own fixed word: Success, Failure or Error.
 */
package com.ralsavik.android.lhtUserService.modules;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.android.lht.com.lhtloginmicroservice.R;
import com.ralsavik.android.lhtUserService.AndroidMicroServiceSDK;
import com.ralsavik.android.lhtUserService.model.device.ApiDeviceModel;
import com.ralsavik.android.lhtUserService.modules.registerDevice.RegisterDeviceCallBack;
import com.ralsavik.android.lhtUserService.utility.AppUtility;

import retrofit2.Response;

public class MainActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public void onRegisterDeviceButtonClicked(View view) {
        // The SDK is initialised with this activity on every click, before getInstance is used for
        // the call.
        AndroidMicroServiceSDK.init(this);
        // The first argument is the fixed text "push Token"; the reply arrives later through one
        // of the three callback methods below.
        AndroidMicroServiceSDK.getInstance().callRegisterDeviceMS("push Token", new RegisterDeviceCallBack() {
            @Override
            public void onSuccess(ApiDeviceModel apiDeviceModel) {
                AppUtility.showToastAtBottom(MainActivity.this,"Success");
            }

            @Override
            public void onFailure(Throwable throwable) {
                AppUtility.showToastAtBottom(MainActivity.this,"Failure");
            }

            @Override
            public void onErrorInResponse(Response<ApiDeviceModel> response) {
                AppUtility.showToastAtBottom(MainActivity.this,"Error");
            }
        });



    }


}
