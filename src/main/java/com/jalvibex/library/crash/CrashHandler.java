/*
 * Installs itself as the process-wide handler for uncaught exceptions and, when a listener is set,
 * reports a crash to it unless all of the crash's signatures are already known. The known
 * signatures are loaded lazily from crash storage on first use and guarded by lock; addSignatures
 * merges new ones and saves the whole set back. Each crash is then passed on to the handler that
 * was the default before construction, so that earlier behavior still runs.
 */
package com.jalvibex.library.crash;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.data.CrashInfo;
import com.jalvibex.library.util.CollectionUtils;

import java.util.ArrayList;

public class CrashHandler {
    private static final String TAG = "CrashHandler";

    public interface CrashListener {
        void onCrash(CrashInfo crashInfo);
    }

    private CrashListener listener;
    private final Object lock = new Object();
    private CrashSignatures signatures;
    private ChainedHandler defaultHandler;

    public CrashHandler() {
        // A ChainedHandler that is already the default is replaced, keeping the handler it
        // passes on to, rather than wrapped a second time.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        defaultHandler = new ChainedHandler(current instanceof ChainedHandler
                ? ((ChainedHandler) current).previousHandler : current);
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    public void setListener(CrashListener listener) {
        this.listener = listener;
    }

    private CrashSignatures getSignatures() {
        synchronized (lock) {
            ensureLoaded();
        }
        // signatures is read after ensureLoaded has set it under the lock, and nothing here sets
        // it back to null.
        return signatures;
    }

    public void addSignatures(ArrayList<String> additional) {
        if (CollectionUtils.isEmpty(additional)) {
            return;
        }

        synchronized (lock) {
            ensureLoaded();
            // HashSet.addAll drops duplicates, so saving after repeated calls with the same
            // signatures writes an unchanged set.
            signatures.signatures.addAll(additional);
            JalvibexCore.getInstance().getCrashStorage().saveSignatures(signatures);
        }
    }

    private void ensureLoaded() {
        if (signatures == null) {
            signatures = JalvibexCore.getInstance().getCrashStorage().loadSignatures();
            if (signatures == null) {
                signatures = new CrashSignatures();
            }
        }
    }

    /**
     * With callCurrent false the crash is reported to the listener but not passed on to the
     * previous handler.
     */
    public void handleUncaught(Thread thread, Throwable exception, boolean callCurrent) {
        defaultHandler.reportCrash(thread, exception, callCurrent);
    }

    /**
     * previousHandler is the prior handler, not this one; it is null when there was none.
     */
    private class ChainedHandler implements Thread.UncaughtExceptionHandler {
        private Thread.UncaughtExceptionHandler previousHandler;

        public ChainedHandler(Thread.UncaughtExceptionHandler previousHandler) {
            this.previousHandler = previousHandler;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            reportCrash(thread, throwable, true);
        }

        /**
         * reportCrash never adds signatures itself; only addSignatures grows the known set, so a
         * crash keeps being reported until its signatures are added.
         */
        public void reportCrash(Thread thread, Throwable throwable, boolean callCurrent) {
            if (listener != null) {
                CrashInfo crashInfo = new CrashInfo(thread, throwable);

                CrashSignatures signatures = getSignatures();
                // We won't log this crash if we already recorded a crash with the
                // same signatures
                if (!signatures.signatures.containsAll(crashInfo.signatures)) {
                    crashInfo.timestamp = System.currentTimeMillis();
                    listener.onCrash(crashInfo);
                }
            }

            // The previous handler runs only after the listener, so the listener always sees the
            // crash first.
            if (callCurrent && previousHandler != null) {
                previousHandler.uncaughtException(thread, throwable);
            }
        }
    }
}
