/*
 * Holds the set of known crash signatures and converts it to and from JSON of the form
 * {"Signatures": [...]} for storage.
 */
package com.jalvibex.library.crash;

import com.jalvibex.library.json.JsonConvertible;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.util.JalvibexLog;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashSignatures implements JsonConvertible {
    private static final String TAG = "CrashSignatures";

    public final HashSet<String> signatures = new HashSet<String>();

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            // On failure the error is logged and an empty object is returned, which fromJson reads
            // back as an empty set.
            jsonObject.put("Signatures", new JSONArray(signatures));
        } catch (Exception ex) {
            JalvibexLog.error(TAG, "Failed to convert to json.", ex, Scope.Generation);
        }

        return jsonObject;
    }

    /**
     * Returns null for null input or text that fails to parse, and an empty set when the
     * Signatures key is absent; repeated strings in the array collapse into one entry of the
     * HashSet.
     */
    public static CrashSignatures fromJson(String jsonString) {
        if (jsonString == null) {
            return null;
        }

        CrashSignatures crashSignatures = new CrashSignatures();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            if (jsonObject.has("Signatures")) {
                JSONArray signaturesArray = jsonObject.getJSONArray("Signatures");
                for (int i = 0; i < signaturesArray.length(); i++) {
                    crashSignatures.signatures.add(signaturesArray.getString(i));
                }
            }
        } catch (Exception ex) {
            JalvibexLog.error(TAG, "Failed to parse json for: " + jsonString, ex, Scope.Generation);
            crashSignatures = null;
        }

        return crashSignatures;
    }
}
