package com.jalvibex.library;

import com.jalvibex.library.serverapi.data.VideoAttrs;

/**
 * How the library records: the name of the directory of a generation that holds its recorded
 * fragments, the seconds of recording before a report that its bundle keeps, and the attributes of
 * the bundle's video (an MPEG-4 file, see video.VideoEditor).
 */
public class RecordingSettings {
    private static final String VIDEO_LOCATION = "video";
    private static final int REPRO_STEPS_VIDEO_TIME = 30;

    public String getVideoLocation() {
        return VIDEO_LOCATION;
    }

    public int getReproStepsVideoTime() {
        return REPRO_STEPS_VIDEO_TIME;
    }

    public VideoAttrs getVideoAttrs() {
        return new VideoAttrs().withFormat("mp4");
    }
}
