/*
 * Fires when the event history reports delayed events within the last 500 ms of wall-clock time,
 * for example events since 9,500 when the clock reads 10,000; it keeps no state and is never
 * retryable.
 */
package com.jalvibex.library.capture;

import com.jalvibex.library.TriggerContext;
import com.jalvibex.library.events.EventHistory;

public class DelayedEventCondition implements Condition {
    @Override
    public boolean shouldTrigger(EventHistory eventHistory, TriggerContext triggerContext, boolean immediate, boolean shouldRecord) {
        long currentTime = System.currentTimeMillis();
        return eventHistory.hasDelayedEventsSince((currentTime - 500));
    }

    @Override
    public boolean isRetryable() {
        return false;
    }
}
