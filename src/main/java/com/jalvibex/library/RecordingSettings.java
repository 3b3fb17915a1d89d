package com.jalvibex.library;

import android.content.res.Configuration;

import com.jalvibex.library.serverapi.data.VideoAttrs;
import com.jalvibex.library.util.ScreenSize;

import java.util.concurrent.TimeUnit;

/**
 * How the library records: the name of the directory of a generation that holds its recorded
 * fragments, the seconds of recording before a report that its bundle keeps, and the attributes of
 * the bundle's video (an MPEG-4 file, see video.VideoEditor); the seconds of each fragment, the
 * size of the video's frames, and the time the recording's clock counts from (the core's start).
 */
public class RecordingSettings {
    private static final String VIDEO_LOCATION = "video";
    private static final int REPRO_STEPS_VIDEO_TIME = 30;
    private static final int FRAGMENT_DURATION = 5;

    private final long startTime = System.currentTimeMillis();

    public String getVideoLocation() {
        return VIDEO_LOCATION;
    }

    public int getReproStepsVideoTime() {
        return REPRO_STEPS_VIDEO_TIME;
    }

    public VideoAttrs getVideoAttrs() {
        return new VideoAttrs().withFormat("mp4");
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startTime, TimeUnit.MILLISECONDS);
    }

    public int getFragmentDuration() {
        return FRAGMENT_DURATION;
    }

    /**
     * The generation being recorded (see resourcestore.ResourceStore).
     */
    public String getGenerationId() {
        return String.valueOf(JalvibexCore.getInstance().getResourceStore().getCurrentGeneration());
    }

    /**
     * How the screen is turned now.
     */
    public Orientation getOrientation() {
        JalvibexCore core = JalvibexCore.getInstance();
        int orientation = core.getDeviceInfoProvider().getOrientation(core.getApplication());
        return orientation == Configuration.ORIENTATION_PORTRAIT ? Orientation.Portrait
                : orientation == Configuration.ORIENTATION_LANDSCAPE ? Orientation.Landscape : Orientation.Mixed;
    }

    public ScreenSize getVideoSize() {
        JalvibexCore core = JalvibexCore.getInstance();
        return core.getDeviceInfoProvider().getScreenSize(core.getApplication());
    }
}
