package com.jalvibex.library.serverapi.data;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The error part of a server response.
 */
public class Error implements Serializable {
    public int code;
    public String message;

    /**
     * Null when the response has no error.
     */
    static Error fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        Error error = new Error();
        error.code = json.optInt("code");
        error.message = json.optString("message", null);
        return error;
    }

    @Override
    public String toString() {
        return "Error{code=" + code + ", message=" + message + "}";
    }
}
