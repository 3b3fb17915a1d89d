package com.jalvibex.library.data;

/**
 * Where a generation's files are kept. The library keeps them in the app's own files only.
 */
public enum StorageType {
    Internal
}
