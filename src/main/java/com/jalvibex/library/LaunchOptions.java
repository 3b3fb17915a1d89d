package com.jalvibex.library;

import com.jalvibex.library.events.JalvibexLogLevel;

/**
 * What the host app chooses when it starts the library: whether screen video is recorded, and the
 * lowest level of the logcat records that are captured.
 */
public class LaunchOptions {
    private final boolean videoEnabled;
    private final JalvibexLogLevel logcatLevel;

    public LaunchOptions(boolean videoEnabled, JalvibexLogLevel logcatLevel) {
        this.videoEnabled = videoEnabled;
        this.logcatLevel = logcatLevel;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public JalvibexLogLevel getLogcatLevel() {
        return logcatLevel;
    }
}
