/*
 * Fires when the app came to the foreground under 1000 ms ago, per the core's shared timestamps,
 * and the history reports touches; it keeps no state and is never retryable.
 */
package com.jalvibex.library.capture;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.TriggerContext;
import com.jalvibex.library.events.EventHistory;

class RecentForegroundCondition implements Condition {
    @Override
    public boolean shouldTrigger(EventHistory eventHistory, TriggerContext triggerContext, boolean immediate, boolean shouldRecord) {
        return (System.currentTimeMillis() - JalvibexCore.getInstance().eventTimestamps.getLastAppGoToForegroundTimestamp()) < 1000 && eventHistory.hasTouches();
    }

    @Override
    public boolean isRetryable() {
        return false;
    }
}
