package com.ralsavik.precisionlabs.mixtank.more;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.ralsavik.android.trivialdrivesample.LHTInAppPurchase;
import com.ralsavik.android.trivialdrivesample.util.IabResult;
import com.ralsavik.cmlibrary.RequestData;
import com.ralsavik.inapppurcahse.events.BillingServiceInitialSetupCompleteObserver;
import com.ralsavik.inapppurcahse.events.PurchaseFailedObserver;
import com.ralsavik.inapppurcahse.events.PurchaseSuccessfulObserver;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.database.SqliteDataManager;
import com.ralsavik.precisionlabs.mixtank.manager.SharedPreferenceManager;
import com.ralsavik.precisionlabs.mixtank.model.ApiWeatherReportModel;
import com.ralsavik.precisionlabs.mixtank.model.SprayLogData;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.ApplicationConstants;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedView;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.precisionServiceResponse;
import com.ralsavik.precisionlabs.mixtank.slidebar.SlideMenuActivity;
import com.ralsavik.precisionlabs.mixtank.spraylog.CreateSprayLog;
import com.ralsavik.textview.LHTTextView;
import com.ralsavik.utility.GpsUtility;
import com.ralsavik.utility.GpsUtilityLocationUpdater;
import com.ralsavik.utility.Utility;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class WeatherIntegrationActivity extends Activity implements GpsUtilityLocationUpdater, Observer, View.OnClickListener {
    //global object declaration
    private String latitude = "", longitude = "";
    private boolean showLoader = true;
    private Handler weatherHandler;
    private Runnable weatherRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather_integration_layout);
        addObserver();

        if (SharedMethod.isUserPurchasedWeatherFeature(this)) {
            final LinearLayout sectionContainer = (LinearLayout) findViewById(R.id.weather_integration_linearlayout);
            View view = SharedView.getWeatherInfoRow(WeatherIntegrationActivity.this, null, null, null, null);
            sectionContainer.addView(view, 1);
            LinearLayout syncWeather = (LinearLayout) sectionContainer.findViewById(R.id.syncWeather);
            syncWeather.setOnClickListener(this);
            CheckBox toggleButton = (CheckBox) view.findViewById(R.id.enable_disable_checkbox);
            toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setWeatherDetailOnView(isChecked, sectionContainer);
                }
            });
            //Performs gps related stuffs over here.
            getLocationFromGPS();
            hideWeatherimageView();
            changeUpgradeButtonToCreateSprayLogButton();
        } else {
            SharedMethod.logWeatherIntoFlurry(ApplicationConstants.SCREEN_TYPE, ApplicationConstants.WEATHER_INTEGRATION);
        }
    }


    /**
     * Syncs the weather data when enabled, otherwise resets the weather data shown in the given view.
     *
     * @param isChecked true if weather sync is enabled
     * @param sectionContainer
     */
    private void setWeatherDetailOnView(boolean isChecked, LinearLayout sectionContainer) {
        View hoverView = sectionContainer.findViewById(R.id.hover_view);
        if (isChecked) {
            //allow user to sync weather from web service.
            hoverView.setVisibility(View.GONE);
            callWeatherAPI();
        } else {
            hoverView.setVisibility(View.VISIBLE);
            resetWeatherData(sectionContainer);
        }
    }

    /**
     * This method resets the current weather data to
     * na.
     *
     * @param sectionContainer
     */
    private void resetWeatherData(LinearLayout sectionContainer) {
        LHTTextView windSpeedTextview = (LHTTextView) sectionContainer.findViewById(R.id.spray_log_weather_info_wind_speed);
        LHTTextView windTemperatureTextview = (LHTTextView) sectionContainer.findViewById(R.id.spray_log_weather_info_temp);
        LHTTextView weatherConditionsTextview = (LHTTextView) sectionContainer.findViewById(R.id.spray_log_weather_info_conditions);
        windSpeedTextview.setText(getString(R.string.na));
        windTemperatureTextview.setText(getString(R.string.na));
        weatherConditionsTextview.setText(getString(R.string.na));
    }

    /**
     * adds all the observer required during this activity's lifecycle.
     */
    private void addObserver() {
        BillingServiceInitialSetupCompleteObserver.getSharedInstance().addObserver(this);
        PurchaseFailedObserver.getSharedInstance().addObserver(this);
        PurchaseSuccessfulObserver.getSharedInstance().addObserver(this);
    }

    /**
     * removes all the observer added during this activity's lifecycle.
     */
    private void removeObserver() {
        BillingServiceInitialSetupCompleteObserver.getSharedInstance().deleteObserver(this);
        PurchaseFailedObserver.getSharedInstance().deleteObserver(this);
        PurchaseSuccessfulObserver.getSharedInstance().deleteObserver(this);

    }

    /**
     * Hides the weather image view.
     */
    private void hideWeatherimageView() {
        ((ImageView) findViewById(R.id.weather_imageview)).setVisibility(View.GONE);
    }

    /**
     * This method changes the uprade button title to create spray logs.
     */
    private void changeUpgradeButtonToCreateSprayLogButton() {
        TextView upgradeButton = (TextView) findViewById(R.id.upgrade_button);
        upgradeButton.setText(getString(R.string.create_spray_log));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeObserver();
        // stop the periodic weather sync
        if (weatherHandler != null) {
            weatherHandler.removeCallbacks(weatherRunnable);
        }
    }

    /**
     * perform required event on upgrade button click.
     *
     * @param view upgrade button object
     */
    public void onButtonClicked(View view) {
        boolean databaseSyncSuccessfully = SharedPreferenceManager.getInstance(this).isDatabaseSyncedSuccess();

        //Checks for the database is synced or not.
        if (!databaseSyncSuccessfully) {
            return;
        }
        //Performs the functionality of button depending on the inapp purchase flag.
        if (SharedMethod.isUserPurchasedWeatherFeature(this)) {
            Intent intent = new Intent(this, SlideMenuActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            SharedMethod.getMixtankApplicationObject(this).tabIndex = 4;
            startActivity(intent);
        } else {
            if (checkForGPSFunctionality()) {
                if (viewHasLatLogValues()) {
                    startInAppPurchasing();
                } else if (checkForGPSProvider(true)) {
                    getLocationFromGPS();

                }
            } else {
                // show alert for gps
                showGpsAlert();
            }
        }
    }


    /**
     * This method shows the alert dialog for gps related functionlity.
     */
    private void showGpsAlert() {
        AlertDialog showAlert = new AlertDialog.Builder(this).create();
        showAlert.setTitle(getString(R.string.spray_log_gps_alert_title));

        // Setting Dialog Message
        showAlert.setMessage(getString(R.string.spray_log_gps_alert_msg));
        // Setting Icon to Dialog
        showAlert.setIcon(R.drawable.popup_title_icon);
        showAlert.setCancelable(false);

        showAlert.setButton(getString(R.string.ok_alert_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (checkForGPSProvider(true)) {
                    getLocationFromGPS();
                }
                dialog.dismiss();
                SharedMethod.setGPSAllowed(WeatherIntegrationActivity.this, true, CreateSprayLog.class.getSimpleName());
            }
        });
        showAlert.setButton2(getString(R.string.spray_log_gps_alert_dont_allow), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SharedMethod.setGPSAllowed(WeatherIntegrationActivity.this, false, CreateSprayLog.class.getSimpleName());
            }
        });
        showAlert.show();
    }


    /**
     * perform some required functionality required to get location from gps.
     */
    private void getLocationFromGPS() {
        if (Build.VERSION.SDK_INT >= 23) {
            //check for location permission
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                //permission has not present so need to request for user
                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    showRequestAlert();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 128);
                }
                return;
            }
        }
        GpsUtility gpsUtility = new GpsUtility(this);
        gpsUtility.setRequestForLocationUpdates();
    }

    /**
     * Fetches the location once the user grants the permission asked for in getLocationFromGPS.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 128 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getLocationFromGPS();
        }
    }

    /**
     * show alert dialog to get permission.
     */
    public void showRequestAlert() {
        new AlertDialog.Builder(this)
                .setTitle("Permissions Required")
                .setMessage(getString(R.string.permission_alert_message))
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * This method will check for gps availability.
     * If gps is not enable for the system than it will the system alert to enable gps.
     *
     * @param doShow boolean value to show alert or not.
     * @return true if gps is availble else false
     */
    private boolean checkForGPSProvider(boolean doShow) {
        boolean returnValue = true;
        GpsUtility mGpsUtility = new GpsUtility(this);
        boolean isLocationFeatureExist = Utility.isLocationFeatureExist(this);
        if (!isLocationFeatureExist) {
            if (doShow) {
                // lets show alert location are not available in your device
                showAlertForLocationFeatureNotExist();
            }
            returnValue = false;
        } else if (!mGpsUtility.isProviderEnabled()) {
            showProviderEnabledAlert();
            returnValue = false;
        }
        return returnValue;
    }

    /**
     * This method will show alert to enable location in your device.
     */
    private void showProviderEnabledAlert() {
        AlertDialog showAlert = new AlertDialog.Builder(this).create();
        showAlert.setTitle(getString(R.string.spray_log_location_alert_title));
        // Setting Dialog Message
        showAlert.setMessage(getString(R.string.spray_log_location_alert_msg));
        // Setting Icon to Dialog
        showAlert.setIcon(R.drawable.popup_title_icon);
        showAlert.setCancelable(false);
        showAlert.setButton(getString(R.string.ok_alert_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        showAlert.show();
    }

    /**
     * This method will display an alert that the location feature is not available in your device.
     */
    private void showAlertForLocationFeatureNotExist() {
        SharedMethod.showAlert(this, getString(R.string.alert_msg_for_location_feature_not_available), null, 0);
    }

    /**
     * this method checks whether latitude and longitude values are set.
     *
     * @return true if latitude and longitude are not empty else false.
     */
    private boolean viewHasLatLogValues() {
        return !latitude.equals("") && !longitude.equals("");
    }

    /**
     * This method checks whether user is allowing the gps functionality or not.
     *
     * @return true is allowed else false.
     */
    private boolean checkForGPSFunctionality() {
        return SharedMethod.isGPSAllowed(this, CreateSprayLog.class.getSimpleName());
    }


    /**
     * starts the inapppurchase process.
     */
    protected void startInAppPurchasing() {

        if (!LHTInAppPurchase.getSharedInstance(getString(R.string.in_app_purchase_api_key), this).isInAppPurchaseReady()) {
            LHTInAppPurchase.getSharedInstance(getString(R.string.in_app_purchase_api_key), this).setUpInAppPurchase();
        } else {
            LHTInAppPurchase.getSharedInstance(getString(R.string.in_app_purchase_api_key), this).purchase(this, ApplicationConstants.PRODUCT_ID_WEATHER_UPGRADE);
        }
    }

    /**
     * On in app purchase successfull this method performs some required event.
     */
    private void onInAppPurchaseSuccessful() {
        SharedMethod.setUserInAppPurchased(this, true);
        LinearLayout sectionContainer = (LinearLayout) findViewById(R.id.weather_integration_linearlayout);
        if (sectionContainer.getChildCount() == 3) {
            sectionContainer.removeViewAt(1);
        }
        View view = SharedView.getWeatherInfoRow(WeatherIntegrationActivity.this, null, null, null, null);
        sectionContainer.addView(view, 1);
        hideWeatherimageView();
        changeUpgradeButtonToCreateSprayLogButton();
    }

    public void onWeatherAPIAccessTokenResponse(RequestData requestData) {
        //Stub method to be called after access token for weather api.
    }

    public void onWeatherAPIResponse(ApiWeatherReportModel apiWeatherReportModel) {
        SprayLogData sprayLogData = new SprayLogData();
        sprayLogData.temperature = apiWeatherReportModel.temperature + " " + getString(R.string.fahrenheit);
        sprayLogData.windSpeed = apiWeatherReportModel.windSpeed + " kmph";
        String iconCode = apiWeatherReportModel.iconCode + "";
        if (!iconCode.equals("null")) {
            sprayLogData.condition = getWeatherConditionForCode(iconCode);
        }
        String windDirection = apiWeatherReportModel.windDirection + "";
        sprayLogData.windDirection = getWindDirectionForValue(windDirection);

        //Here we will update the information to the view.
        updateWeatherInfoToView(sprayLogData);
    }

    private String getWeatherConditionForCode(String iconCode) {
        return SqliteDataManager.getSharedInstance(this).getWeatherConditionForCode(this, iconCode);
    }

    /**
     * This method will return the wind direction for the value.
     *
     * @param windDirection
     * @return
     */
    private String getWindDirectionForValue(String windDirection) {
        return SqliteDataManager.getSharedInstance(this).getWindDirectionStringForDirectionValue(this, windDirection);
    }


    private HashMap<String, Object> getHashMapForWebServiceCall(String accessToken) {
        HashMap<String, Object> hashMap = new HashMap<>();
        double latTemp = Utility.roundToOneDecimalPlace(Double.parseDouble(latitude));
        double longTemp = Utility.roundToOneDecimalPlace(Double.parseDouble(longitude));
        hashMap.put(precisionServiceResponse.WEATHER_API.location.getTag(), (latTemp + "," + longTemp));
        hashMap.put(precisionServiceResponse.WEATHER_API.locationtype.getTag(), precisionServiceResponse.WEATHER_API.latitudelongitude.getTag());
        hashMap.put(precisionServiceResponse.WEATHER_API.units.getTag(), precisionServiceResponse.WEATHER_API.english.getTag());
        hashMap.put(precisionServiceResponse.WEATHER_API.cultureinfo.getTag(), precisionServiceResponse.WEATHER_API.en_en.getTag());
        hashMap.put(precisionServiceResponse.WEATHER_API.verbose.getTag(), precisionServiceResponse.WEATHER_API.true_key.getTag());
        hashMap.put(precisionServiceResponse.WEATHER_API.access_token.getTag(), accessToken);

        return hashMap;
    }

    private void updateWeatherInfoToView(SprayLogData sprayLogData) {
        View view = findViewById(R.id.spray_log_weather_view);
        SharedView.showDataOnView(view, sprayLogData.windSpeed, sprayLogData.windDirection, sprayLogData.temperature, sprayLogData.condition);
    }

    @Override
    public void getUpdatedLocation(double lat, double log) {
        latitude = lat + "";
        longitude = log + "";
        if (!SharedMethod.isUserPurchasedWeatherFeature(this)) {
            startInAppPurchasing();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!LHTInAppPurchase.getSharedInstance(getString(R.string.in_app_purchase_api_key), this).getObject().handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to
            // in-app billing...
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d("TAG", "onActivityResult handled by mhelper..");
        }
    }

    /**
     * This method calls the weather api and repeats the call every five minutes.
     */
    private void callWeatherAPI() {
        if (latitude == null || latitude.trim().length() <= 0 || longitude == null || longitude.trim().length() <= 0) {
            Toast.makeText(this, R.string.location_not_found_try_again_message, Toast.LENGTH_SHORT).show();
            return;
        }
        if (weatherHandler == null) {
            weatherHandler = new Handler();
            weatherRunnable = new Runnable() {
                @Override
                public void run() {
                    SharedMethod.callToWeatherAPIForAccessToken(WeatherIntegrationActivity.this, showLoader, "onWeatherAPISuccess", "onWeatherAPIFailure", latitude + "," + longitude);
                    showLoader = false;
                    weatherHandler.postDelayed(this, 300000L);
                }
            };
            weatherHandler.post(weatherRunnable);
        } else {
            weatherHandler.removeCallbacks(weatherRunnable);
            weatherHandler.post(weatherRunnable);
        }
    }

    public void onWeatherAPISuccess(RequestData requestData) {
        // lets parase the response data into ApiWeatherReportModel
        String responeData = requestData.responseData.toString();
        ApiWeatherReportModel apiWeatherReportModel = SharedMethod.parseResponseData(responeData, ApiWeatherReportModel.class);
        // Here we got the proper weather response now show it
        onWeatherAPIResponse(apiWeatherReportModel);
    }

    public void onWeatherAPIFailure(RequestData requestData) {

    }


    @Override
    public void update(Observable observable, Object data) {
        // Billing setup and purchase result notifications
        if (observable instanceof BillingServiceInitialSetupCompleteObserver) {
            startInAppPurchasing();
        } else if (observable instanceof PurchaseSuccessfulObserver) {
            onInAppPurchaseSuccessful();
        } else if (observable instanceof PurchaseFailedObserver) {
            HashMap<String, Object> response = (HashMap<String, Object>) data;
            // "7" means the item is already owned
            if (response.get(IabResult.class.getSimpleName()).equals("7")) {
                Toast.makeText(this, R.string.spray_log_inapp_already_purchased, Toast.LENGTH_LONG).show();
                onInAppPurchaseSuccessful();
            } else {
                SharedMethod.showAlert(this, getString(R.string.spray_log_purchase_failed_msg), null, 0);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, getString(R.string.flurry_analytics_application_key));
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.syncWeather:
                callWeatherAPI();
                break;
        }
    }
}
