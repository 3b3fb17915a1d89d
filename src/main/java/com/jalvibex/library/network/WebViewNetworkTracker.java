/*
 * Records a WebView's page loads as network events. Each callback builds one event stamped with
 * the current wall-clock time, tagged with source "WebView", the URL and the request id, and
 * passes it to add, which files it in the core's events tracker under NETWORK. The API-23 overload
 * only unpacks the platform's request and error objects and delegates to the int-code overload, so
 * both error paths produce the same fields.
 */
package com.jalvibex.library.network;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.events.tracker.EventsTracker;
import com.jalvibex.library.network.data.NetworkEventType;

import org.json.JSONObject;

/**
 * Turns the page loads of hooked WebViews into "network" events; a load's events share its
 * request id.
 */
public class WebViewNetworkTracker {
    /**
     * Created when the class loads and shared by all callers; the tracker has no other fields, so
     * sharing it carries no per-load state.
     */
    private static final WebViewNetworkTracker INSTANCE = new WebViewNetworkTracker();

    public static WebViewNetworkTracker getInstance() {
        return INSTANCE;
    }

    public void onPageEvent(NetworkEventType type, String url, String requestId) {
        add(EventsTracker.event(System.currentTimeMillis(), type.toString(), "source", "WebView", "url", url, "requestId", requestId));
    }

    public void onPageError(int errorCode, String description, String url, String requestId) {
        // Error events carry the same source, url and requestId keys as onPageEvent, plus the
        // platform's error code and description.
        add(EventsTracker.event(System.currentTimeMillis(), NetworkEventType.Error.toString(), "source", "WebView", "url", url,
                "requestId", requestId, "code", errorCode, "description", description));
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void onPageError(WebResourceRequest request, WebResourceError error, String requestId) {
        // String.valueOf turns a null description into the text "null" instead of throwing.
        onPageError(error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString(), requestId);
    }

    private void add(JSONObject event) {
        JalvibexCore.getInstance().getEventsTracker().add(EventsTracker.NETWORK, event);
    }
}
