/*
 * String helpers: the platform line separator, a check for null or empty text, and upper-casing by
 * the locale.
 */
package com.jalvibex.library.util;

import android.content.Context;

public final class StringUtils {
    private StringUtils() {
    }

    public static String getLineSeparator() {
        return System.getProperty("line.separator");
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * Upper-cases by the rules of the context's locale.
     */
    @SuppressWarnings("deprecation")
    public static String toUpperCase(Context context, String text) {
        // text must not be null. With a Turkish locale, for example, "i" becomes a dotted capital
        // İ.
        return text.toUpperCase(context.getResources().getConfiguration().locale);
    }
}
