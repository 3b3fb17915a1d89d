package com.jalvibex.library;

import com.jalvibex.library.attachment.ReportAttachmentsProvider;
import com.jalvibex.library.events.JalvibexLogLevel;

/**
 * What the host app chooses when it starts the library: whether screen video is recorded, and the
 * lowest level of the logcat records that are captured, and the files of its own that go with each
 * report (none unless it gives a provider).
 */
public class LaunchOptions {
    private final boolean videoEnabled;
    private final JalvibexLogLevel logcatLevel;
    private ReportAttachmentsProvider attachmentsProvider;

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

    public LaunchOptions withAttachmentsProvider(ReportAttachmentsProvider attachmentsProvider) {
        this.attachmentsProvider = attachmentsProvider;
        return this;
    }

    public ReportAttachmentsProvider getAttachmentsProvider() {
        return attachmentsProvider;
    }
}
