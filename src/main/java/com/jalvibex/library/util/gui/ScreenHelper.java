package com.jalvibex.library.util.gui;

import android.app.Activity;
import android.content.Context;

public class ScreenHelper {
    public static final int WINDOW_HIDDEN = 0;
    public static final int WINDOW_SHOWN = 1;

    /**
     * WINDOW_SHOWN when the context is an activity whose window is on the screen.
     */
    public int getWindowState(Context context) {
        return context instanceof Activity && ((Activity) context).getWindow().getDecorView().isShown() ? WINDOW_SHOWN : WINDOW_HIDDEN;
    }
}
