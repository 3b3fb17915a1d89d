/*
 * Pairs each level with the letter that logcat prints for it and its android.util.Log priority,
 * and turns such a letter back into a level.
 */
package com.jalvibex.library.events;

import android.util.Log;

/**
 * Log levels with their logcat letters and android.util.Log priorities.
 */
public enum JalvibexLogLevel {
    Verbose('V', Log.VERBOSE),
    Debug('D', Log.DEBUG),
    Info('I', Log.INFO),
    Warning('W', Log.WARN),
    Error('E', Log.ERROR),
    /**
     * Assert is printed as F in logcat, not A, so both 'F' and 'f' map to Assert.
     */
    Assert('F', Log.ASSERT);

    private final char logcatSymbol;
    private final int intValue;

    JalvibexLogLevel(char logcatSymbol, int intValue) {
        this.logcatSymbol = logcatSymbol;
        this.intValue = intValue;
    }

    public char getLogcatSymbol() {
        return logcatSymbol;
    }

    public int getIntValue() {
        return intValue;
    }

    /**
     * Either case matches. A missing or unknown letter gives Verbose.
     */
    public static JalvibexLogLevel fromLogcatSymbol(Character symbol) {
        for (JalvibexLogLevel level : values()) {
            // The null check sits inside the loop, so a null symbol matches no level and falls
            // through to Verbose.
            if (symbol != null && Character.toUpperCase(symbol) == level.logcatSymbol) {
                return level;
            }
        }
        // Reached for any letter not listed here; 'x' or 'A' gives Verbose.
        return Verbose;
    }
}
