package com.jalvibex.library.serverapi.data.event;

/**
 * One logcat record. Two records are equal when their time, level and text are, so a record read
 * again is known as a repeat.
 */
public class LogEvent {
    public final long timestamp;
    public int level;
    public String message;

    public LogEvent(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof LogEvent)) {
            return false;
        }
        LogEvent event = (LogEvent) other;
        return timestamp == event.timestamp && level == event.level
                && (message == null ? event.message == null : message.equals(event.message));
    }

    @Override
    public int hashCode() {
        return 31 * (31 * Long.valueOf(timestamp).hashCode() + level) + (message == null ? 0 : message.hashCode());
    }
}
