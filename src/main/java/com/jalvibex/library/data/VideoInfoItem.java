package com.jalvibex.library.data;

import java.io.Serializable;

/**
 * One recorded fragment: when it started (ms since the epoch), how long it lasted, whether its
 * file holds video or is only the marker of an events-only fragment, and how the screen was
 * turned.
 */
public class VideoInfoItem implements Serializable {
    public long Timestamp;
    public boolean HasVideo;
    public long DurationMs;
    public com.jalvibex.library.Orientation Orientation;

    public VideoInfoItem(long timestamp, boolean hasVideo, com.jalvibex.library.Orientation orientation) {
        Timestamp = timestamp;
        HasVideo = hasVideo;
        Orientation = orientation;
    }
}
