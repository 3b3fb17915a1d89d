package com.ralsavik.precisionlabs.mixtank.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Two persistent flags, false until set: the intro has been gone through (set on sign-up and
 * sign-in) and the local database has been synced to the server. They live in their own
 * preferences file, so logout, which clears SplashScreen's, keeps them.
 */
public class SharedPreferenceManager {
    private static final String INTRO_DONE = "introDone";
    private static final String DATABASE_SYNCED_SUCCESS = "databaseSyncedSuccess";

    private final SharedPreferences preferences;

    private SharedPreferenceManager(Context context) {
        preferences = context.getSharedPreferences(SharedPreferenceManager.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    public static SharedPreferenceManager getInstance(Context context) {
        return new SharedPreferenceManager(context);
    }

    public boolean isIntroDone() {
        return preferences.getBoolean(INTRO_DONE, false);
    }

    public void saveIntroState(boolean isIntroDone) {
        preferences.edit().putBoolean(INTRO_DONE, isIntroDone).apply();
    }

    public boolean isDatabaseSyncedSuccess() {
        return preferences.getBoolean(DATABASE_SYNCED_SUCCESS, false);
    }

    public void saveDatabaseSyncedSuccess(boolean isSynced) {
        preferences.edit().putBoolean(DATABASE_SYNCED_SUCCESS, isSynced).apply();
    }
}
