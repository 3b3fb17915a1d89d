package com.jalvibex.library.webview;

import android.view.View;
import android.view.ViewGroup.OnHierarchyChangeListener;

/**
 * Hands each call on to the listener that the view group had before (null when none).
 */
class HierarchyListenerWrapper implements OnHierarchyChangeListener {
    private final OnHierarchyChangeListener wrapped;

    HierarchyListenerWrapper(OnHierarchyChangeListener wrapped) {
        this.wrapped = wrapped;
    }

    OnHierarchyChangeListener getWrapped() {
        return wrapped;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        if (wrapped != null) {
            wrapped.onChildViewAdded(parent, child);
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        if (wrapped != null) {
            wrapped.onChildViewRemoved(parent, child);
        }
    }
}
