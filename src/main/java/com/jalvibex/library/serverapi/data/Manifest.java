package com.jalvibex.library.serverapi.data;

import com.jalvibex.library.json.JsonConvertible;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.util.JalvibexLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The table of contents of a bundle: its id, its files, why it has no video if it has none, and
 * the length of the time window it covers, in milliseconds.
 */
public class Manifest implements JsonConvertible {
    private static final String TAG = "Manifest";

    public int version;
    public String id;
    public List<Stream> files;
    public String no_video_reason;
    public long time;

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("version", version);
            jsonObject.put("id", id);
            JSONArray streams = new JSONArray();
            for (Stream stream : files) {
                streams.put(stream.toJsonObject());
            }
            jsonObject.put("files", streams);
            jsonObject.put("no_video_reason", no_video_reason);
            jsonObject.put("time", time);
        } catch (Exception ex) {
            JalvibexLog.error(TAG, "Failed to convert to json.", ex, Scope.Generation);
        }

        return jsonObject;
    }
}
