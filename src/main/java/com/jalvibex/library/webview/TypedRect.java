/*
 * Pairs a type string with an Android Rect and converts it to and from JSON, writing the rect as
 * an object with left, right, top and bottom. fromJsonArray parses a JSON array string element by
 * element through fromJson. Each failure is logged under Scope.Generation rather than thrown.
 */
package com.jalvibex.library.webview;

import android.graphics.Rect;

import com.jalvibex.library.json.JsonConvertible;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.util.JalvibexLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class TypedRect implements JsonConvertible
{
    private static final String TAG = "TypedRect";

    public String type;
    public Rect rect;

    @Override
    public JSONObject toJsonObject()
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            // putOpt leaves out the key when type is null, and a null rect is likewise omitted, so
            // fromJson reads such output back with null fields.
            jsonObject.putOpt("type", type);
            if (rect != null)
            {
                JSONObject rectJson = new JSONObject();
                rectJson.put("left", rect.left);
                rectJson.put("right", rect.right);
                rectJson.put("top", rect.top);
                rectJson.put("bottom", rect.bottom);
                jsonObject.put("rect", rectJson);
            }
        }
        catch (Exception e)
        {
            JalvibexLog.error(TAG, "Failed to convert to json.", e, Scope.Generation);
        }

        return jsonObject;
    }

    public static TypedRect fromJson(JSONObject json)
    {
        try
        {
            TypedRect typedRect = new TypedRect();
            if (json.has("type"))
            {
                typedRect.type = json.getString("type");
            }

            if (json.has("rect"))
            {
                typedRect.rect = new Rect();
                JSONObject rectJson = json.getJSONObject("rect");
                // All four sides are required: a single missing key throws, and the whole object
                // comes back null.
                typedRect.rect.left = rectJson.getInt("left");
                typedRect.rect.right = rectJson.getInt("right");
                typedRect.rect.top = rectJson.getInt("top");
                typedRect.rect.bottom = rectJson.getInt("bottom");
            }

            return typedRect;
        }
        catch (Exception e)
        {
            JalvibexLog.error(TAG, "Failed to parse json for: " + json.toString(), e, Scope.Generation);
            return null;
        }
    }

    public static TypedRect[] fromJsonArray(String jsonString)
    {
        if (jsonString == null)
        {
            return null;
        }

        try
        {
            JSONArray jsonArray = new JSONArray(jsonString);
            TypedRect[] typedRects = new TypedRect[jsonArray.length()];
            for (int i = 0; i < typedRects.length; i++)
            {
                // An element that fails inside fromJson becomes a null slot. An element that is
                // not an object makes getJSONObject throw, which turns the whole result null. For
                // example, [{"type":"a"}] gives one TypedRect with type "a" and rect null.
                typedRects[i] = TypedRect.fromJson(jsonArray.getJSONObject(i));
            }

            return typedRects;
        }
        catch (Exception e)
        {
            JalvibexLog.error(TAG, "Failed to parse json for: " + jsonString, e, Scope.Generation);
            return null;
        }
    }
}
