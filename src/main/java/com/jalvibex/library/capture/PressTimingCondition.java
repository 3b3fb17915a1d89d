/*
 * Decides from touch and press timing measured against a snapshot held in fields between calls. A
 * call with shouldRecord set stores the start time, whether the core's recording state is active,
 * and whether presses occurred in the prior second. Until such a call, startTime keeps its default
 * 0, so every elapsed-time window test fails. Never retryable.
 */
package com.jalvibex.library.capture;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.TriggerContext;
import com.jalvibex.library.events.EventHistory;

class PressTimingCondition implements Condition {
    private long startTime;
    private boolean initialState;
    private boolean wasRecentlyPressed;

    @Override
    public boolean shouldTrigger(EventHistory eventHistory, TriggerContext triggerContext, boolean immediate, boolean shouldRecord) {
        long currentTime = System.currentTimeMillis();
        JalvibexCore core = JalvibexCore.getInstance();

        if (shouldRecord) {
            startTime = currentTime;
            initialState = core.getRecordingState().isActive();
            wasRecentlyPressed = eventHistory.hasPresses((currentTime - 1000));
        }

        boolean isCurrentlyPressed = eventHistory.hasTouches((currentTime - 300));

        boolean isInitialPressing = (currentTime - startTime) < 700;
        boolean isEndOfInitialOrLongPress = (currentTime - startTime) < 1500;

        // A press before recording fires for 1500 ms after the start; for example, a press 800 ms
        // before the start, checked 1200 ms after it, returns true.
        if (wasRecentlyPressed && (currentTime - startTime) < 1500) {
            return true;
        }

        // A touch in the last 300 ms fires within 700 ms of the start, or within 1500 ms if
        // recording was active at the start.
        if (isCurrentlyPressed && (isInitialPressing || (initialState && isEndOfInitialOrLongPress))) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isRetryable() {
        return false;
    }
}
