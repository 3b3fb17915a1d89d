/*
 * Gives the app one shared WeatherDBManager built on DatabaseManager, adding only a one-argument
 * copy of the database it was created with.
 */
package com.ralsavik.precisionlabs.mixtank.database;

import android.content.Context;

import java.io.IOException;

/**
 * The weather_db lookups (wind directions and weather conditions), read through getData.
 */
public class WeatherDBManager extends DatabaseManager {

    private static WeatherDBManager sharedInstance;

    private WeatherDBManager(String databaseName) {
        super(databaseName);
    }

    /**
     * Only the first call's database name is used; later calls return that instance and just swap
     * in the application context.
     */
    public static synchronized WeatherDBManager getSharedInstance(Context context, String databaseName) {
        if (sharedInstance == null) {
            sharedInstance = new WeatherDBManager(databaseName);
        }
        sharedInstance.context = context.getApplicationContext();
        return sharedInstance;
    }

    public void copyDataBase(Context context) throws IOException {
        copyDataBase(context, databaseName, "");
    }
}
