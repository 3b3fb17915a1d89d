package com.jalvibex.library.events;

import android.os.SystemClock;
import android.support.v7.view.WindowCallbackWrapper;
import android.view.MotionEvent;
import android.view.Window;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.events.tracker.EventsTracker;

import java.util.ArrayDeque;

/**
 * The touches of the last seconds on the windows of the host's activities (see hook), which the
 * capture's privacy conditions ask about; the presses and releases also become "touches" events.
 * A press is a finger put down; a gesture is a finger moved; an event is delayed when it arrives
 * over 100 ms after it happened, and over the threshold when three fingers or more are down. Times
 * are ms since the epoch.
 */
public class EventHistory {
    private static final long KEEP_MS = 3000;
    private static final long DELAY_MS = 100;
    private static final int ANY = 0, PRESS = 1, GESTURE = 2, TWO_FINGER_SWIPE = 3, TWO_FINGER_TAP = 4, DELAYED = 5, THRESHOLD = 6;

    private static class Touch {
        final long time;
        final int action;
        final int pointers;
        final boolean delayed;

        Touch(MotionEvent event) {
            time = System.currentTimeMillis();
            action = event.getActionMasked();
            pointers = event.getPointerCount();
            delayed = SystemClock.uptimeMillis() - event.getEventTime() > DELAY_MS;
        }

        boolean is(int kind) {
            boolean press = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN;
            switch (kind) {
                case PRESS: return press;
                case GESTURE: return action == MotionEvent.ACTION_MOVE;
                case TWO_FINGER_SWIPE: return action == MotionEvent.ACTION_MOVE && pointers == 2;
                case TWO_FINGER_TAP: return press && pointers == 2;
                case DELAYED: return delayed;
                case THRESHOLD: return pointers >= 3;
                default: return true;
            }
        }
    }

    private final ArrayDeque<Touch> touches = new ArrayDeque<>();
    private volatile boolean fingerDown;

    /**
     * Sees the touches and focus changes of the window from now on.
     */
    public void hook(Window window) {
        if (!(window.getCallback() instanceof TouchCallback)) {
            window.setCallback(new TouchCallback(window.getCallback()));
        }
    }

    private void record(MotionEvent event) {
        Touch touch = new Touch(event);
        synchronized (this) {
            touches.addLast(touch);
            while (touches.getFirst().time < touch.time - KEEP_MS) {
                touches.removeFirst();
            }
        }
        fingerDown = touch.action != MotionEvent.ACTION_UP && touch.action != MotionEvent.ACTION_CANCEL;

        if (touch.action != MotionEvent.ACTION_MOVE) {
            int index = event.getActionIndex();
            JalvibexCore.getInstance().getEventsTracker().add(EventsTracker.TOUCHES, EventsTracker.event(touch.time, "Touch",
                    "action", MotionEvent.actionToString(touch.action), "x", event.getX(index), "y", event.getY(index), "pointers", touch.pointers));
        }
    }

    public boolean hasTouches() {
        return count(0, ANY) > 0;
    }

    /**
     * With inProgress, whether a finger is down now.
     */
    public boolean hasTouches(boolean inProgress) {
        return inProgress ? fingerDown : hasTouches();
    }

    public boolean hasTouches(long sinceMs) {
        return count(sinceMs, ANY) > 0;
    }

    public boolean hasPresses() {
        return count(0, PRESS) > 0;
    }

    public boolean hasPresses(long sinceMs) {
        return count(sinceMs, PRESS) > 0;
    }

    public boolean hasGestureSince(long sinceMs) {
        return count(sinceMs, GESTURE) > 0;
    }

    public boolean hasTwoFingerSwipeSince(long sinceMs) {
        return count(sinceMs, TWO_FINGER_SWIPE) > 0;
    }

    public boolean hasTwoFingerDoubleTapSince(long sinceMs) {
        return count(sinceMs, TWO_FINGER_TAP) >= 2;
    }

    public boolean hasDelayedEventsSince(long sinceMs) {
        return count(sinceMs, DELAYED) > 0;
    }

    public boolean hasThresholdEventsSince(long sinceMs) {
        return count(sinceMs, THRESHOLD) > 0;
    }

    private synchronized int count(long sinceMs, int kind) {
        long since = Math.max(sinceMs, System.currentTimeMillis() - KEEP_MS);
        int count = 0;
        for (Touch touch : touches) {
            if (touch.time >= since && touch.is(kind)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Hands every call on to the window's own callback. It records for the core started last.
     */
    private static class TouchCallback extends WindowCallbackWrapper {
        TouchCallback(Window.Callback wrapped) {
            super(wrapped);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            JalvibexCore.getInstance().getTouchEventStorage().record(event);
            return super.dispatchTouchEvent(event);
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            JalvibexCore.getInstance().eventTimestamps.onWindowFocusChanged(hasFocus);
            super.onWindowFocusChanged(hasFocus);
        }
    }
}
