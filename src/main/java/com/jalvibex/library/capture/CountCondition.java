package com.jalvibex.library.capture;

import com.jalvibex.library.TriggerContext;
import com.jalvibex.library.events.EventHistory;

class CountCondition implements Condition {
    @Override
    public boolean shouldTrigger(EventHistory eventHistory, TriggerContext triggerContext, boolean immediate, boolean shouldRecord) {
        // Needs a count of at least two, and touches matching the context's own history query.
        return triggerContext.getCount() >= 2 && eventHistory.hasTouches(triggerContext.getHistoryQuery());
    }

    @Override
    public boolean isRetryable() {
        return true;
    }
}
