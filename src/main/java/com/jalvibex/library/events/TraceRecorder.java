package com.jalvibex.library.events;

import com.jalvibex.library.serverapi.data.event.TraceEvent;

import java.util.HashMap;

/**
 * A recorder that the core starts and stops with the recording.
 */
public interface TraceRecorder {
    void start();

    void stop();

    /**
     * The recorded events by name, or null when the recorder hands its events on itself.
     */
    HashMap<String, TraceEvent> getTraceEvents();
}
