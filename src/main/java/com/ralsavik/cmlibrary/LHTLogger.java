package com.ralsavik.cmlibrary;

import android.util.Log;

/**
 * Logs the library's requests and responses to logcat, under the application's name, once init
 * has enabled it.
 */
public final class LHTLogger {

    private static String applicationName = "cmlibrary";
    private static boolean enableLog;

    private LHTLogger() {
    }

    public static void init(String appName, boolean enable) {
        applicationName = appName;
        enableLog = enable;
    }

    static void debug(String message) {
        if (enableLog) {
            Log.d(applicationName, message);
        }
    }
}
