package com.jalvibex.library;

/**
 * What the capture's privacy conditions weigh besides the touches: how many protected regions are
 * shown, and since when (ms since the epoch), the time from which their touches count.
 */
public interface TriggerContext {
    int getCount();

    long getLastChangeTime();
}
