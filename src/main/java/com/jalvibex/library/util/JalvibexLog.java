package com.jalvibex.library.util;

import android.util.Log;

import com.jalvibex.library.serverapi.data.event.Scope;

/**
 * The library's logger. Every message goes to the Android log under the tag "Jalvibex." + tag.
 * The scope says which part of the recording a message concerns.
 */
public final class JalvibexLog {
    private static final String PREFIX = "Jalvibex.";

    private JalvibexLog() {
    }

    public static void debug(String tag, String message) {
        Log.d(PREFIX + tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(PREFIX + tag, message);
    }

    public static void warning(String tag, String message) {
        Log.w(PREFIX + tag, message);
    }

    public static void warning(String tag, String message, Scope scope) {
        warning(tag, message);
    }

    public static void error(String tag, String message, Scope scope) {
        Log.e(PREFIX + tag, message);
    }

    /**
     * throwable may be null.
     */
    public static void error(String tag, String message, Throwable throwable) {
        Log.e(PREFIX + tag, message, throwable);
    }

    public static void error(String tag, String message, Throwable throwable, Scope scope) {
        error(tag, message, throwable);
    }
}
