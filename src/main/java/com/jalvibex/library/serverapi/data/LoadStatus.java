package com.jalvibex.library.serverapi.data;

/**
 * How an upload ended.
 */
public enum LoadStatus {
    Failed,
    Completed
}
