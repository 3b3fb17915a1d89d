/*
 * Declares one trigger check run against event history and context, plus a flag saying whether a
 * failed check may be retried.
 */
package com.jalvibex.library.capture;

import com.jalvibex.library.TriggerContext;
import com.jalvibex.library.events.EventHistory;

/**
 * Condition evaluated against the event history.
 */
interface Condition {

    boolean shouldTrigger(EventHistory eventHistory, TriggerContext triggerContext, boolean immediate, boolean shouldRecord);

    boolean isRetryable();
}
