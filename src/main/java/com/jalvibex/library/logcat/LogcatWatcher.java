/*
 * Records logcat output by running a logcat child process that writes to a file, while a
 * LogFileObserver parses that file as it grows. start marks the watcher running and queues
 * startLogcat on the core executor; startLogcat, under the same lock, creates the file, starts the
 * observer and then the process. stop cancels a queued start, destroys the process and stops
 * watching, and flush waits for the observer's current parsing pass. running, logcatProcess,
 * fileObserver and pendingStart are only changed while holding lock.
 */
package com.jalvibex.library.logcat;

import android.os.FileObserver;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.events.TraceRecorder;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.serverapi.data.event.TraceEvent;
import com.jalvibex.library.util.JalvibexLog;
import com.jalvibex.library.util.IoUtils;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Future;

public class LogcatWatcher implements TraceRecorder {
    private static final String TAG = "LogcatWatcher";

    private volatile boolean running;
    private Process logcatProcess;
    private LogFileObserver fileObserver;
    private volatile long startTime;
    private final Object lock = new Object();
    private Future<?> pendingStart;

    @Override
    public void stop() {
        synchronized (lock) {
            if (!running) {
                return;
            }

            if (pendingStart != null) {
                // cancel(false) leaves a running startLogcat alone; since both hold lock, either
                // stop runs first and startLogcat finds running false, or stop runs after and
                // destroys the process that was started.
                pendingStart.cancel(false);
                pendingStart = null;
            }

            running = false;

            if (logcatProcess != null) {
                logcatProcess.destroy();
                logcatProcess = null;
            }

            if (fileObserver != null) {
                fileObserver.stopWatching();
            }
        }
    }

    public void flush() {
        synchronized (lock) {
            if (fileObserver != null) {
                // flush holds lock while it waits, so start and stop block until the current pass
                // finishes.
                Future pending = fileObserver.getPendingTask();

                if (pending != null) {
                    try {
                        pending.get();
                    } catch (Exception ex) {
                        // Ignored, there is nothing left to wait for
                    }
                }
            }
        }
    }

    @Override
    public void start() {
        synchronized (lock) {
            if (running) {
                return;
            }

            running = true;
            // startTime becomes the observer's minTimestamp, so records logged before this start
            // are skipped.
            startTime = System.currentTimeMillis();
            if (logcatProcess == null && pendingStart == null) {
                pendingStart = JalvibexCore.getInstance().getExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            startLogcat();
                        } catch (Exception | OutOfMemoryError ex) {
                            JalvibexLog.error(TAG, "Failed to start logcat listening.", ex, Scope.Generation);
                        }
                    }
                });
            }
        }
    }

    private void startLogcat() {
        synchronized (lock) {
            // The task may run after stop, or after another start already launched logcat, so both
            // conditions are checked again here.
            if (!running || logcatProcess != null) {
                return;
            }

            try {
                String logcatFile = JalvibexCore.getInstance().getFileManager().getLogcatFilePath();

                if (!IoUtils.createFile(new File(logcatFile), true)) {
                    JalvibexLog.warning(TAG, "Failed to create logcat file with path [" + logcatFile + "]",
                            Scope.Generation);
                }

                fileObserver = new LogFileObserver(logcatFile, FileObserver.MODIFY, startTime);
                fileObserver.setStripHeaders(true);
                fileObserver.startWatching();

                char logLevel = JalvibexCore.getInstance().getLaunchOptions().getLogcatLevel().getLogcatSymbol();
                logcatProcess = Runtime.getRuntime().exec(
                        new String[]{"logcat", "-v", "long", "-f", logcatFile, "*:" + logLevel});
            } catch (Exception ex) {
                JalvibexLog.error(TAG, "Failed to start Logcat process", ex, Scope.Generation);
            }

            pendingStart = null;
        }
    }

    @Override
    public HashMap<String, TraceEvent> getTraceEvents() {
        // Nothing to return here. The events are already
        // submitted into the generation of events.
        return null;
    }
}
