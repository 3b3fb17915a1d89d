/*
 * Carries a screenshot's pixel size for the manifest. toJsonObject writes width and height under
 * keys of the same names.
 */
package com.jalvibex.library.serverapi.data;

import com.jalvibex.library.json.JsonConvertible;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.util.JalvibexLog;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * What the manifest says about the screenshot: its size in pixels.
 */
public class ScreenshotAttrs implements JsonConvertible, Serializable {
    private static final String TAG = "ScreenshotAttrs";

    /**
     * Unset sizes stay 0 and are written as 0, since an int is never null and so never left out.
     */
    public int width;
    public int height;

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("width", width);
            jsonObject.put("height", height);
        } catch (Exception ex) {
            JalvibexLog.error(TAG, "Failed to convert to json.", ex, Scope.Generation);
        }

        return jsonObject;
    }
}
