package com.jalvibex.library.webview;

/**
 * A hooked WebView's page starts loading, has loaded, or failed to load.
 */
public interface PageListener {
    void onStarted();

    void onFinished();

    void onError();
}
