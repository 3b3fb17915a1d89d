/*
 * Fires when the history reports threshold events within the last 500 ms, measured from the
 * current wall-clock time; it keeps no state and is never retryable.
 */
package com.jalvibex.library.capture;

import com.jalvibex.library.TriggerContext;
import com.jalvibex.library.events.EventHistory;

public class ThresholdCondition implements Condition {
    @Override
    public boolean shouldTrigger(EventHistory eventHistory, TriggerContext triggerContext, boolean immediate, boolean shouldRecord) {
        long currentTime = System.currentTimeMillis();
        return eventHistory.hasThresholdEventsSince((currentTime - 500));
    }

    @Override
    public boolean isRetryable() {
        return false;
    }
}
