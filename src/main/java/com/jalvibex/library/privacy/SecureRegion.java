package com.jalvibex.library.privacy;

import android.graphics.Rect;

/**
 * A part of the screen that the video must not show, in screen pixels, and the edges of the view
 * that shows it (null where there is none), beyond which it is not shown either.
 */
public class SecureRegion {
    public Rect bounds;
    public Integer clipTop;
    public Integer clipBottom;
    public Integer clipLeft;
    public Integer clipRight;
    public Integer topOffset;
    public boolean ignoreLeftClip;
}
