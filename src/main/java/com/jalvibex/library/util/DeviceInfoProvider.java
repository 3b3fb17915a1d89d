package com.jalvibex.library.util;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * What the library asks of the device: whether the network can be reached, and the screen and
 * the frames that the screen capture records of it. A frame is the screen upright, in dp (screen
 * pixels / density): the screen, turned or not, is shown whole in it, with bars beside it where
 * the two differ in shape (above and below it when the screen is turned to landscape).
 */
public class DeviceInfoProvider {
    public enum NetworkReachability {
        NotReachable,
        Reachable
    }

    @SuppressWarnings("deprecation")
    public NetworkReachability getNetworkReachability(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected() ? NetworkReachability.Reachable : NetworkReachability.NotReachable;
    }

    /**
     * The whole screen as it is turned now, in screen pixels.
     */
    public DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        getDisplay(context).getRealMetrics(metrics);
        return metrics;
    }

    /**
     * The size of a frame, in even numbers (as video encoders take them).
     */
    public ScreenSize getScreenSize(Context context) {
        return getScreenSize(getDisplayMetrics(context));
    }

    private static ScreenSize getScreenSize(DisplayMetrics metrics) {
        int width = Math.round(Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density);
        int height = Math.round(Math.max(metrics.widthPixels, metrics.heightPixels) / metrics.density);
        return new ScreenSize(width & ~1, height & ~1);
    }

    /**
     * The screen pixels that one pixel of the frame shows now.
     */
    public float getScreenDensity(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        return getScreenDensity(metrics, getScreenSize(metrics));
    }

    private static float getScreenDensity(DisplayMetrics metrics, ScreenSize frame) {
        return Math.max((float) metrics.widthPixels / frame.getWidth(), (float) metrics.heightPixels / frame.getHeight());
    }

    /**
     * The frame pixels of one bar beside the screen in the frame: the height of the bar above the
     * screen in landscape, else the width of the bar left of it.
     */
    public int getStatusBarHeight(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        ScreenSize frame = getScreenSize(metrics);
        float density = getScreenDensity(metrics, frame);
        if (getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
            return Math.round((frame.getHeight() - metrics.heightPixels / density) / 2);
        }
        return Math.round((frame.getWidth() - metrics.widthPixels / density) / 2);
    }

    /**
     * A Configuration.ORIENTATION_ value.
     */
    public int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * A Surface.ROTATION_ value.
     */
    public int getRotation(Context context) {
        return getDisplay(context).getRotation();
    }

    @SuppressWarnings("deprecation")
    private static Display getDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }
}
