/*
 * Application subclass that runs one-time setup when the process starts and holds state shared
 * across screens. That state is the spray log being timed, its intervals and timer durations, the
 * timer flags, and a current Activity. Startup sets the user service base URL, starts both loggers
 * with FLAVOUR_NAME, creates the API manager singleton, and initializes the micro-service SDK and
 * Flurry. Unit data is read from parallel string-array resources into three maps, each built on
 * the first call to its getter and reused afterwards.
 */
package com.ralsavik.precisionlabs.mixtank.sharedclasses;

import android.app.Activity;
import android.support.multidex.MultiDexApplication;

import com.flurry.android.FlurryAgent;
import com.ralsavik.android.lhtUserService.AndroidMicroServiceSDK;
import com.ralsavik.android.lhtUserService.manager.APIManager;
import com.ralsavik.cmlibrary.LHTLogger;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.newmodel.SprayLogModel;
import com.ralsavik.precisionlabs.mixtank.spraylog.SprayTimerIntervalData;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

public class MixTankApplication extends MultiDexApplication {

    public static final int NOTIFICATION_ID = 1;
    /**
     * Computed as int, 3,600,000, before widening to long; the same value as
     * ApplicationConstants.MILLISECONDS_IN_AN_HOUR.
     */
    public static final long NOTIFICATION_INTERVAL = 1000 * 60
            * 60; // 1 hour
    public long notificationTimer;
    public long timerDuration;
    /**
     * Static, so one count is shared by the whole process; it starts at 0.
     */
    public static int numberOfNotification = 0;

    public SprayLogModel sprayLog;
    public ArrayList<SprayTimerIntervalData> intervals;
    public boolean isActivityDestroyed;

    public boolean isOnSprayTimer;
    public boolean isTimerRunning;
    public int tabIndex = 0;
    public Activity activity;
    private HashMap<String, String> conversionUnits;
    private HashMap<String, String> convertedToUnits;
    private HashMap<String, String> unitShortFroms;

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before the SDK and manager setup below, which run after it.
        APIManager.setUserServiceBaseUrl("https://userservice.example:3000/");

        LHTLogger.init(ApplicationConstants.FLAVOUR_NAME, false);
        com.ralsavik.precisionlabs.mixtank.utility.LHTLogger.init(ApplicationConstants.FLAVOUR_NAME, false);
        com.ralsavik.precisionlabs.mixtank.manager.APIManager.getInstance();
        AndroidMicroServiceSDK.init(this);

        FlurryAgent.setLogEnabled(true);
        FlurryAgent.init(this, getString(R.string.flurry_analytics_application_key));

        appInstalledForFirstTimeForFlurry();

    }

    @Override
    public void onTerminate() {

        // Finishes the stored activity and drops the reference so it is not held past shutdown.
        if (activity != null) {
            activity.finish();
            activity = null;
        }
        super.onTerminate();
    }

    private void appInstalledForFirstTimeForFlurry() {
    }

    /**
     * Returns the larger of the two timers, e.g. 300 and 500 give 500; when they are equal, either
     * value is the same.
     */
    public long getGreatestTimerDuration() {
        if (timerDuration > notificationTimer)
            return timerDuration;
        else
            return notificationTimer;
    }

    /**
     * Clears only the spray log data and timers; the flags isOnSprayTimer, isTimerRunning and
     * tabIndex keep their values.
     */
    public void resetVariables() {
        sprayLog = null;
        timerDuration = 0;
        intervals = null;
        notificationTimer = 0;
    }

    private void createAndSetHashMapOfUnitShortForms() {

        if (unitShortFroms == null) {
            unitShortFroms = new HashMap<>();
        }
        // Parallel arrays: entry i of the first array maps to entry i of the second. The loop runs
        // over the first array's length, so the second must be at least as long, and a repeated
        // key keeps its last value.
        String[] unitsForShortForms = getResources().getStringArray(R.array.unitsForShortForms);
        String[] unitShortForms = getResources().getStringArray(R.array.unitShortForms);

        for (int i = 0; i < unitsForShortForms.length; i++) {
            unitShortFroms.put(unitsForShortForms[i], unitShortForms[i]);
        }

    }

    public int getUnitConstantForKey(String key) {
        if (conversionUnits == null) {
            createAndSetHashMapOfUnitConstants();
        }
        // A key with no entry gives null, and Integer.parseInt(null) throws NumberFormatException.
        return Integer.parseInt(conversionUnits.get(key));
    }

    public String getConvertedToUnitForKey(String key) {
        if (convertedToUnits == null) {
            createAndSetHashMapOfConvertToUnits();
        }
        // Returns null for a key with no entry.
        return convertedToUnits.get(key);
    }


    private void createAndSetHashMapOfUnitConstants() {
        if (conversionUnits == null) {
            conversionUnits = new HashMap<>();
        }
        String[] unitsConstants = getResources().getStringArray(R.array.conversion_units);
        // Uses the same conversion_units keys as createAndSetHashMapOfConvertToUnits, so both maps
        // share one key set.
        String[] unitsVales = getResources().getStringArray(R.array.conversion_constants);

        for (int i = 0; i < unitsConstants.length; i++) {
            conversionUnits.put(unitsConstants[i], unitsVales[i]);
        }
    }

    private void createAndSetHashMapOfConvertToUnits() {
        if (convertedToUnits == null) {
            convertedToUnits = new HashMap<>();
        }
        String[] unitsConstants = getResources().getStringArray(R.array.conversion_units);
        String[] unitsVales = getResources().getStringArray(R.array.converted_to_units);

        for (int i = 0; i < unitsConstants.length; i++) {
            convertedToUnits.put(unitsConstants[i], unitsVales[i]);
        }
    }

    /**
     * key must not be null, since equals is called on it below.
     */
    public String getUnitForKey(String key) {

        if (unitShortFroms == null) {
            createAndSetHashMapOfUnitShortForms();
        }

        // URL-encoded forms of "m²" and "1,000 ft²"
        if (key.equals("m%C2%B2") || key.equals("1%2C000+ft%C2%B2")) {
            // Only these two keys are decoded; any other key is looked up exactly as given.
            key = URLDecoder.decode(key);
        }

        // Returns null when the key has no short form.
        return unitShortFroms.get(key);
    }

}
