package com.jalvibex.library;

/**
 * How the screen was turned while a fragment was recorded; Mixed when it was neither way.
 */
public enum Orientation {
    Portrait,
    Landscape,
    Mixed
}
