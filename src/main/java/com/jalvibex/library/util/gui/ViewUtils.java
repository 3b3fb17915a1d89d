package com.jalvibex.library.util.gui;

import android.content.Context;

public final class ViewUtils {
    private ViewUtils() {
    }

    public static int dipsToPixels(Context context, int dips) {
        return Math.round(dips * context.getResources().getDisplayMetrics().density);
    }
}
