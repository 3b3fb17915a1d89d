package com.jalvibex.library.events;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.events.tracker.EventsTracker;
import com.jalvibex.library.serverapi.data.event.LogEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Keeps the log events recorded since the core started, oldest first, and records them into the
 * generation being recorded, for its report's logs.
 */
public class LogRecorder {
    private final ArrayList<LogEvent> events = new ArrayList<LogEvent>();

    public synchronized void addEvents(List<LogEvent> newEvents) {
        events.addAll(newEvents);
        JSONObject[] records = new JSONObject[newEvents.size()];
        for (int i = 0; i < records.length; i++) {
            LogEvent event = newEvents.get(i);
            records[i] = EventsTracker.event(event.timestamp, "Log", "level", event.level, "message", event.message);
        }
        JalvibexCore.getInstance().getEventsTracker().add(EventsTracker.LOGS, records);
    }

    public synchronized ArrayList<LogEvent> getEvents() {
        return new ArrayList<LogEvent>(events);
    }
}
