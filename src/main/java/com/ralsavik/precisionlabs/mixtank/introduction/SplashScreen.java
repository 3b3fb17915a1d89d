/*
 * Runs the app's startup sequence behind the splash layout. It first asks a web service whether an
 * upgrade is needed, but only when online. Every failed or negative answer falls through to
 * onLatestAppLaunch. That method either returns to a running spray timer or starts a background
 * task. The task copies the bundled databases, counts launches and prepares in-app purchase. It
 * then moves saved mixing orders and spray logs into SQLite, and orders must go first because logs
 * look up their new ids in migratedRecipeIds. The splash then waits until about four seconds have
 * passed in total. On the first run it shows the terms screen; otherwise it routes to the next
 * activity. isSetupStarted and the upgrade dialog decide whether onRestart runs the check again.
 */
package com.ralsavik.precisionlabs.mixtank.introduction;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ralsavik.android.trivialdrivesample.LHTInAppPurchase;
import com.ralsavik.cmlibrary.RequestData;
import com.ralsavik.control.navbar.NavigationBarControl;
import com.ralsavik.database_manager.DatabaseManager;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.database.SqliteDataManager;
import com.ralsavik.precisionlabs.mixtank.database.WeatherDBManager;
import com.ralsavik.precisionlabs.mixtank.login.LoginActivity;
import com.ralsavik.precisionlabs.mixtank.manager.SharedPreferenceManager;
import com.ralsavik.precisionlabs.mixtank.model.ApiCheckAppUpgradeModel;
import com.ralsavik.precisionlabs.mixtank.model.MixingGuide;
import com.ralsavik.precisionlabs.mixtank.model.MixingOrderData;
import com.ralsavik.precisionlabs.mixtank.model.MixingOrderPrecaution;
import com.ralsavik.precisionlabs.mixtank.model.PreserveObjectManager;
import com.ralsavik.precisionlabs.mixtank.model.Product;
import com.ralsavik.precisionlabs.mixtank.model.SprayLogData;
import com.ralsavik.precisionlabs.mixtank.newmodel.MixingOrderModel;
import com.ralsavik.precisionlabs.mixtank.newmodel.ProductData;
import com.ralsavik.precisionlabs.mixtank.newmodel.SprayLogModel;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.ApplicationConstants;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.MixTankApplication;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;
import com.ralsavik.precisionlabs.mixtank.slidebar.SlideMenuActivity;
import com.ralsavik.precisionlabs.mixtank.spraylog.SprayTimer;
import com.ralsavik.precisionlabs.mixtank.syncdataserver.SyncingDataOnServerActivity;
import com.ralsavik.precisionlabs.mixtank.utility.AppUtility;
import com.ralsavik.precisionlabs.mixtank.utility.LHTLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * SplashScreen acts as splash screen. It checks for an app upgrade, copies the databases to the local directory from the apk assets,
 * shows the terms and conditions screen when the application runs for the first time and then moves to the next screen.
 */

public class SplashScreen extends Activity {

