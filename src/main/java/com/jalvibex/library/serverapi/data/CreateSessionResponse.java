/*
 * Holds the parsed answer to a session request. fromJsonString reads ok, error and the result's
 * access token from the server's text, and withIsInvalid lets the caller flag the session
 * afterwards. isInvalid is never read from JSON; only withIsInvalid sets it.
 */
package com.jalvibex.library.serverapi.data;

import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.util.JalvibexLog;

import java.io.Serializable;

import org.json.JSONObject;

public class CreateSessionResponse implements Serializable {
    private static final String TAG = "CreateSessionResponse";

    /**
     * optBoolean gives false when the key is missing, so a reply without "ok" reads as not ok.
     */
    public boolean ok;
    public Error error;
    public Result result;

    public static class Result implements Serializable {
        public String access_token;
        public boolean isInvalid;
    }

    /**
     * Marks the session as (in)valid, creating the result when there is none.
     */
    public CreateSessionResponse withIsInvalid(boolean isInvalid) {
        // A reply without a result object leaves result null, so it is created here before the
        // flag is set.
        if (result == null) {
            result = new Result();
        }
        result.isInvalid = isInvalid;
        return this;
    }

    /**
     * Null when the text is not JSON.
     */
    public static CreateSessionResponse fromJsonString(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            CreateSessionResponse response = new CreateSessionResponse();
            response.ok = json.optBoolean("ok");
            // Stays null when the reply has no "error" object.
            response.error = Error.fromJson(json.optJSONObject("error"));

            JSONObject result = json.optJSONObject("result");
            if (result != null) {
                response.result = new Result();
                // The null fallback keeps access_token null when the key is absent, rather than an
                // empty string.
                response.result.access_token = result.optString("access_token", null);
            }
            return response;
        } catch (Exception ex) {
            // The whole input text goes into the log line.
            JalvibexLog.error(TAG, "Failed to parse json for: " + jsonString, ex, Scope.Generation);
            return null;
        }
    }
}
