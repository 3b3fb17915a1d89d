/*
 * Applies an asset font named in XML to a TextView through FontManager's shared cache. The
 * one-argument constructor reads no attributes and keeps the default typeface.
 */
package com.ralsavik.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralsavik.control.navbar.R;

/**
 * A TextView whose typeface is the asset font named by its fontFamily attribute, e.g.
 * app:fontFamily="helveticaltstdlight.ttf".
 */
public class LHTTextView extends TextView {

	public LHTTextView(Context context) {
		super(context);
	}

	public LHTTextView(Context context, AttributeSet attrs) {
		// Passes defStyle 0 so that views inflated from XML take the attribute-reading path below.
		this(context, attrs, 0);
	}

	public LHTTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LHTTextView);
		String fontFamily = array.getString(R.styleable.LHTTextView_fontFamily);
		array.recycle();
		// A missing or empty fontFamily leaves the default typeface.
		if (fontFamily != null && !fontFamily.equals(""))
			setTypeface(FontManager.getInstance(context).getTypeface(fontFamily));
	}
}
