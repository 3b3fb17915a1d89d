package com.jalvibex.library.webview;

import android.support.annotation.NonNull;
import android.webkit.JavascriptInterface;

import com.jalvibex.library.util.ThreadUtils;

/**
 * JavaScript to Java bridge that receives whether the injected script already
 * exists in the page and reports it to the {@link RefreshCallback} interface.
 *
 */
class ExistCallbackBridge
{
    private final RefreshCallback callback;

    ExistCallbackBridge(@NonNull RefreshCallback callback)
    {
        this.callback = callback;
    }

    @JavascriptInterface
    public void onJalvibexExist(final String value)
    {
        ThreadUtils.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onResult("true".equalsIgnoreCase(value));
            }
        });
    }
}
