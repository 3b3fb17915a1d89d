/*
 * Installs a recording default handler before the core starts, crashes three threads in turn, and
 * checks that all three crashes are handed on to that handler while only two reports are stored.
 * The same exception thrown twice on "worker" gives one report; a different exception on "other",
 * with the first as its cause, gives its own. Reports are read back from the resource store by
 * generation and storage type, in the order loadGenerations returns them.
 */
package com.jalvibex.library.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.LaunchOptions;
import com.jalvibex.library.data.CrashInfo;
import com.jalvibex.library.data.GenerationInfo;
import com.jalvibex.library.events.JalvibexLogLevel;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashCaptureTest {
    /**
     * Taken before the test replaces it, so restoreHandler can put it back.
     */
    private final Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * Every throwable that reaches the test's handler; it must hold all three crashes even though
     * one is not stored.
     */
    private final List<Throwable> handedOn = new ArrayList<Throwable>();

    @After
    public void restoreHandler() {
        JalvibexCore.getInstance().stop();
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
    }

    @Test
    public void crashIsRecordedOncePerSignaturesAndHandedOn() throws Exception {
        // Set before start, so this is the handler the core passes crashes on to.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                handedOn.add(throwable);
            }
        });
        JalvibexCore core = JalvibexCore.start(RuntimeEnvironment.getApplication(), "token",
                new LaunchOptions(false, JalvibexLogLevel.Info));

        IllegalStateException crash = new IllegalStateException("boom");
        crashOn("worker", crash);
        // The same instance on a thread of the same name: counted as a duplicate, not a new
        // report.
        crashOn("worker", crash);
        // Another type on another thread, wrapping the first: a distinct report.
        crashOn("other", new IllegalArgumentException("other", crash));

        assertEquals(3, handedOn.size());
        List<GenerationInfo> reports = core.getResourceStore().loadGenerations();
        // Three crashes, two reports.
        assertEquals(2, reports.size());
        // The first stored report belongs to the first crash, on "worker".
        CrashInfo first = core.getResourceStore().loadSendBundleInfo(reports.get(0).Generation, reports.get(0).StorageType).CrashInfo;
        CrashInfo second = core.getResourceStore().loadSendBundleInfo(reports.get(1).Generation, reports.get(1).StorageType).CrashInfo;
        assertEquals("worker", first.thread);
        assertTrue(first.stack, first.stack.contains("IllegalStateException: boom"));
        assertEquals("other", second.thread);
    }

    /**
     * join returns only after the thread's uncaught exception has been handled, so the crashes
     * happen strictly one after another.
     */
    private static void crashOn(String name, final RuntimeException crash) throws InterruptedException {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                throw crash;
            }
        }, name);
        thread.start();
        thread.join();
    }
}
