/*
 * Saves and loads whole objects as Gson JSON in one private preferences file, keyed by each
 * class's simple name. Writing null removes a key, so every getter here returns null both for
 * nothing stored and for an emptied list. Removing one spray log reads the array, filters it and
 * writes the rest back.
 */
package com.ralsavik.precisionlabs.mixtank.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Keeps objects across launches as JSON in the "PreserveObject" preferences file, one entry per
 * type: the favourite products, and the recipes, precautions and spray logs that older versions
 * kept here before the database (moved into it at start-up). A getter returns null when nothing
 * is stored.
 */
public class PreserveObjectManager {
    private static final String PREFERENCES_NAME = "PreserveObject";

    public static SprayLogData[] getSprayLogFromPreserveObject(Context context) {
        return read(context, SprayLogData[].class);
    }

    public static void removeSprayLogFromPreserveObject(Context context, int sprayLogID) {
        SprayLogData[] sprayLogs = getSprayLogFromPreserveObject(context);
        if (sprayLogs == null)
            return;
        ArrayList<SprayLogData> kept = new ArrayList<>();
        for (SprayLogData sprayLog : sprayLogs) {
            if (sprayLog.sprayLogID != sprayLogID)
                kept.add(sprayLog);
        }
        // Writing null when nothing is left removes the key; for example removing id 4 from a
        // one-item array makes the getter return null, not an empty array.
        write(context, SprayLogData[].class, kept.isEmpty() ? null : kept.toArray(new SprayLogData[0]));
    }

    public static MixingOrderData[] getMixingOrderFromPreserveObject(Context context) {
        return read(context, MixingOrderData[].class);
    }

    public static void removeAllMixingOrderFromPreserveObject(Context context) {
        write(context, MixingOrderData[].class, null);
    }

    /**
     * Returns the first precaution whose recipeID matches, or null when none does or nothing is
     * stored.
     */
    public static MixingOrderPrecaution getMixingOrderPrecationFromRecipeID(Context context, int recipeID) {
        MixingOrderPrecaution[] precautions = read(context, MixingOrderPrecaution[].class);
        if (precautions != null) {
            for (MixingOrderPrecaution precaution : precautions) {
                if (precaution.recipeID == recipeID)
                    return precaution;
            }
        }
        return null;
    }

    public static FavoriteProduct getAllFavoriteProducts(Context context) {
        return read(context, FavoriteProduct.class);
    }

    public static void removeFavoriteProduct(Context context) {
        write(context, FavoriteProduct.class, null);
    }

    /**
     * The whole object is replaced, so callers pass the full list, not one product.
     */
    public static void addFavoriteProduct(Context context, FavoriteProduct favoriteProduct) {
        write(context, FavoriteProduct.class, favoriteProduct);
    }

    private static <T> T read(Context context, Class<T> type) {
        // The key is the simple class name, which for an array type ends in brackets, for example
        // "SprayLogData[]", so arrays and single objects of one class never share a key.
        String json = getPreferences(context).getString(type.getSimpleName(), null);
        return json == null ? null : new Gson().fromJson(json, type);
    }

    /**
     * A null value removes the entry.
     */
    private static void write(Context context, Class<?> type, Object value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (value == null)
            editor.remove(type.getSimpleName());
        else
            editor.putString(type.getSimpleName(), new Gson().toJson(value));
        // commit writes synchronously on the calling thread, and its result is ignored.
        editor.commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
