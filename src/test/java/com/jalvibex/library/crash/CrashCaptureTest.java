package com.jalvibex.library.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.LaunchOptions;
import com.jalvibex.library.events.JalvibexLogLevel;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashCaptureTest {
    private final Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
    private final List<Throwable> handedOn = new ArrayList<Throwable>();

    @After
    public void restoreHandler() {
        JalvibexCore.getInstance().stop();
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
    }

    @Test
    public void crashIsRecordedOncePerSignaturesAndHandedOn() throws Exception {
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
        crashOn("worker", crash);
        crashOn("other", new IllegalArgumentException("other", crash));

        assertEquals(3, handedOn.size());
        File[] recorded = core.getFileManager().getCrashDir().listFiles();
        StringBuilder json = new StringBuilder();
        int crashFiles = 0;
        for (File file : recorded) {
            if (file.getName().startsWith("crash_")) {
                crashFiles++;
                json.append(FileUtils.readFileToString(file, Charset.forName("UTF-8")));
            }
        }
        assertEquals(2, crashFiles);
        assertTrue(json.toString(), json.indexOf("\"Thread\":\"worker\"") >= 0
                && json.indexOf("IllegalStateException: boom") >= 0
                && json.indexOf("\"Thread\":\"other\"") >= 0);
    }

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
