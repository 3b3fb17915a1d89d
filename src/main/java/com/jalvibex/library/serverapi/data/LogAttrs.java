/*
 * Carries the record format of a log stream for the manifest. withFormat returns the same object
 * so it can be chained. toJsonObject writes the value under "format" and leaves the key out when
 * format is null.
 */
package com.jalvibex.library.serverapi.data;

import com.jalvibex.library.json.JsonConvertible;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.util.JalvibexLog;

import org.json.JSONObject;

/**
 * What the manifest says about a log stream: the format of its records.
 */
public class LogAttrs implements JsonConvertible {
    private static final String TAG = "LogAttrs";

    public String format;

    public LogAttrs withFormat(String format) {
        this.format = format;
        return this;
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("format", format);
        } catch (Exception ex) {
            // A failed put is only logged; the object is returned as it stands.
            JalvibexLog.error(TAG, "Failed to convert to json.", ex, Scope.Generation);
        }

        return jsonObject;
    }
}
