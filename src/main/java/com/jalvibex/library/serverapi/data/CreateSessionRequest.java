/*
 * Builds the JSON body of a session request from three public fields that the caller fills in.
 * toJsonObject reads them on each call and nests the environment's own JSON under "environment".
 */
package com.jalvibex.library.serverapi.data;

import com.jalvibex.library.json.JsonConvertible;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.util.JalvibexLog;

import org.json.JSONObject;

/**
 * Asks the server for a session of the app; a stored access token asks to renew that session.
 */
public class CreateSessionRequest implements JsonConvertible {
    private static final String TAG = "CreateSessionRequest";

    public String app_token;
    public String access_token;
    public Environment environment;

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("app_token", app_token);
            jsonObject.put("access_token", access_token);
            // A null environment goes in as null, which JSONObject.put takes as leaving the key
            // out; a null token is left out the same way.
            jsonObject.put("environment", environment == null ? null : environment.toJsonObject());
        } catch (Exception ex) {
            // When a put fails, the object built up to that point is still returned, so the caller
            // gets partial JSON and not an exception.
            JalvibexLog.error(TAG, "Failed to convert to json.", ex, Scope.Generation);
        }

        return jsonObject;
    }
}
