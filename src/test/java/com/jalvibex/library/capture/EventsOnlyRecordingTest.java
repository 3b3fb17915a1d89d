/*
 * Starts the library with the test's token and opens one activity, waiting for a fragment file in
 * generation 1's video directory. It then taps the window, appends a logcat-style record to the
 * file the core reads, and switches to a second activity before waiting for a second fragment and
 * for the generation's log events to fill. A crash on a background thread is sent by a restart
 * through CrashReportSendTest's helper, and the zip the stub server received is checked for
 * fragment, lifecycle, touch and log entries.
 */
package com.jalvibex.library.capture;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.LaunchOptions;
import com.jalvibex.library.events.JalvibexLogLevel;
import com.jalvibex.library.events.tracker.EventsTracker;
import com.jalvibex.library.send.CrashReportSendTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.JalvibexServer;
import stubserver.StubServer;

/**
 * Without video, the host's activities are recorded as fragments (empty files, one every five
 * seconds) and events, which a crash report carries to the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventsOnlyRecordingTest {
    /**
     * The same token is given to the stub server's accepted tokens and to both starts of the core,
     * so the server takes this test's bundle.
     */
    private static final String TOKEN = "events-recording-app";

    /**
     * An own subclass, so its class name in the lifecycle events tells it apart from the first,
     * plain Activity.
     */
    public static class SecondActivity extends Activity {
    }

    /**
     * Read when the test instance is built, before the test swaps in its own handler, so stopCore
     * can put the JVM's handler back.
     */
    private final Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * One options object serves both the first start and the restart that sends the crash.
     */
    private final LaunchOptions options = new LaunchOptions(false, JalvibexLogLevel.Info);

    @BeforeClass
    public static void startServer() throws Exception {
        // Set first, so that the token is in place when the stub server starts.
        System.setProperty("stub.jalvibex.appTokens", TOKEN);
        StubServer.start();
    }

    @After
    public void stopCore() {
        // Stops the singleton so a later test's start begins from a stopped core.
        JalvibexCore.getInstance().stop();
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
    }

    @Test
    public void fragmentsAndEventsOfTwoActivitiesReachTheServerWithACrash() throws Exception {
        // Installed before start, so the core passes the crash on to this no-op and the thrown
        // exception ends quietly.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> { });
        JalvibexCore core = JalvibexCore.start(RuntimeEnvironment.getApplication(), TOKEN, options);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // Generation 1 is the one this start records into.
        File fragments = new File(core.getFileManager().getGenerationsDir(), "1/video");
        // Waits up to ten seconds for the first fragment.
        assertTrue(awaitFragments(fragments, 1) >= 1);

        long time = SystemClock.uptimeMillis();
        // A down event at (10, 20) whose down time equals its event time; touches.json is later
        // checked for ACTION_DOWN with x 10.
        first.get().getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 20, 0));
        // Formatted in logcat's header form at the current time, so the record is not older than
        // the start and is kept.
        String date = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        FileUtils.write(new File(core.getFileManager().getLogcatFilePath()), "[ " + date + "  1234: 0x1a2f W/MixTank ]\nrecorded\n\n",
                StandardCharsets.UTF_8, true);
        // Pause, start the second, then stop: the order an activity switch takes on a device.
        first.pause();
        Robolectric.buildActivity(SecondActivity.class).setup();
        first.stop();
        // A second fragment is expected once the second activity is in front.
        assertTrue(awaitFragments(fragments, 2) >= 2);
        File logs = core.getResourceStore().getRecordedEventsFile(1, EventsTracker.LOGS);
        // Polls up to 200 times 50 ms for the log record to be written before the crash ends the
        // generation.
        for (int i = 0; i < 200 && logs.length() == 0; i++) {
            Thread.sleep(50);
        }

        // The exception is uncaught on its own thread, so it reaches the core's handler; join
        // waits until that handler has run.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        thread.join();
        CrashReportSendTest.startAndAwaitSending(TOKEN, options);

        // The only bundle this token has sent.
        TreeMap<String, String> zip = CrashReportSendTest.unzip(JalvibexServer.bundles(TOKEN).get(0));
        String events = zip.get("system_events.json");
        // Splitting on FragmentStart gives more than two pieces only if it occurs at least twice:
        // two occurrences give three pieces.
        assertTrue(events, events.split("\"type\":\"FragmentStart\"").length > 2 && events.contains("\"type\":\"FragmentEnd\""));
        assertTrue(events, events.contains("\"name\":\"" + SecondActivity.class.getName() + "\",\"state\":\"Resumed\""));
        assertTrue(zip.get("touches.json"), zip.get("touches.json").contains("\"action\":\"ACTION_DOWN\",\"x\":10"));
        assertTrue(zip.get("logs.txt"), zip.get("logs.txt").contains("[ " + date + "  1234: 0x1a2f W/MixTank ]\nrecorded"));
    }

    /**
     * The fragments there are once there are count of them, or after ten seconds.
     */
    private static int awaitFragments(File dir, int count) throws InterruptedException {
        // list() is null while the directory does not exist yet; 200 polls of 50 ms give the ten
        // seconds.
        for (int i = 0; i < 200 && (dir.list() == null || dir.list().length < count); i++) {
            Thread.sleep(50);
        }
        // 0 if the directory never appeared.
        return dir.list() == null ? 0 : dir.list().length;
    }
}
