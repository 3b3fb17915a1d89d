package com.jalvibex.library.view;

import com.jalvibex.library.webview.PageListener;
import com.jalvibex.library.webview.ScaleListener;

/**
 * What a hooked WebView tells the library: the page's hidden elements through its JavaScript
 * interface object, its scale, and its page loads.
 */
public class WebListeners {
    private final Object jsListener;
    private final ScaleListener scaleListener;
    private final PageListener pageListener;

    public WebListeners(Object jsListener, ScaleListener scaleListener, PageListener pageListener) {
        this.jsListener = jsListener;
        this.scaleListener = scaleListener;
        this.pageListener = pageListener;
    }

    public Object getJsListener() {
        return jsListener;
    }

    public ScaleListener getScaleListener() {
        return scaleListener;
    }

    public PageListener getPageListener() {
        return pageListener;
    }
}
