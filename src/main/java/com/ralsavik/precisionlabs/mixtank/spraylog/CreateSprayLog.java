/*
 * Builds the screen that starts a spray log. It shows the chosen mix, the date and the GPS
 * position, plus live weather for users who bought the weather upgrade, and then hands the filled
 * SprayLogModel to SprayTimer. The model is the shared state: it lives as a parcelable extra on
 * this activity's own Intent, and each method reads it with getSprayLogDataModelObjectFromIntent,
 * changes it and writes it back with setSprayLogDataModelObjectInIntent. Location requests pass
 * GPS choice, permission and provider checks before GpsUtility starts updates, and fixes arriving
 * in getUpdatedLocation feed both the model and the lati/longi fields that gate weather requests.
 * Weather requests repeat on a Handler, and purchase progress arrives through three billing
 * observers registered in onCreate and removed in onDestroy.
 */
package com.ralsavik.precisionlabs.mixtank.spraylog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import com.ralsavik.precisionlabs.mixtank.model.ApiWeatherReportModel;
import com.ralsavik.precisionlabs.mixtank.newmodel.SprayLogModel;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.ApplicationConstants;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.MixTankApplication;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedView;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.precisionServiceResponse;
import com.ralsavik.precisionlabs.mixtank.tankmixingguide.MixingOrder;
import com.ralsavik.precisionlabs.mixtank.utility.AppUtility;
import com.ralsavik.textview.LHTTextView;
import com.ralsavik.utility.GpsUtility;
import com.ralsavik.utility.GpsUtilityLocationUpdater;
import com.ralsavik.utility.Utility;

import java.util.Date;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * A View class, responsible for creating the spray log model and show the data.
 */
public class CreateSprayLog extends Activity implements GpsUtilityLocationUpdater, Observer, View.OnClickListener {

