package com.jalvibex.library.util.gui;

import android.app.Activity;
import android.content.Context;

public final class ViewUtils {
    private ViewUtils() {
    }

    public static int dipsToPixels(Context context, int dips) {
        return Math.round(dips * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Whether the context is an activity whose window has the focus (no dialog or system panel
     * over it).
     */
    public static boolean hasAppWindowFocus(Context context) {
        return context instanceof Activity && ((Activity) context).hasWindowFocus();
    }
}
