/*
 * Builds the server's answer to an issue request by hand from its JSON text; result.endpoint is
 * where the bundle is uploaded, and any parse failure is logged and yields null.
 */
package com.jalvibex.library.serverapi.data;

import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.util.JalvibexLog;

import java.io.Serializable;

import org.json.JSONObject;

public class CreateIssueResponse implements Serializable {
    private static final String TAG = "CreateIssueResponse";

    public boolean ok;
    public Error error;
    public Result result;

    public static class Result implements Serializable {
        public String endpoint;
    }

    /**
     * Null when the text is not JSON.
     */
    public static CreateIssueResponse fromJsonString(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            CreateIssueResponse response = new CreateIssueResponse();
            // optBoolean gives false when "ok" is absent or is not a boolean.
            response.ok = json.optBoolean("ok");
            response.error = Error.fromJson(json.optJSONObject("error"));

            JSONObject result = json.optJSONObject("result");
            if (result != null) {
                response.result = new Result();
                // The null default makes an absent endpoint null rather than empty: {"result":{}}
                // gives a Result with a null endpoint, while no "result" key at all leaves result
                // itself null.
                response.result.endpoint = result.optString("endpoint", null);
            }
            return response;
        } catch (Exception ex) {
            JalvibexLog.error(TAG, "Failed to parse json for: " + jsonString, ex, Scope.Generation);
            return null;
        }
    }

    @Override
    public String toString() {
        return "CreateIssueResponse{ok=" + ok + ", error=" + error
                + ", endpoint=" + (result == null ? null : result.endpoint) + "}";
    }
}
