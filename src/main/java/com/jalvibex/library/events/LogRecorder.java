package com.jalvibex.library.events;

import com.jalvibex.library.serverapi.data.event.LogEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the log events recorded since the core started, oldest first.
 */
public class LogRecorder {
    private final ArrayList<LogEvent> events = new ArrayList<LogEvent>();

    public synchronized void addEvents(List<LogEvent> newEvents) {
        events.addAll(newEvents);
    }

    public synchronized ArrayList<LogEvent> getEvents() {
        return new ArrayList<LogEvent>(events);
    }
}
