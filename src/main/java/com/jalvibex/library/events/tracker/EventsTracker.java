package com.jalvibex.library.events.tracker;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.data.SkipFrameEvent;
import com.jalvibex.library.resourcestore.ResourceStore;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.util.JalvibexLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records events into the generation being recorded, one file of each kind (see
 * events.holder.EventsHolder): the fragments as they are cut, the frames the video skips, the
 * activities, touches and page loads, and the log records.
 */
public class EventsTracker {
    public static final String SYSTEM_EVENTS = "system_events";
    public static final String TOUCHES = "touches";
    public static final String NETWORK = "network";
    public static final String LOGS = "logs";

    private static final String TAG = "EventsTracker";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * An event with its time (ms since the epoch), its type and the given names and values.
     */
    public static JSONObject event(long timestamp, String type, Object... namesAndValues) {
        JSONObject event = new JSONObject();
        try {
            event.put("timestamp", timestamp).put("type", type);
            for (int i = 0; i < namesAndValues.length; i += 2) {
                event.putOpt((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException ex) {
            JalvibexLog.error(TAG, "Failed to form an event.", ex, Scope.Fragment);
        }
        return event;
    }

    /**
     * A fragment starts at timestamp; the one before, if any, ends there.
     */
    public void startFragment(String path, long timestamp, boolean isFirst) {
        add(SYSTEM_EVENTS, event(timestamp, "FragmentStart", "file", new File(path).getName(), "first", isFirst));
    }

    public void closeFragment(long timestamp) {
        add(SYSTEM_EVENTS, event(timestamp, "FragmentEnd"));
    }

    public void add(SkipFrameEvent event) {
        add(SYSTEM_EVENTS, event.toJsonObject());
    }

    /**
     * Appends the events, one a line, to the current generation's file of their kind.
     */
    public synchronized void add(String kind, JSONObject... events) {
        StringBuilder lines = new StringBuilder();
        for (JSONObject event : events) {
            lines.append(event).append('\n');
        }

        ResourceStore store = JalvibexCore.getInstance().getResourceStore();
        try {
            FileUtils.write(store.getRecordedEventsFile(store.getCurrentGeneration(), kind), lines, UTF_8, true);
        } catch (IOException ex) {
            JalvibexLog.error(TAG, "Failed to record " + kind, ex, Scope.Fragment);
        }
    }
}
