package com.jalvibex.library.data;

/**
 * Why a bundle has no video: the host started the library without video, the user refused the
 * screen capture, or no video fragment was recorded before the report.
 */
public enum NoVideoReason {
    VideoDisabled,
    UserDisabled,
    NotRecorded
}
