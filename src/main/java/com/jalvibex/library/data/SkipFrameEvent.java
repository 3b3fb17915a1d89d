package com.jalvibex.library.data;

import com.jalvibex.library.events.tracker.EventsTracker;
import com.jalvibex.library.json.JsonConvertible;

import org.json.JSONObject;

/**
 * The video stops showing the screen (Start) because a privacy condition holds, or shows it again
 * (End). A synthetic event was not seen on a frame but added when the recording stopped.
 */
public class SkipFrameEvent implements JsonConvertible {
    public enum Type {
        Start,
        End
    }

    private final long timestamp;
    private final Type type;
    private boolean synthetic;

    public SkipFrameEvent(long timestamp, Type type) {
        this.timestamp = timestamp;
        this.type = type;
    }

    public SkipFrameEvent withIsSynthetic(boolean synthetic) {
        this.synthetic = synthetic;
        return this;
    }

    @Override
    public JSONObject toJsonObject() {
        return EventsTracker.event(timestamp, "SkipFrame", "state", type.toString(), "synthetic", synthetic);
    }
}