    private ProgressDialog progressDialog;
    /**
     * Double-tap guard shared by onStartSprayingButtonClicked and showWeatherIntegrationPopup. The
     * first clears it with a delayed runnable and the second with either dialog button, so while
     * the purchase popup is open the start button returns at once.
     */
    private boolean buttonPressed;
    /**
     * Created on the first callWeatherAPI that passes its checks and reused afterwards; the
     * runnable reposts itself, so removeCallbacks on this pair is how the refresh chain stops.
     */
    private Handler weatherHandler;
    private Runnable weatherRunnable;
    /**
     * Last rounded fix from getUpdatedLocation; both start at 0.0, and callWeatherAPI treats a
     * zero in either as no location yet.
     */
    private double lati, longi;
    /**
     * Passed to the weather request and set to false after the first run of weatherRunnable, never
     * set back, so only the first request of this activity instance passes true.
     */
    private boolean showLoader = true;
    private boolean weatherUpgardeRowClicked;

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_spray_log_base);
        // Registered before any purchase can begin so billing events reach update.
        addObserver();

        // On a fresh launch this model is built from the int extras; it is stored back only at the
        // end of onCreate.
        SprayLogModel sprayLogData = getSprayLogDataModelObjectFromIntent();
        showMixNameOnRow(SqliteDataManager.getSharedInstance(this).getMixRecipeNameWithId(this, sprayLogData.mixingOrderID));
        LinearLayout sectionContainer = (LinearLayout) findViewById(R.id.create_spray_log_sections_conatiner);
        // Rows go in the order date, location, then the weather row from
        // addViewForWeatherIntegration; inAppPurchaseSuccessful relies on the weather row being
        // the last child.
        sectionContainer.addView(SharedView.getDateRowWithCurrentDate(this));
        // Both coordinates show N/A until getUpdatedLocation writes a fix into the labels.
        sectionContainer.addView(SharedView.getLocationRow(this, null, "N/A", "N/A"));

        // On a first run as reported by SharedMethod, a device without location hardware gets the
        // alert and GPS is recorded as allowed; otherwise the GPS dialog asks unless the choice is
        // already recorded. On later runs a fix is requested only when GPS was allowed and the
        // provider check passes.
        if (SharedMethod.isAppRunningFirstTime(this, CreateSprayLog.class.getSimpleName())) {
            if (!Utility.isLocationFeatureExist(this)) {
                showAlertForLocationFeatureNotExist();
                SharedMethod.setGPSAllowed(this, true, CreateSprayLog.class.getSimpleName());
            } else if (!SharedMethod.isGPSAllowed(this, CreateSprayLog.class.getSimpleName())) {
                showGpsAlert();
            } else {
                getLocationFromGPS();
            }
        } else {
            // Passing false suppresses only the no-hardware alert; a disabled provider still shows
            // its alert here.
            if (checkForGPSFunctionality() && checkForGPSProvider(false)) {
                getLocationFromGPS();
            }
        }


        addViewForWeatherIntegration();

        // Stamped and stored so later getters read this instance instead of rebuilding from the
        // extras.
        sprayLogData.dateObject = new Date();
        setSprayLogDataModelObjectInIntent(sprayLogData);
    }

    /**
     * adds observers
     */
    private void addObserver() {
        // for weather In app billing
        BillingServiceInitialSetupCompleteObserver.getSharedInstance().addObserver(this);
        PurchaseFailedObserver.getSharedInstance().addObserver(this);
        PurchaseSuccessfulObserver.getSharedInstance().addObserver(this);
    }

    private void removeObserver() {
        BillingServiceInitialSetupCompleteObserver.getSharedInstance().deleteObserver(this);
        PurchaseFailedObserver.getSharedInstance().deleteObserver(this);
        PurchaseSuccessfulObserver.getSharedInstance().deleteObserver(this);
    }

    /**
     * alerte that will open for location feature
     */
    private void showAlertForLocationFeatureNotExist() {
        SharedMethod.showAlert(this, getString(R.string.alert_msg_for_location_feature_not_available), null, 0);
    }

    public void onLocationNameRowClick(View view) {
        // A tap anywhere on the location row moves focus into the location name field.
        Utility.transferFocusToEditTextFromView(view, (EditText) findViewById(R.id.spray_log_location_name), this);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the shared billing observers so they no longer call update on this
        // finished activity.
        removeObserver();
    }

    /**
     * adds views related to weather feature
     */
    private void addViewForWeatherIntegration() {

        // add weather view
        final LinearLayout sectionContainer = (LinearLayout) findViewById(R.id.create_spray_log_sections_conatiner);

        // check if user have purchased weather upgrade or not
        if (SharedMethod.isUserPurchasedWeatherFeature(this)) {
            // Purchased users get the weather info row. Its sync button is routed through onClick
            // to callWeatherAPI, and the current checkbox state is applied once straight away so
            // the overlay and data match it before any change.
            sectionContainer.addView(SharedView.getWeatherInfoRow(this, null, null, null, null));
            LinearLayout syncWeather = (LinearLayout) sectionContainer.findViewById(R.id.syncWeather);
            CheckBox checkBox = (CheckBox) sectionContainer.findViewById(R.id.enable_disable_checkbox);
            syncWeather.setOnClickListener(this);
            setWeatherDetailOnView(checkBox.isChecked(), sectionContainer); // pass
            // checked
            // status
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setWeatherDetailOnView(isChecked, sectionContainer);
                }
            });
        } else {
            // Without the purchase, the last row is the upgrade row, and a tap on it enters
            // onWeatherUpgradeRowClicked.
            View weatherView = SharedView.getWeatherUpgradeRow(this);
            weatherView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onWeatherUpgradeRowClicked(v);
                }
            });
            sectionContainer.addView(weatherView);
        }
    }

    /**
     * sets weather data on view, if checkbox is checked.
     *
     * @param isChecked        checked status of row, pass true or false according to check box
     *                         status
     * @param sectionContainer container that holds views for weather info
     */
    private void setWeatherDetailOnView(boolean isChecked, LinearLayout sectionContainer) {

        View hoverView = sectionContainer.findViewById(R.id.hover_view);
        // Checking hides the overlay and fetches weather. Unchecking shows it again, stops the
        // periodic refresh and clears both the model and the labels.
        if (isChecked) {
            hoverView.setVisibility(View.GONE);
            callWeatherAPI();
        } else {
            hoverView.setVisibility(View.VISIBLE);
            // The handler exists only after a weather request got past its checks, hence the null
            // check.
            if (weatherHandler != null) {
                weatherHandler.removeCallbacks(weatherRunnable);
            }
            resetWeatherData(sectionContainer);
        }

    }

    /**
     * removes data from weather info rows.
     *
     * @param sectionContainer container that holds views for weather info
     */
    private void resetWeatherData(LinearLayout sectionContainer) {
        // remove model data
        SprayLogModel sprayLog = getSprayLogDataModelObjectFromIntent();
        // Nulls the four weather fields and writes the model back so SprayTimer receives no stale
        // weather.
        sprayLog.temperature = null;
        sprayLog.windSpeed = null;
        sprayLog.condition = null;
        sprayLog.windDirection = null;

        setSprayLogDataModelObjectInIntent(sprayLog);

        // remove views data
        LHTTextView windSpeed = (LHTTextView) sectionContainer.findViewById(R.id.spray_log_weather_info_wind_speed);
        LHTTextView temperature = (LHTTextView) sectionContainer.findViewById(R.id.spray_log_weather_info_temp);
        LHTTextView weatherConditions = (LHTTextView) sectionContainer.findViewById(R.id.spray_log_weather_info_conditions);
        windSpeed.setText(getString(R.string.na));
        temperature.setText(getString(R.string.na));
        weatherConditions.setText(getString(R.string.na));


    }

    /**
     * check for GPS functionality
     *
     * @return false if never allowed for GPS
     */
    private boolean checkForGPSFunctionality() {
        // Returns the stored GPS choice made in showGpsAlert or onCreate, keyed by this class's
        // simple name.
        if (SharedMethod.isGPSAllowed(this, CreateSprayLog.class.getSimpleName())) {
            return true;
        }

        return false;
    }

    /**
     * check for gps provider
     *
     * @return flase if provider not enabled
     */
    private boolean checkForGPSProvider(boolean showAlert) {

        // Hardware is checked first, so on a device without it the provider is never consulted; a
        // disabled provider shows its alert whatever showAlert says.
        GpsUtility gpsUtility = new GpsUtility(this);


        if (!Utility.isLocationFeatureExist(this)) {
            if (showAlert) {
                showAlertForLocationFeatureNotExist();
            }
            return false;
        } else if (!gpsUtility.isProviderEnabled()) {
            showProviderEnabledAlert();
            return false;
        }

        return true;
    }

    /**
     * show provider not available alert
     */
    private void showProviderEnabledAlert() {

        // Non-cancelable notice; its only button dismisses it and nothing is retried.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        // Setting Dialog Title
        alertDialog.setTitle(getString(R.string.spray_log_location_alert_title));
        // Setting Dialog Message
        alertDialog.setMessage(getString(R.string.spray_log_location_alert_msg));
        // Setting Icon to Dialog
        alertDialog.setIcon(R.drawable.popup_title_icon);
        // Setting Dialog not cancelable
        alertDialog.setCancelable(false);
        // Setting OK Button
        alertDialog.setButton(getString(R.string.ok_alert_text), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    private void showMixNameOnRow(String recipeName) {
        TextView mixNameTextView = (TextView) findViewById(R.id.spray_log_mix_name_row_mix_name);
        mixNameTextView.setTypeface(SharedMethod.getHelveticaLightTypeFace(this));
        mixNameTextView.setText(recipeName);
    }

    /**
     * Shows gps alert
     */
    private void showGpsAlert() {
        // Non-cancelable, so the user must press one of the two buttons, and each one records the
        // GPS choice under this class's key.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        // Setting Dialog Title
        alertDialog.setTitle(getString(R.string.spray_log_gps_alert_title));
        // Setting Dialog Message
        alertDialog.setMessage(getString(R.string.spray_log_gps_alert_msg));
        // Setting Icon to Dialog
        alertDialog.setIcon(R.drawable.popup_title_icon);

        // Setting Dialog not cancelable
        alertDialog.setCancelable(false);
        // Setting OK Button
        alertDialog.setButton(getString(R.string.ok_alert_text), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // On OK the provider is checked with alerts and a fix requested; the choice is
                // saved as allowed even when the provider check fails.
                if (checkForGPSProvider(true)) {
                    getLocationFromGPS();
                } else {
                    weatherUpgardeRowClicked = false;
                }
                dialog.dismiss();
                SharedMethod.setGPSAllowed(CreateSprayLog.this, true,
                        CreateSprayLog.class.getSimpleName());
            }
        });

        // setting No Button
        alertDialog.setButton2(getString(R.string.spray_log_gps_alert_dont_allow), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                weatherUpgardeRowClicked = false;
                dialog.dismiss();
                SharedMethod.setGPSAllowed(CreateSprayLog.this, false, CreateSprayLog.class.getSimpleName());
            }
        });

        // Showing Alert Message
        alertDialog.show();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the recipe name from the database on every resume, so the row reflects the
        // stored name after returning from MixingOrder.
        showMixNameOnRow(SqliteDataManager.getSharedInstance(this).getMixRecipeNameWithId(this,
                getSprayLogDataModelObjectFromIntent().mixingOrderID));
    }

    /**
     * get events for gps location update
     */
    @SuppressLint("NewApi")
    private void getLocationFromGPS() {
        // Updates start when the SDK is below 23, where runtime permissions do not apply, or when
        // fine or coarse location is already granted. Otherwise the user sees either the rationale
        // dialog or the system request for fine location under request code 128.
        if (Build.VERSION.SDK_INT < 23
                || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // Fixes come back through getUpdatedLocation, the GpsUtilityLocationUpdater callback
            // this class implements.
            GpsUtility gpsUtility = new GpsUtility(this);
            gpsUtility.setRequestForLocationUpdates();

        } else {


            // The rationale dialog only offers the settings page; no permission request is made
            // from that path.
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Show an expanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                showRequestAlert();
            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        128);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The location is requested once the user grants the permission asked for above.
        if (requestCode == 128 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getLocationFromGPS();
        }
    }

    public void onMixNameRowClicked(View view) {
        // Opens the order screen with the same ID extras that getSprayLogDataModelObjectFromIntent
        // reads on a fresh launch.
        Intent intent = new Intent(this, MixingOrder.class);
        SprayLogModel sprayLogDataModel = getSprayLogDataModelObjectFromIntent();
        intent.putExtra("mixingOrderID", sprayLogDataModel.mixingOrderID);
        intent.putExtra("mixingOrderServerIdForIntent", sprayLogDataModel.mixingOrderServerID);
        startActivity(intent);
    }

    /**
     * saves data in intent to be send for other activity
     */
    private void setSprayLogDataModelObjectInIntent(SprayLogModel modelObj) {

        // The activity's own Intent is the single store that every getter and setter in this class
        // uses.
        getIntent().putExtra(SprayLogModel.class.getSimpleName(), modelObj);
    }

    /**
     * @return model for all data about spray log for intent
     */
    private SprayLogModel getSprayLogDataModelObjectFromIntent() {

        SprayLogModel sprayLogModel = getIntent()
                .getParcelableExtra(SprayLogModel.class.getSimpleName());

        // With no stored model a new one is built from the launch extras, each missing ID
        // defaulting to 0. It is not stored here, so until a setter runs, each call returns a
        // separate object.
        if (sprayLogModel == null) {
            sprayLogModel = new SprayLogModel();

            sprayLogModel.mixingOrderID = getIntent().getIntExtra("mixingOrderID", 0);
            sprayLogModel.mixingOrderServerID = getIntent().getIntExtra("mixingOrderServerIdForIntent", 0);

            sprayLogModel.mixSheetID = getIntent().getIntExtra("mixSheetID", 0);
            sprayLogModel.mixSheetServerID = getIntent().getIntExtra("mixSheetServerIdForIntent", 0);
        }

        return sprayLogModel;
    }

    public void showRequestAlert() {
        new AlertDialog.Builder(this)
                .setTitle("Permissions Required")
                .setMessage(getString(R.string.permission_alert_message))
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Opens this app's details page in system settings so the location
                        // permission can be granted by hand.
                        Intent intent = new Intent(
                                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", CreateSprayLog.this.getPackageName(),
                                        null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Code to handle on cancel.
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the same key the Intent uses so a recreated activity can put it back.
        outState.putParcelable(SprayLogModel.class.getSimpleName(), getSprayLogDataModelObjectFromIntent());
        super.onSaveInstanceState(outState);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState == null) {
            return;
        }

        // Runs after onCreate, so the saved model replaces the one onCreate just stored, including
        // its date.
        SprayLogModel sprayLog = savedInstanceState.getParcelable(SprayLogModel.class.getSimpleName());
        getIntent().putExtra(SprayLogModel.class.getSimpleName(), sprayLog);
    }

    /*
		 * Call when user clicks on weather upgrade row
		 */
    public void onWeatherUpgradeRowClicked(View view) {

        // If GPS was never allowed, this tap only shows the GPS dialog.
        if (checkForGPSFunctionality()) {
            // the popup is shown only while the location row holds no numeric lat long
            if (viewHasLatLogValues()) {
                showWeatherIntegrationPopup();
            } else {
                // When either label already holds a number, the tap refreshes the fix instead of
                // opening the popup, provided the provider check passes.
                if (checkForGPSProvider(true)) {
                    weatherUpgardeRowClicked = true;
                    getLocationFromGPS();
                }
            }
        } else {
            weatherUpgardeRowClicked = true;
            showGpsAlert();
        }
    }

    /**
     * checks if view has valid lat long values or not
     *
     * @return false if is number
     */
    private boolean viewHasLatLogValues() {

        TextView latitudeText = (TextView) findViewById(R.id.spray_log_location_latitude);
        TextView longitudeText = (TextView) findViewById(R.id.spray_log_location_longitude);

        String latitude = latitudeText.getText().toString();
        String longitude = longitudeText.getText().toString();

        // True only when neither label is a number; with both showing N/A it returns true, and
        // with latitude 12.5 and longitude N/A it returns false.
        return !AppUtility.isNumber(latitude) && !AppUtility.isNumber(longitude);
    }

    /**
     * show popup note for weather service.
     */
    private void showWeatherIntegrationPopup() {

        // return if button is already pressed
        if (buttonPressed) {
            return;
        }

        // Stays set until one of the popup's buttons clears it, so repeated taps cannot stack
        // dialogs.
        buttonPressed = true;

        try {


            final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
            dialog.setContentView(R.layout.weather_upgrade_alert_view);
            dialog.setCancelable(false);

            Button button = (Button) dialog.findViewById(R.id.weather_upgrade_alert_view_close_button);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    buttonPressed = false;
                    dialog.dismiss();
                }
            });

            button = (Button) dialog.findViewById(R.id.weather_upgrade_alert_view_bottom);
            button.setTypeface(SharedMethod.getHelveticaCondensedTypeFace(this));
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only this button leads on to a purchase; the close button just clears the
                    // guard.
                    buttonPressed = false;
                    dialog.dismiss();
                    startInAppPurchasing();
                }
            });

            dialog.show();

            // log screen view
            SharedMethod.logWeatherIntoFlurry(ApplicationConstants.SCREEN_TYPE, ApplicationConstants.CREATE_SPRAY_LOG);

        } catch (Exception e) {
        }

    }

    /**
     * start in app purchasing
     */
    protected void startInAppPurchasing() {


        // When billing is not ready, only setup runs here; update calls this method again when the
        // setup-complete observer fires, and that second call makes the purchase.
        if (!LHTInAppPurchase.getSharedInstance(getString(R.string.in_app_purchase_api_key), this).isInAppPurchaseReady()) {

            LHTInAppPurchase.getSharedInstance(getString(R.string.in_app_purchase_api_key), this).setUpInAppPurchase();
        } else {

            LHTInAppPurchase.getSharedInstance(getString(R.string.in_app_purchase_api_key), this).purchase(this, ApplicationConstants.PRODUCT_ID_WEATHER_UPGRADE);
        }
    }

    /**
     * called after inapp purchase is successful
     */
    private void inAppPurchaseSuccessful() {

        // Save the info that user has purchased the product
        SharedMethod.setUserInAppPurchased(this, true);

        // remove previous view and add new
        LinearLayout sectionContainer = (LinearLayout) findViewById(R.id.create_spray_log_sections_conatiner);
        // The removed child is the upgrade row added last in onCreate, and the weather info row
        // takes its place.
        sectionContainer.removeViewAt(sectionContainer.getChildCount() - 1);
        sectionContainer.addView(SharedView.getWeatherInfoRow(this, null, null, null, null));

    }

    /**
     * call back method from service class after getting access token
     *
     * @param requestData request data
     */
    public void onWeatherAPIAccessTokenResponse(RequestData requestData) {

        if (requestData.responseData == null) {
            return;

        }
    }

    /*
     * Call back method from service class getting weather response from service
     */
    public void onWeatherAPIResponse(ApiWeatherReportModel apiWeatherReportModel) {

        SprayLogModel sprayLog = getSprayLogDataModelObjectFromIntent();
        // Builds display text from the API values: temperature 72 gives 72, a space and the
        // Fahrenheit string, and wind speed 10 gives 10 kmph.
        sprayLog.temperature = apiWeatherReportModel.temperature + " " + getString(R.string.fahrenheit);
        sprayLog.windSpeed = apiWeatherReportModel.windSpeed + " kmph";
        // String concatenation turns a null icon code into the text null, so that case leaves the
        // previous condition unchanged; the wind direction lookup runs in every case.
        String iconCode = apiWeatherReportModel.iconCode + "";
        if (!iconCode.equals("null")) {
            sprayLog.condition = getWeatherConditionForCode(iconCode);
        }
        String windDirection = apiWeatherReportModel.windDirection + "";
        sprayLog.windDirection = getWindDirectionForValue(windDirection);
        // The model is stored before the labels are updated, so the saved data and the screen hold
        // the same values.
        setSprayLogDataModelObjectInIntent(sprayLog);
        updateWeatherInfoToView(sprayLog);
    }

    private void toggleLoader(boolean show) {

        if (show) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(R.string.loading_data_message));
                progressDialog.setCancelable(false);
                progressDialog.show();
            } else if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    private String getWeatherConditionForCode(String iconCode) {

        // The icon code is mapped to condition text through the local database.
        return SqliteDataManager.getSharedInstance(this).getWeatherConditionForCode(this, iconCode);
    }

    private String getWindDirectionForValue(String windDirection) {
        return SqliteDataManager.getSharedInstance(this).getWindDirectionStringForDirectionValue(this, windDirection);
    }


    /**
     * returns hash map for web service call
     *
     * @param accessToken access token for the weather service
     * @return request parameters for the weather service
     */
    @SuppressWarnings("unused")
    private HashMap<String, Object> getHashMapForWebServiceCall(String accessToken) {

        HashMap<String, Object> data = new HashMap<String, Object>();

        SprayLogModel sprayLogData = getSprayLogDataModelObjectFromIntent();

        double lat = Utility.roundToOneDecimalPlace(sprayLogData.latitude);
        double longitudeValue = Utility.roundToOneDecimalPlace(sprayLogData.longitude);

        data.put(precisionServiceResponse.WEATHER_API.location.getTag(), lat + "," + longitudeValue);
        data.put(precisionServiceResponse.WEATHER_API.locationtype.getTag(), precisionServiceResponse.WEATHER_API.latitudelongitude.getTag());
        data.put(precisionServiceResponse.WEATHER_API.units.getTag(), precisionServiceResponse.WEATHER_API.english.getTag());
        data.put(precisionServiceResponse.WEATHER_API.cultureinfo.getTag(), precisionServiceResponse.WEATHER_API.en_en.getTag());
        data.put(precisionServiceResponse.WEATHER_API.verbose.getTag(), precisionServiceResponse.WEATHER_API.true_key.getTag());
        data.put(precisionServiceResponse.WEATHER_API.access_token.getTag(), accessToken);

        return data;
    }

    /**
     * updates weather data on view
     *
     * @param data spray log model containing information about weather and image
     */
    private void updateWeatherInfoToView(SprayLogModel data) {

        View view = findViewById(R.id.spray_log_weather_view);
        // Pushes the four weather strings into the weather row's labels.
        SharedView.showDataOnView(view, data.windSpeed, data.windDirection, data.temperature, data.condition);
    }

    /**
     * gps button clicked
     *
     * @param view clicked view
     */
    public void gpsButtonClicked(View view) {

        // With no internet the tap returns without feedback; otherwise it requests a fix, going
        // through the GPS dialog first if GPS was never allowed.
        if (!AppUtility.isInternetAvailable(this)) {
            return;
        }
        weatherUpgardeRowClicked = false;
        if (!checkForGPSFunctionality()) {
            showGpsAlert();
        } else {
            if (checkForGPSProvider(true)) {
                getLocationFromGPS();
            }
        }
    }


    /**
     * Event called on start spraying button is clicked
     *
     * @param view clicked view
     */
    public void onStartSprayingButtonClicked(View view) {

        // return if button is already pressed
        if (buttonPressed) {
            return;
        }

        buttonPressed = true;

        // The guard is cleared after DOUBLE_TAPPING_DURATION whether or not validation passes, so
        // a rejected tap still blocks a second one for that time.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                buttonPressed = false;
            }
        }, SharedMethod.DOUBLE_TAPPING_DURATION);

        EditText locationName = (EditText) findViewById(R.id.spray_log_location_name);
        // check for location name is valid
        if (locationName.getText().toString().trim().equals("")) {

            SharedMethod.showAlert(CreateSprayLog.this, getString(R.string.spray_log_name_error_popup_content),
                    getString(R.string.appName), R.drawable.popup_alert_icon);
            return;
        }

        saveLocationNameInSprayLogModel(locationName);
        Intent intent = new Intent(this, SprayTimer.class);
        // SprayTimer receives the whole model, including location, weather and the date set in
        // onCreate.
        intent.putExtra(SprayLogModel.class.getSimpleName(), getSprayLogDataModelObjectFromIntent());
        MixTankApplication mixTankApplication = (MixTankApplication) getApplication();
        // The application-wide timer flag and variables are set before the timer screen starts.
        mixTankApplication.isTimerRunning = true;
        mixTankApplication.resetVariables();
        startActivity(intent);
    }

    /**
     * save location name in model
     *
     * @param locationName field holding the location name
     */
    private void saveLocationNameInSprayLogModel(EditText locationName) {
        SprayLogModel sprayLogData = getSprayLogDataModelObjectFromIntent();
        sprayLogData.locationName = locationName.getText().toString();
        setSprayLogDataModelObjectInIntent(sprayLogData);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void getUpdatedLocation(double latitude, double longitutde) {

        // Keeps at most six fraction digits, for example 12.3456784 becomes 12.345678; the same
        // rounded values go to lati/longi, the labels and the model.
        double lat = AppUtility.roundDecimals(latitude, "#.######");
        double longit = AppUtility.roundDecimals(longitutde, "#.######");

        lati = lat;
        longi = longit;

        TextView textView = (TextView) findViewById(R.id.spray_log_location_latitude);
        textView.setText(lat + "");

        textView = (TextView) findViewById(R.id.spray_log_location_longitude);
        textView.setText(longit + "");

        SprayLogModel sprayLogData = getSprayLogDataModelObjectFromIntent();
        sprayLogData.latitude = lat;
        sprayLogData.longitude = longit;
        setSprayLogDataModelObjectInIntent(sprayLogData);
    }

    private void callWeatherAPI() {

        if (!AppUtility.isInternetAvailable(this)) {
            Toast.makeText(this, R.string.no_internet_connection,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // An exact zero in either coordinate is read as no fix, so a fix of 12.5, 0.0 is refused
        // with a toast.
        if (lati == 0.0 || longi == 0.0) {
            Toast.makeText(this, R.string.location_not_found_try_again_message,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The first call builds the self-reposting runnable and runs it at once. Later calls drop
        // any pending run and post it again, so only one chain runs and a fresh request happens
        // immediately.
        if (weatherHandler == null) {
            weatherHandler = new Handler();
            weatherRunnable = new Runnable() {
                @Override
                public void run() {
                    // The two strings name this class's public onWeatherAPISuccess and
                    // onWeatherAPIFailure methods, so keep them matching if those are renamed; the
                    // location is sent as latitude,longitude.
                    SharedMethod.callToWeatherAPIForAccessToken(CreateSprayLog.this, showLoader, "onWeatherAPISuccess", "onWeatherAPIFailure", lati
                            + "," + longi);
                    showLoader = false;
                    // refresh the weather every five minutes
                    weatherHandler.postDelayed(this, 5 * 60 * 1000);
                }
            };
            weatherHandler.post(weatherRunnable);
        } else {
            weatherHandler.removeCallbacks(weatherRunnable);
            weatherHandler.post(weatherRunnable);
        }

    }

    public void onWeatherAPISuccess(RequestData requestData) {
        // Parses the raw response text into the report model, which onWeatherAPIResponse stores
        // and displays.
        String responseData = requestData.responseData.toString();
        ApiWeatherReportModel responseObject = SharedMethod.parseResponseData(responseData,
                ApiWeatherReportModel.class);
        onWeatherAPIResponse(responseObject);
    }

    public void onWeatherAPIFailure(RequestData requestData) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the refresh chain while the activity is not in front; the checkbox or the sync
        // button starts it again through callWeatherAPI.
        if (weatherHandler != null) {
            weatherHandler.removeCallbacks(weatherRunnable);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // flurry analytics
        FlurryAgent.onStartSession(this, getString(R.string.flurry_analytics_application_key));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the analytics session opened in onStart.
        FlurryAgent.onEndSession(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Billing results go to the purchase helper first; only results it does not claim reach
        // the default handling.
        if (!LHTInAppPurchase.getSharedInstance(getString(R.string.in_app_purchase_api_key), this).getObject().handleActivityResult(requestCode, resultCode, data)) {

            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d("TAG", "onActivityResult handled by mhelper..");
        }

    }

    @Override
    public void update(Observable observable, Object data) {
        // Dispatches by event source: setup done retries the purchase, success swaps in the
        // weather row, and failure either counts as purchased or shows an alert.
        if (observable instanceof BillingServiceInitialSetupCompleteObserver) {
            startInAppPurchasing();
        } else if (observable instanceof PurchaseSuccessfulObserver) {

            inAppPurchaseSuccessful();
        } else if (observable instanceof PurchaseFailedObserver) {

            HashMap<String, Object> response = (HashMap<String, Object>) data;

            // A failure whose IabResult entry is the text 7 shows a toast and then takes the
            // success path, saving the purchase flag and swapping in the weather row.
            if (response.get(IabResult.class.getSimpleName()).equals("7")) {
                Toast.makeText(this, R.string.spray_log_inapp_already_purchased, Toast.LENGTH_LONG).show();
                inAppPurchaseSuccessful();


            } else {
                SharedMethod.showAlert(this, getString(R.string.spray_log_purchase_failed_msg), null, 0);
            }
        }

    }

    @Override
    public void onBackPressed() {

        // Back ends this screen through finish.
        finish();
    }

    @Override
    public void onClick(View view) {
        // Only the sync row uses this listener, and a tap on it forces a weather request now.
        if (view.getId() == R.id.syncWeather) {
            callWeatherAPI();
        }
    }
}
