package com.ralsavik.android.lhtUserService.utility;

import android.content.Context;
import android.widget.Toast;

public class AppUtility {

    /**
     * A short toast, which Android shows near the bottom of the screen.
     */
    public static void showToastAtBottom(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
