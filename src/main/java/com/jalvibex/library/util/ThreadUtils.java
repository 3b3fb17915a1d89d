/*
 * Posts the runnable to the main looper's queue; it runs later, even when called on the main
 * thread.
 */
package com.jalvibex.library.util;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtils {
    private ThreadUtils() {
    }

    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
