/*
 * Fires when the last dialog close, read from the core's shared timestamps, is recent enough and
 * the history reports touches; it keeps no state and is never retryable.
 */
package com.jalvibex.library.capture;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.TriggerContext;
import com.jalvibex.library.events.EventHistory;

class DialogClosedCondition implements Condition {

    @Override
    public boolean shouldTrigger(EventHistory eventHistory, TriggerContext triggerContext, boolean immediate, boolean shouldRecord) {
        long currentTime = System.currentTimeMillis();
        // The window is 1500 ms if a gesture was seen in the last 2500 ms, else 1000 ms; a close
        // 1200 ms ago passes only after such a gesture.
        long gestureWindow = eventHistory.hasGestureSince((currentTime - 2500)) ? 1500 : 1000;
        return (currentTime - JalvibexCore.getInstance().eventTimestamps.getLastCloseDialogTimestamp()) < gestureWindow && eventHistory.hasTouches(true);
    }

    @Override
    public boolean isRetryable() {
        return false;
    }
}
