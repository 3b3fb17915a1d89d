/*
 * toJsonObject writes each field under its own name, and Serializable lets ResourceStore keep a
 * request on disk between starts. Any exception while the object is being filled is logged, and
 * the object built so far is returned, so a failure drops the keys after it rather than the whole
 * request.
 */
package com.jalvibex.library.serverapi.data;

import com.jalvibex.library.json.JsonConvertible;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.util.JalvibexLog;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Opens an issue for a report on the server, which answers with where to upload its bundle.
 */
public class CreateIssueRequest implements JsonConvertible, Serializable {
    private static final String TAG = "CreateIssueRequest";

    public String app_token;
    public String access_token;
    public Environment environment;
    public String type;
    public String severity;
    public String created_on;
    public boolean has_jalvibex_error;
    public ArrayList<String> signatures;

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("app_token", app_token);
            jsonObject.put("access_token", access_token);
            // In org.json, put with a null value removes the key, so a null environment, like any
            // null string field, leaves its key out instead of writing null.
            jsonObject.put("environment", environment == null ? null : environment.toJsonObject());
            jsonObject.put("type", type);
            jsonObject.put("severity", severity);
            jsonObject.put("created_on", created_on);
            jsonObject.put("has_jalvibex_error", has_jalvibex_error);
            // With null signatures the key is left out; an empty list gives [].
            if (signatures != null) {
                jsonObject.put("signatures", new JSONArray(signatures));
            }
        } catch (Exception ex) {
            JalvibexLog.error(TAG, "Failed to convert to json.", ex, Scope.Generation);
        }

        return jsonObject;
    }
}
