package com.jalvibex.library.events.holder;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.events.tracker.EventsTracker;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The events a generation recorded, by kind: each kind is a file of the generation (see
 * ResourceStore.getRecordedEventsFile) with one JSON object a line, holding its "timestamp" in ms.
 * For a bundle, the events of each kind within the bundle's time window are written as one JSON
 * array. A line that cannot be read, such as the last one of a generation ended by a crash, is
 * left out. The log records (kind "logs") are kept apart from the events.
 */
public class EventsHolder {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String[] KINDS = {
            "system_traces", "user_traces", EventsTracker.SYSTEM_EVENTS, EventsTracker.TOUCHES, "user_events", EventsTracker.NETWORK, "api"};

    public void writeSystemTraces(int generation, long startMs, long endMs, String path) throws IOException {
        write(generation, KINDS[0], startMs, endMs, path);
    }

    public void writeUserTraces(int generation, long startMs, long endMs, String path) throws IOException {
        write(generation, KINDS[1], startMs, endMs, path);
    }

    public void writeSystemEvents(int generation, long startMs, long endMs, String path) throws IOException {
        write(generation, KINDS[2], startMs, endMs, path);
    }

    public void writeTouches(int generation, long startMs, long endMs, String path) throws IOException {
        write(generation, KINDS[3], startMs, endMs, path);
    }

    public void writeUserEvents(int generation, long startMs, long endMs, String path) throws IOException {
        write(generation, KINDS[4], startMs, endMs, path);
    }

    public void writeNetworkEvents(int generation, long startMs, long endMs, String path) throws IOException {
        write(generation, KINDS[5], startMs, endMs, path);
    }

    public void writeApiEvents(int generation, long startMs, long endMs, String path) throws IOException {
        write(generation, KINDS[6], startMs, endMs, path);
    }

    /**
     * The log records within the window, as logcat writes them in its long format.
     */
    public void writeLogs(int generation, long startMs, long endMs, String path) throws IOException {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
        JSONArray events = read(generation, EventsTracker.LOGS, startMs, endMs);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.optJSONObject(i);
            String message = event.optString("message");
            text.append("[ ").append(format.format(new Date(event.optLong("timestamp"))))
                    .append(message.startsWith("[ ") ? message.substring(1) : " ]\n" + message).append("\n\n");
        }
        FileUtils.write(new File(path), text, UTF_8, false);
    }

    /**
     * The events of every kind within the window, as one JSON array.
     */
    public String getAllEvents(int generation, long startMs, long endMs) throws IOException {
        JSONArray all = new JSONArray();
        for (String kind : KINDS) {
            JSONArray events = read(generation, kind, startMs, endMs);
            for (int i = 0; i < events.length(); i++) {
                all.put(events.opt(i));
            }
        }
        return all.toString();
    }

    private void write(int generation, String kind, long startMs, long endMs, String path) throws IOException {
        FileUtils.write(new File(path), read(generation, kind, startMs, endMs).toString(), UTF_8, false);
    }

    private JSONArray read(int generation, String kind, long startMs, long endMs) throws IOException {
        JSONArray events = new JSONArray();
        File file = JalvibexCore.getInstance().getResourceStore().getRecordedEventsFile(generation, kind);
        if (!file.exists()) {
            return events;
        }

        for (String line : FileUtils.readLines(file, UTF_8)) {
            try {
                JSONObject event = new JSONObject(line);
                long timestamp = event.optLong("timestamp");
                if (timestamp >= startMs && timestamp <= endMs) {
                    events.put(event);
                }
            } catch (JSONException ignored) {
                // Left out, see the class comment
            }
        }
        return events;
    }
}
