package com.jalvibex.library.json;

import org.json.JSONObject;

/**
 * Every class that could be represented as json object.
 */
public interface JsonConvertible {
    /**
     * Builds the JSON form of this object.
     */
    JSONObject toJsonObject();
}
