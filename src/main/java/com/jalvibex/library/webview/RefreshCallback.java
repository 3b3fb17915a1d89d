package com.jalvibex.library.webview;

/**
 * Told whether the injected script is already in the page.
 */
interface RefreshCallback {
    void onResult(boolean doesExist);
}
