package com.jalvibex.library.json;

import org.json.JSONObject;

public final class JsonStringifier {
    private JsonStringifier() {
    }

    /**
     * The compact JSON text of the object.
     */
    public static String stringify(JSONObject jsonObject) {
        return jsonObject.toString();
    }
}
