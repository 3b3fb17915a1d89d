package com.jalvibex.library.network.ajax;

import android.webkit.JavascriptInterface;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.events.tracker.EventsTracker;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.util.JalvibexLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the requests that a page sends itself (XMLHttpRequest and fetch), as the script
 * jalvibex_inject_ajax reports them, and records them as "network" events.
 */
public class AjaxJsListener {
    private static final String TAG = "AjaxJsListener";

    /**
     * event: a JSON object with the event's "timestamp", "type" (a NetworkEventType), "requestId",
     * "url" and what else the script knows (method, status, body).
     */
    @JavascriptInterface
    public void onAjaxEvent(String event) {
        try {
            JalvibexCore.getInstance().getEventsTracker().add(EventsTracker.NETWORK, new JSONObject(event));
        } catch (JSONException ex) {
            JalvibexLog.error(TAG, "Failed to read a page's request.", ex, Scope.Fragment);
        }
    }
}
