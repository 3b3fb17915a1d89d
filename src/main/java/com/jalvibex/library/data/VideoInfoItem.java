package com.jalvibex.library.data;

import java.io.Serializable;

/**
 * One recorded fragment: when it started (ms since the epoch), how long it lasted, and whether its
 * file holds video or is only the marker of an events-only fragment.
 */
public class VideoInfoItem implements Serializable {
    public long Timestamp;
    public boolean HasVideo;
    public long DurationMs;
}
