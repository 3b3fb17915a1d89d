package com.jalvibex.library.events;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.events.tracker.EventsTracker;
import com.jalvibex.library.serverapi.data.event.LogEvent;

import java.util.List;

import org.json.JSONObject;

/**
 * Records the log events into the generation being recorded, oldest first, for its report's logs.
 */
public class LogRecorder {
    public void addEvents(List<LogEvent> newEvents) {
        JSONObject[] records = new JSONObject[newEvents.size()];
        for (int i = 0; i < records.length; i++) {
            LogEvent event = newEvents.get(i);
            records[i] = EventsTracker.event(event.timestamp, "Log", "level", event.level, "message", event.message);
        }
        JalvibexCore.getInstance().getEventsTracker().add(EventsTracker.LOGS, records);
    }
}
