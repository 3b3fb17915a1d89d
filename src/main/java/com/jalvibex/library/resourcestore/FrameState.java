package com.jalvibex.library.resourcestore;

/**
 * Whether the capture holds a last frame (the screenshot of a report), and how the screen was
 * turned then (a Configuration.ORIENTATION_ value).
 */
public class FrameState {
    private volatile boolean available;
    private volatile int orientation;

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
