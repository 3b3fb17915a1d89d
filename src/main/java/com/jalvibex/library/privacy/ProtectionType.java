package com.jalvibex.library.privacy;

/**
 * What a frame must hide: nothing, some regions, or all of it (its regions were reported with the
 * screen turned the other way, so where they are now is not known).
 */
public enum ProtectionType {
    None,
    Regions,
    WholeScreen
}
