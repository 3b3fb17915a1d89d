package com.ralsavik.precisionlabs.mixtank.spraylog;

/**
 * Told by CustomScrollViewForSoftKeyboard when the soft keyboard opens or closes.
 */
public interface KeyboardStateListener {

    void keyboardStateChanged(boolean isKeyboardOpen);
}
