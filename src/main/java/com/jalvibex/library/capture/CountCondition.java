package com.jalvibex.library.capture;

import com.jalvibex.library.TriggerContext;
import com.jalvibex.library.events.EventHistory;

class CountCondition implements Condition {
    @Override
    public boolean shouldTrigger(EventHistory eventHistory, TriggerContext triggerContext, boolean immediate, boolean shouldRecord) {
        // Needs a count of at least two, and touches since the context last changed.
        return triggerContext.getCount() >= 2 && eventHistory.hasTouches(triggerContext.getLastChangeTime());
    }

    @Override
    public boolean isRetryable() {
        return true;
    }
}
