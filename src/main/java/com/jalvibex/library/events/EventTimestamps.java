package com.jalvibex.library.events;

/**
 * When the app's windows last changed in ways that can uncover what is not the app's (ms since
 * the epoch): the app came to the foreground, an activity resumed (something that covered it
 * closed, not only a dialog), an activity's window got its focus back (a dialog or a system panel
 * over it closed), the app's window was found focused again.
 */
public class EventTimestamps {
    private volatile long lastAppGoToForegroundTimestamp;
    private volatile long closeNotOnlyDialogTimestamp;
    private volatile long lastCloseDialogTimestamp;
    private volatile long lastAppWindowFocusedTimestamp;
    private volatile boolean appWindowHasFocus = true;

    public long getLastAppGoToForegroundTimestamp() {
        return lastAppGoToForegroundTimestamp;
    }

    public long getCloseNotOnlyDialogTimestamp() {
        return closeNotOnlyDialogTimestamp;
    }

    public long getLastCloseDialogTimestamp() {
        return lastCloseDialogTimestamp;
    }

    public long getLastAppWindowFocusedTimestamp() {
        return lastAppWindowFocusedTimestamp;
    }

    public void setAppWindowHasFocus(boolean hasFocus) {
        if (hasFocus && !appWindowHasFocus) {
            lastAppWindowFocusedTimestamp = System.currentTimeMillis();
        }
        appWindowHasFocus = hasFocus;
    }

    public void onAppGoToForeground() {
        lastAppGoToForegroundTimestamp = System.currentTimeMillis();
    }

    public void onActivityResumed() {
        closeNotOnlyDialogTimestamp = System.currentTimeMillis();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            lastCloseDialogTimestamp = System.currentTimeMillis();
        }
        setAppWindowHasFocus(hasFocus);
    }
}
