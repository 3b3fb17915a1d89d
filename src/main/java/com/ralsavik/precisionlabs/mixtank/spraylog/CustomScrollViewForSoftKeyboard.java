/*
 * Reports on-screen keyboard state to a listener by watching this scroll view's height. When the
 * height shrinks it reports true. When it grows or stays the same it reports false. The first
 * layout, where the old height is 0, reports nothing.
 */
package com.ralsavik.precisionlabs.mixtank.spraylog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollViewForSoftKeyboard extends ScrollView {

    private KeyboardStateListener keyboardStateListener;

    public CustomScrollViewForSoftKeyboard(Context context) {
        super(context);
    }

    public CustomScrollViewForSoftKeyboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomScrollViewForSoftKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Expects a listener to be set before the view's height first changes, because onSizeChanged
     * calls it without checking.
     */
    public void setOnKeyboardStateChangeListener(KeyboardStateListener listener) {
        this.keyboardStateListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Example: a height going from 1200 to 700 reports true, and going from 700 to 1200
        // reports false. Going from 0 to 1200 on first layout matches neither branch.
        if (oldh > h) {
            keyboardStateListener.keyboardStateChanged(true);
        } else if (oldh > 0) {
            keyboardStateListener.keyboardStateChanged(false);
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

}
