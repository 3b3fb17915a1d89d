/*
 * Queries the activity window's state and focus afresh on every call, then writes the focus flag
 * into the core's shared timestamps before reading the last-focused time from them. The immediate
 * flag decides whether a just-regained focus still counts. Never retryable.
 */
package com.jalvibex.library.capture;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.TriggerContext;
import com.jalvibex.library.events.EventHistory;
import com.jalvibex.library.util.gui.ScreenHelper;
import com.jalvibex.library.util.gui.ViewUtils;

class WindowFocusCondition implements Condition {
    @Override
    public boolean shouldTrigger(EventHistory eventHistory, TriggerContext triggerContext, boolean immediate, boolean shouldRecord) {
        JalvibexCore core = JalvibexCore.getInstance();
        // Both the state and the focus checks use the same activity context taken from the core.
        int currentWindowState =  core.getScreenHelper().getWindowState(core.getActivityContext());
        boolean windowHasFocus = ViewUtils.hasAppWindowFocus(core.getActivityContext());
        // The flag is stored before the last-focused time is read on the next line, so that read
        // reflects whatever this set updates.
        JalvibexCore.getInstance().eventTimestamps.setAppWindowHasFocus(windowHasFocus);
        long timeSinceLastFocused = System.currentTimeMillis() - JalvibexCore.getInstance().eventTimestamps.getLastAppWindowFocusedTimestamp();
        // Requires a shown window; then fires if focus is lost, or, for non-immediate checks, if
        // focus was regained under 150 ms ago.
        return currentWindowState == ScreenHelper.WINDOW_SHOWN && (!windowHasFocus || (!immediate && timeSinceLastFocused < 150));
    }

    @Override
    public boolean isRetryable() {
        return false;
    }
}
