package com.ralsavik.textview;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads typefaces from the app's assets by file name (e.g. "helveticaltstdlight.ttf") and keeps each
 * one, so a font file is read only once per process.
 */
public class FontManager {

	private static FontManager sharedInstance;
	private final Context context;
	private final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

	private FontManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized FontManager getInstance(Context context) {
		if (sharedInstance == null)
			sharedInstance = new FontManager(context);
		return sharedInstance;
	}

	public synchronized Typeface getTypeface(String fontFile) {
		Typeface typeface = typefaces.get(fontFile);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), fontFile);
			typefaces.put(fontFile, typeface);
		}
		return typeface;
	}
}
