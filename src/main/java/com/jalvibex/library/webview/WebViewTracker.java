package com.jalvibex.library.webview;

import android.graphics.Rect;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.privacy.SecureRegion;
import com.jalvibex.library.util.ThreadUtils;
import com.jalvibex.library.view.WebListeners;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Hooks each WebView that the injector finds, once, and keeps the rectangles of its page's hidden
 * elements, as the script jalvibex_inject_hidden_view reports them, in the core's secure views
 * tracker, in screen pixels and clipped to the WebView.
 */
public class WebViewTracker {
    private final WebViewInjector injector;

    public WebViewTracker(WebViewInjector injector) {
        this.injector = injector;
    }

    public void onWebViewFound(WebView view) {
        if (!WebViewInjector.isHooked(view)) {
            HiddenViews hiddenViews = new HiddenViews(view);
            view.addOnAttachStateChangeListener(hiddenViews);
            injector.hookWebView(view, new WebListeners(hiddenViews, hiddenViews, hiddenViews));
        }
    }

    /**
     * The JavaScript interface "JalvibexJsListener" of one WebView. The page's rectangles are in
     * CSS pixels of the visible part of the page; the WebView's scale turns them into screen pixels.
     */
    public static class HiddenViews implements ScaleListener, PageListener, View.OnAttachStateChangeListener {
        private final WeakReference<WebView> viewRef;
        private float scale;

        @SuppressWarnings("deprecation")
        HiddenViews(WebView view) {
            viewRef = new WeakReference<>(view);
            scale = view.getScale();
        }

        /**
         * rects: a JSON array of TypedRect.
         */
        @JavascriptInterface
        public void onHiddenViewsChanged(final String rects) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    update(TypedRect.fromJsonArray(rects));
                }
            });
        }

        private void update(TypedRect[] rects) {
            WebView view = viewRef.get();
            if (view == null) {
                return;
            }

            int[] location = new int[2];
            view.getLocationOnScreen(location);
            List<SecureRegion> regions = new ArrayList<>();
            for (TypedRect rect : rects == null ? new TypedRect[0] : rects) {
                if (rect != null && rect.rect != null) {
                    SecureRegion region = new SecureRegion();
                    region.bounds = new Rect(location[0] + Math.round(rect.rect.left * scale), location[1] + Math.round(rect.rect.top * scale),
                            location[0] + Math.round(rect.rect.right * scale), location[1] + Math.round(rect.rect.bottom * scale));
                    region.clipLeft = location[0];
                    region.clipTop = location[1];
                    region.clipRight = location[0] + view.getWidth();
                    region.clipBottom = location[1] + view.getHeight();
                    regions.add(region);
                }
            }
            setRegions(regions);
        }

        private void setRegions(List<SecureRegion> regions) {
            JalvibexCore core = JalvibexCore.getInstance();
            core.getSecureViewsTracker().setRegions(this, regions, core.getDeviceInfoProvider().getOrientation(core.getApplication()));
        }

        /**
         * The page's rectangles are measured again at the new scale.
         */
        @Override
        public void onScaleChanged(float oldScale, float newScale) {
            scale = newScale;
            WebView view = viewRef.get();
            if (view != null) {
                view.evaluateJavascript("window.jalvibex && window.jalvibex.updateCurrentHiddenViews();", null);
            }
        }

        /**
         * A new page shows none of the old page's elements.
         */
        @Override
        public void onStarted() {
            setRegions(new ArrayList<SecureRegion>());
        }

        @Override
        public void onFinished() {
        }

        @Override
        public void onError() {
        }

        @Override
        public void onViewAttachedToWindow(View view) {
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            setRegions(new ArrayList<SecureRegion>());
        }
    }
}
