/*
 * Fires on a two-finger swipe within the last 150 ms or a two-finger double tap within the last
 * 500 ms; it keeps no state and is never retryable.
 */
package com.jalvibex.library.capture;

import com.jalvibex.library.TriggerContext;
import com.jalvibex.library.events.EventHistory;

class EventWindowCondition implements Condition {

    @Override
    public boolean shouldTrigger(EventHistory eventHistory, TriggerContext triggerContext, boolean immediate, boolean shouldRecord) {
        long currentTime = System.currentTimeMillis();
        boolean hasRecentTwoFingerSwipe = eventHistory.hasTwoFingerSwipeSince(currentTime - 150);
        boolean hadRecentTwoFingerDoubleTap = eventHistory.hasTwoFingerDoubleTapSince((currentTime - 500));

        // Both history lookups run before the OR, so each is queried on every call.
        return hasRecentTwoFingerSwipe || hadRecentTwoFingerDoubleTap;
    }

    @Override
    public boolean isRetryable() {
        return false;
    }
}