    private String packageAbsolutePath;
    /**
     * The splash delay thread reads this before it sleeps.
     */
    private boolean isBackPressed;
    /**
     * Kept so showForceAppUpgrade and onRestart can tell whether the dialog is already on screen
     * and avoid opening a second one.
     */
    private AlertDialog appUpdateAlertDialog;
    // Set once the first-launch setup starts, so a return to the activity does not run it again.
    private boolean isSetupStarted;
    // The local id each migrated mixing order gets, by its old recipe id, for the spray logs that name it.
    private final SparseIntArray migratedRecipeIds = new SparseIntArray();


    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        checkForUpdate();
    }

    private void checkForUpdate() {

        // With no connection the upgrade check is skipped and startup goes straight on.
        if (AppUtility.isInternetAvailable(this)) {
            callForceAppUpgrade();
        } else {
            onLatestAppLaunch();
        }
    }

    private void callForceAppUpgrade() {
        final HashMap<String, Object> requestParam = new HashMap<>();
        // The server compares this version code, together with the device type "ANDROID", against
        // the current release.
        requestParam.put("version", AppUtility.getVersionCode());
        requestParam.put("deviceType", "android".toUpperCase());
        // The success and failure handlers are passed by name as strings. They must keep these
        // names, stay public and take a single RequestData parameter.
        SharedMethod.makeCallToAppUpgradeWebService(this, this, "onForceAppUpgradeSuccess", "onForceAppUpgradeFailure",
                requestParam, RequestData.RequestType.REQUEST_TYPE_POST, RequestData.RequestSourceType.REQUEST_DATA_FROM_URL, "/check-app-upgrade", true);
    }

    /**
     * Every check that fails falls back to onLatestAppLaunch, so a bad or empty answer never stops
     * startup: an unparsable body, a code other than 200, or missing responseData.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void onForceAppUpgradeSuccess(final RequestData requestData) {

        final String responseData = requestData.responseData.toString();

        final ApiCheckAppUpgradeModel apiCheckAppUpgradeModel = SharedMethod.parseResponseData(responseData, ApiCheckAppUpgradeModel.class);
        if (apiCheckAppUpgradeModel == null) {
            onLatestAppLaunch();
            return;
        }

        if (apiCheckAppUpgradeModel.code != 200) {
            onLatestAppLaunch();
            return;
        }

        final ApiCheckAppUpgradeModel.AppUpgradeModel appUpgradeModel = apiCheckAppUpgradeModel.responseData;
        if (appUpgradeModel == null) {
            onLatestAppLaunch();
            return;
        }

        // Both flags must be true. For example, isUpdateAvailable true with showAlert false
        // launches normally with no dialog.
        if (appUpgradeModel.isUpdateAvailable && appUpgradeModel.showAlert) {
           showForceAppUpgrade(appUpgradeModel.isForceUpdate);
        } else {
            onLatestAppLaunch();
        }

    }

    /**
     * Any network or server failure still continues startup as if no upgrade were needed.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void onForceAppUpgradeFailure(final RequestData requestData) {
        final int responseCode = requestData.responseCode;
        final String error = requestData.error;
        onLatestAppLaunch();
    }

    /**
     * A forced update gets only the store button, and the dialog cannot be cancelled, so the user
     * cannot get past it. After returning from the store, onRestart runs checkForUpdate again,
     * because the dialog has been dismissed and setup has not started.
     */
    public void showForceAppUpgrade(final boolean isForceUpdate) {
        if (appUpdateAlertDialog != null && appUpdateAlertDialog.isShowing()) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_upgrade_title));

        final String message = getString(R.string.app_upgrade_message);
        builder.setMessage(message);

        builder.setPositiveButton(getString(R.string.app_upgrade_positive_button_text), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                openPlayStore();
                dialog.dismiss();
            }

        });

       // Only an optional update gets the dismiss button, and that button continues normal
       // startup.
       if (!isForceUpdate) {
           builder.setNegativeButton(getString(R.string.app_upgrade_negative_button_text), new DialogInterface.OnClickListener() {

               @Override
               public void onClick(final DialogInterface dialog, final int which) {
                   onLatestAppLaunch();
                   dialog.dismiss();
               }

           });
        }

        // Back and outside touches cannot close the dialog, so one of the buttons decides what
        // happens next.
        builder.setCancelable(false);

        appUpdateAlertDialog = builder.create();
        appUpdateAlertDialog.show();
    }

    /**
     * Tries the market: scheme first. If no installed app handles it, it opens the store's web
     * page for the same package id.
     */
    private void openPlayStore() {

        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (final ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * FLAG_ACTIVITY_BROUGHT_TO_FRONT means an existing task was brought forward, for example by a
     * launcher tap while the app is running. In that case setup is skipped. If a spray timer is
     * active, SprayTimer is reopened with the current log. CLEAR_TOP with SINGLE_TOP reuses the
     * existing timer instead of stacking a new one. In both cases the splash finishes.
     */
    private void onLatestAppLaunch() {

        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            final MixTankApplication mixTankApplication = (MixTankApplication) getApplication();
            if (mixTankApplication.isOnSprayTimer) {

                final Intent intent = new Intent(this, SprayTimer.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(SprayLogData.class.getSimpleName(), mixTankApplication.sprayLog);
                startActivity(intent);

            }

            finish();
            return;
        }

        // Set before the task starts, so an onRestart during the copy does not begin a second
        // setup.
        isSetupStarted = true;
        new CopyDatabaseFromAPKToPhone().execute();
    }

    /**
     * Runs the blocking database and migration work off the UI thread. It returns the elapsed
     * milliseconds, which onPostExecute uses to size the remaining splash time.
     */
    private class CopyDatabaseFromAPKToPhone extends AsyncTask<Void, Void, Long> {

        @Override
        protected Long doInBackground(final Void... params) {

            Date date;
            date = new Date();
            final long millsec1 = date.getTime();

            copyDatabase();
            setCountOfAppLaunch();
            setupInAppPurchase();

            // Mixing orders must be copied before spray logs, because each log maps its recipe id
            // through the ids the order migration records.
            copySavedRecipesToDatabase();
            copySavedSprayLogsToDatabase();

            date = new Date();
            final long millsec2 = date.getTime();

            return (millsec2 - millsec1);
        }

        @Override
        protected void onPostExecute(final Long result) {
            super.onPostExecute(result);

            // Tops the splash up to four seconds. For example, work taking 1500 ms leads to a 2500
            // ms wait, and 4000 ms or more goes to the next view at once.
            if (result < 4000L) {
                setSplashScreenDelay(4000L - result);
            } else {
                showNextView();
            }
        }
    }

    /**
     * The wait runs on a plain thread so the UI thread is not blocked. showNextView is then called
     * on that thread; showTermsAndConditions itself posts its view changes to the UI thread.
     */
    private void setSplashScreenDelay(final long delay) {
        final Thread splashThread = new Thread() {
            @Override
            public void run() {
                try {

                    if(isBackPressed == true)
                    {
                        finish();
                    }

                    Thread.sleep(delay);
                    showNextView();
                } catch (final Exception ex) {
                    Log.e(SplashScreen.class.getSimpleName(), "Exception Occured: ", ex);
                }
            }
        };
        splashThread.start();
    }

    /**
     * Both copies share one try block. If the main database copy throws, the weather copy is
     * skipped. The error is logged and startup carries on.
     */
    private void copyDatabase() {
        try {

            final DatabaseManager databaseManager = DatabaseManager.getSharedInstance(this);
            databaseManager.copyDataBase(this, "MixTank_DB", "");

            final WeatherDBManager weatherDatabaseManager = WeatherDBManager.getSharedInstance(this, "weather_db");
            weatherDatabaseManager.copyDataBase(this);

        } catch (final Exception e) {
            LHTLogger.instance().error("Jordan", "SplashScreen", "copyDatabase", e.getMessage(), Arrays.toString(e.getStackTrace()), false);
        }
    }

    private void setCountOfAppLaunch() {
        // Increment the app launch count in shared preferences until it reaches 4.
        final int count = SharedMethod.getAppLaunchCountFromSharedPreferences(this);
        // The count stops at 4. For example, a stored 3 becomes 4, and a stored 4 stays 4.
        if (count < 4) {
            SharedMethod.setAppLaunchCountInSharedPreferences(this, count + 1);
        }

    }

    /**
     * Both calls fetch the shared instance for the same API key, so setup runs only when that
     * instance is not yet ready.
     */
    private void setupInAppPurchase() {
        if (!LHTInAppPurchase.getSharedInstance(getString(R.string.in_app_purchase_api_key), this).isInAppPurchaseReady()) {
            LHTInAppPurchase.getSharedInstance(getString(R.string.in_app_purchase_api_key), this).setUpInAppPurchase();
        }
    }

    /**
     * Routing works as follows. If the intro is not done, IntroActivity opens. If getUserStatus
     * is true, the main menu opens when the last database sync succeeded, and the sync screen
     * opens otherwise. Any other case goes to LoginActivity. The splash finishes so back does not
     * return to it.
     */
    private void moveToMainMenu() {
        Intent intent;
        if (!SharedPreferenceManager.getInstance(this).isIntroDone()) {
            intent = new Intent(this, IntroActivity.class);
        } else if (SharedMethod.getUserStatus(this)) {
            final boolean isLocalDBSyncedSuccess = SharedPreferenceManager.getInstance(this).isDatabaseSyncedSuccess();
            LHTLogger.instance().debug("Jordan", "SplashScreen", "moveToMainMenu", "Is LocalDB SyncSuccess", isLocalDBSyncedSuccess, true);

            final Class<?> activityClass = isLocalDBSyncedSuccess ? SlideMenuActivity.class : SyncingDataOnServerActivity.class;
            intent = new Intent(this, activityClass);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }

        startActivity(intent);
        finish();
    }

    /**
     * Back ends the whole process rather than finishing the activity, so no pending startup step
     * runs afterwards.
     */
    @Override
    public void onBackPressed() {

        System.gc();

        System.exit(0);
    }


    /**
     * getPreferences is scoped to this activity. The default of true means a fresh install, with
     * no key stored, counts as a first run and shows the terms.
     */
    private boolean appIsRunningFirstTime() {
        final SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        return sharedPreferences.getBoolean(getString(R.string.firstTime), true);
    }

    /**
     * This can be called from the splash delay thread, so the layout swap and view filling are
     * posted to the UI thread.
     */
    public void showTermsAndConditions() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setContentView(R.layout.disclaimer_layout);
                populateViewWithData();
            }
        });
    }


    /**
     * Replaces the splash content with the terms title and text, and makes the accept button
     * visible.
     */
    protected void populateViewWithData() {

        // Populating view with data model.
        NavigationBarControl navigationBarControl = (NavigationBarControl) findViewById(R.id.disclaimer_navbar);
        navigationBarControl.setHeaderText(getString(R.string.terms_and_conditions_title));
        // Populating data.
        final TextView headerTextView = (TextView) findViewById(R.id.disclaimer_text);
        headerTextView.setText(getString(R.string.terms_and_conditions_text));
        // Make visible I accept button.
        ((TextView) findViewById(R.id.disclaimer_accept_button)).setVisibility(View.VISIBLE);

    }
    
    /*-------------------------------------------------------------
    *                   ON CLICK EVENTS
    * ------------------------------------------------------------*/

    public void onLogoClick(final View view) {
    }

    /**
     * The first-run flag is cleared before routing, so later launches skip the terms screen.
     */
    public void iAcceptButtonClicked(final View view) {
        appRunningFirstTime();
        moveToMainMenu();
    }

    /**
     * A first run stops at the terms screen, and routing then waits for the accept button. Any
     * other run routes at once.
     */
    protected void showNextView() {
        if (appIsRunningFirstTime()) {
            showTermsAndConditions();
        } else {
            moveToMainMenu();
        }
    }

    /**
     * commit writes synchronously, so the flag is stored before moveToMainMenu finishes this
     * activity. The lint suppression covers choosing commit over apply.
     */
    @SuppressLint("ApplySharedPref")
    private void appRunningFirstTime() {
        final SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(getString(R.string.firstTime), false);

        editor.commit();
    }

    /**
     * onStart runs each time the activity becomes visible, including after a return from the
     * store, so a Flurry session opens each time and onStop closes it.
     */
    @Override
    protected void onStart() {
        super.onStart();

        final String packagePath = getPackageResourcePath();
        // Keeps the directory of the package resource path without its leading slash and adds a
        // file name. For example, /data/app/x/base.apk becomes
        // data/app/x/installstatus.properties.
        packageAbsolutePath = packagePath.substring(1, packagePath.lastIndexOf("/") + 1) + "installstatus.properties";

        // Logging App launch into Flurry.
        logAppLaunchIntoFlurry();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // On return to the activity the upgrade check runs again, unless the upgrade dialog is
        // still open or the setup has already started.
        if (isSetupStarted || (appUpdateAlertDialog != null && appUpdateAlertDialog.isShowing())) {
            return;
        }

        checkForUpdate();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }


    /**
     * Moves spray logs saved as preserved objects into the database.
     */
    private void copySavedSprayLogsToDatabase() {
        //----- Copy spray logs to database -----//
        final SprayLogData[] savedSprayLogs = PreserveObjectManager.getSprayLogFromPreserveObject(this);
        if (null == savedSprayLogs) {
            return;
        }

        for (final SprayLogData sprayLog : savedSprayLogs) {
            final SprayLogModel sprayLogModel = new SprayLogModel();

            sprayLogModel.sprayLogID = sprayLog.sprayLogID;
            // SparseIntArray.get with a default uses the new local id when this run migrated the
            // recipe, and otherwise keeps the old id. For example, if recipe 7 was inserted as 12,
            // a log with recipeID 7 gets 12, while a log with recipeID 3 that was not migrated
            // stays 3.
            sprayLogModel.mixingOrderID = migratedRecipeIds.get(sprayLog.recipeID, sprayLog.recipeID);
            sprayLogModel.sprayInterval = sprayLog.intervals;
            sprayLogModel.duration = sprayLog.duration;
            sprayLogModel.dateObject = sprayLog.date;
            sprayLogModel.startTimeObject = sprayLog.startTime;
            sprayLogModel.lastStartTimeObject = sprayLog.lastStartTime;
            sprayLogModel.stopTimeObject = sprayLog.stopTime;
            sprayLogModel.locationName = sprayLog.locationName;
            sprayLogModel.windDirection = sprayLog.windDirection;
            sprayLogModel.windSpeed = sprayLog.windSpeed;
            sprayLogModel.temperature = sprayLog.temperature;
            sprayLogModel.condition = sprayLog.condition;
            sprayLogModel.notes = sprayLog.notes;
            // Coordinates are parsed only when latitude is present and not "N/A". Longitude is
            // parsed under the same check; otherwise both keep the model's defaults.
            if (sprayLog.latitude != null && !sprayLog.latitude.equals("") && !sprayLog.latitude.equals("N/A")) {
                sprayLogModel.latitude = Double.parseDouble(sprayLog.latitude);
                sprayLogModel.longitude = Double.parseDouble(sprayLog.longitude);
            }

            // Copy data into database.
            SqliteDataManager.getSharedInstance(this).insertSprayLog(this, sprayLogModel);
            // Removed saved spray log.
            PreserveObjectManager.removeSprayLogFromPreserveObject(this, sprayLog.sprayLogID);
        }
    }

    /**
     * Moves mixing orders saved as preserved objects into the database.
     */
    private void copySavedRecipesToDatabase() {
        //----- Copy Recipe to database -----//
        final MixingOrderData[] savedMixingOrders = PreserveObjectManager.getMixingOrderFromPreserveObject(this);
        if (null == savedMixingOrders) {
            return;
        }

        for (final MixingOrderData mixingOrder : savedMixingOrders) {
            final MixingOrderModel mixingOrderNewModel = new MixingOrderModel();

            mixingOrderNewModel.recipeID = mixingOrder.recipeID;
            mixingOrderNewModel.serverID = mixingOrder.recipeIDOnServer;
            mixingOrderNewModel.recipeName = mixingOrder.recipeName;
            mixingOrderNewModel.precautionCount = getPrecautionCountFromPreserveWithRecipeId(mixingOrder.recipeID);
            mixingOrderNewModel.selectedProductArray = getAllProductsOfMixingOrder(mixingOrder);

            // insertMixingOrder's return value is recorded as the local id for the old recipe id,
            // which the spray log copy later reads.
            migratedRecipeIds.put(mixingOrder.recipeID, SqliteDataManager.getSharedInstance(this).insertMixingOrder(this, mixingOrderNewModel));
        }


        // Saved mixing orders are all removed in one call, and only after every insert has run.
        PreserveObjectManager.removeAllMixingOrderFromPreserveObject(this);
    }

    /**
     * Returns 0 when no precaution is saved for the recipe.
     */
    private int getPrecautionCountFromPreserveWithRecipeId(final int recipeId) {

        final MixingOrderPrecaution mixingPrecuation = PreserveObjectManager.getMixingOrderPrecationFromRecipeID(this, recipeId);
        return null == mixingPrecuation ? 0 : mixingPrecuation.precautionCount;
    }

    /**
     * Flattens the selected products of every mixing guide into one list, tagging each product
     * with its guide's category name. It returns null when the order has no guide list.
     */
    private ArrayList<ProductData> getAllProductsOfMixingOrder(final MixingOrderData mixingOrder) {

        if (null == mixingOrder || null == mixingOrder.mixingGuides) {
            return null;
        }

        final ArrayList<ProductData> products = new ArrayList<>();
        for (int index = 0, size = mixingOrder.mixingGuides.size(); index < size; index++) {
            final MixingGuide mixingGuide = mixingOrder.mixingGuides.get(index);

            prepareProductDataFromMixingGuide(products, mixingGuide.selectedProductArray, mixingGuide.categoryName);

        }
        return products;
    }

    /**
     * A guide whose product list is null adds nothing, and products are appended to the caller's
     * list in guide order.
     */
    private void prepareProductDataFromMixingGuide(final ArrayList<ProductData> products, final ArrayList<Product> selectedProducts, final String categoryName) {

        if (null == products || null == selectedProducts) {
            return;
        }

        for (int index = 0, size = selectedProducts.size(); index < size; index++) {
            final Product productAtIndex = selectedProducts.get(index);
            final ProductData product = new ProductData();
            product.productID = productAtIndex.productID;
            product.formulationOrder = productAtIndex.formulationOrder;
            product.isFavourite = productAtIndex.formulationOrder;
            product.productName = productAtIndex.productName;
            product.categoryName = categoryName;
            product.subCategory = productAtIndex.subCategory;

            products.add(product);
        }
    }


    /**
     * Starts a Flurry session and turns on verbose SDK logging. It initializes the SDK with the
     * same key and records a launch event under APP_USED_EVERYTIME, once per onStart.
     */
    private void logAppLaunchIntoFlurry() {

        // configure Flurry
        FlurryAgent.onStartSession(SplashScreen.this, getString(R.string.flurry_analytics_application_key));
        // set debug logging
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
        // Set log level and initialize Flurry SDK
        FlurryAgent.setLogLevel(Log.VERBOSE);
        FlurryAgent.init(SplashScreen.this, getString(R.string.flurry_analytics_application_key));

        final Map<String, String> appLaunch = new HashMap<>();
        appLaunch.put("APP_LAUNCH", "MixApp3.2 Launched Successfull");

        FlurryAgent.logEvent(ApplicationConstants.APP_USED_EVERYTIME, appLaunch);
    }

}
