package com.jalvibex.library.data;

/**
 * Why a bundle has no video: the host started the library without video, or no video fragment was
 * recorded before the report.
 */
public enum NoVideoReason {
    VideoDisabled,
    NotRecorded
}
