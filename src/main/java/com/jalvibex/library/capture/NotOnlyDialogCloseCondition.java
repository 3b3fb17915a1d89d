/*
 * Fires when the core's not-only-dialog close timestamp is under 1000 ms old and the history
 * reports presses; it keeps no state and is never retryable.
 */
package com.jalvibex.library.capture;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.TriggerContext;
import com.jalvibex.library.events.EventHistory;

class NotOnlyDialogCloseCondition implements Condition {

    @Override
    public boolean shouldTrigger(EventHistory eventHistory, TriggerContext triggerContext, boolean immediate, boolean shouldRecord) {
        // The timing test comes first, so hasPresses is queried only within that second.
        return (System.currentTimeMillis() - JalvibexCore.getInstance().eventTimestamps.getCloseNotOnlyDialogTimestamp()) < 1000 && eventHistory.hasPresses();
    }

    @Override
    public boolean isRetryable() {
        return false;
    }
}
