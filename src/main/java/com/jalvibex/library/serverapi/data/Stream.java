/*
 * Describes one file of a bundle for the manifest's list of files. toJsonObject always writes
 * name, type and filename, and adds only those attribute objects that are set. type is a plain
 * string and not the nested Type enum, so nothing ties its value to the enum's names.
 */
package com.jalvibex.library.serverapi.data;

import com.jalvibex.library.json.JsonConvertible;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.util.JalvibexLog;

import org.json.JSONObject;

/**
 * One file of a bundle as its manifest lists it: its name, kind, file name and the attributes of
 * its kind.
 */
public class Stream implements JsonConvertible {
    private static final String TAG = "Stream";

    public enum Type {
        Video,
        Screenshot,
        CustomAttachment,
        Touch,
        Traces,
        Events,
        Log,
        InternalLog,
        Network,
        Crash
    }

    public String name;
    public String type;
    public String filename;
    public VideoAttrs video_attrs;
    /**
     * The screenshot attributes go under the plain key "attrs", not under a name with "screenshot"
     * in it.
     */
    public ScreenshotAttrs attrs;
    public LogAttrs log_attrs;

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("name", name);
            jsonObject.put("type", type);
            jsonObject.put("filename", filename);
            // Each attribute object is nested only when set; a stream with none set gives just its
            // three string fields.
            if (video_attrs != null) {
                jsonObject.put("video_attrs", video_attrs.toJsonObject());
            }
            if (attrs != null) {
                jsonObject.put("attrs", attrs.toJsonObject());
            }
            if (log_attrs != null) {
                jsonObject.put("log_attrs", log_attrs.toJsonObject());
            }
        } catch (Exception ex) {
            // Logged only; the entries written before the failure are still returned.
            JalvibexLog.error(TAG, "Failed to convert to json.", ex, Scope.Generation);
        }

        return jsonObject;
    }
}
