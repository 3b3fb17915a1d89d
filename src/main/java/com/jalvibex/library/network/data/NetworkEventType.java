package com.jalvibex.library.network.data;

/**
 * A request is sent (Before), answered (Complete), or fails (Error).
 */
public enum NetworkEventType {
    Before,
    Complete,
    Error
}
