/*
 * Checks two LogParser helpers at the end of their input, then the core's logcat capture. The
 * capture test starts the core at Verbose, lets the executor run a no-op so the watcher is in
 * place, appends records to the file the core watches and polls generation 1's log events until
 * the expected count arrives. A record from an hour before start is dropped; the others arrive
 * once each, in order, with their levels, timestamps and multi-line text.
 */
package com.jalvibex.library.logcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.LaunchOptions;
import com.jalvibex.library.events.JalvibexLogLevel;
import com.jalvibex.library.events.tracker.EventsTracker;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * No logcat binary runs here, so the test writes the file that logcat would write.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogcatCaptureTest {
    /**
     * Kept in a field so stopCore can stop it; it stays null in the parser test, which starts no
     * core.
     */
    private JalvibexCore core;

    @After
    public void stopCore() {
        if (core != null) {
            core.stop();
        }
    }

    @Test
    public void parsingAtTheEndOfTheHeaderFindsNothing() {
        ParseState state = new ParseState();
        // In "[ 12 ]" index 4 is the space after "12", so only " ]" is left: no digits, and value
        // stays null.
        LogParser.parseNumber("[ 12 ]".toCharArray(), 4, state);
        assertNull(state.value);
        // From index 3 of "[ i  " only spaces remain up to the end, so nothing is found.
        assertNull(LogParser.peekNonSpace("[ i  ".toCharArray(), 3));
    }

    @Test
    public void logRecordsArriveOnceWithTheirLevels() throws Exception {
        core = JalvibexCore.start(RuntimeEnvironment.getApplication(), "token",
                new LaunchOptions(false, JalvibexLogLevel.Verbose));
        // The watcher starts on the core's executor: once this runs, the file is being watched.
        core.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
        File logFile = new File(core.getFileManager().getLogcatFilePath());
        // Wall-clock time; each record's time is an offset from it.
        long now = System.currentTimeMillis();

        // The first record is dated one hour before now and must not become an event; the next two
        // are one and two seconds ahead, the second with a two-line message.
        append(logFile, record(now - 3600000, 'I', "before start") + record(now + 1000, 'I', "first")
                + record(now + 2000, 'W', "second\nline two"));
        // Waiting for the first two before appending the third makes the third a separate growth
        // of the file, so a record read twice would show as a fourth event.
        awaitEvents(2);
        append(logFile, record(now + 3000, 'E', "third"));
        List<JSONObject> events = awaitEvents(3);

        assertEquals(3, events.size());
        assertEquals(Log.INFO, events.get(0).getInt("level"));
        assertEquals(Log.WARN, events.get(1).getInt("level"));
        assertEquals(Log.ERROR, events.get(2).getInt("level"));
        // The event keeps the record's time to the millisecond: now + 2000.
        assertEquals(now + 2000, events.get(1).getLong("timestamp"));
        String message = events.get(1).getString("message");
        // The message runs from the level letter of the header through both lines, without the
        // blank line that ends the record.
        assertTrue(message, message.endsWith("W/MixTank ]\nsecond\nline two"));
    }

    /**
     * The records in the generation's log events, read under the tracker's lock, which each write holds.
     */
    private List<JSONObject> awaitEvents(int count) throws Exception {
        File file = core.getResourceStore().getRecordedEventsFile(1, EventsTracker.LOGS);
        List<JSONObject> events = new ArrayList<>();
        // Each poll rebuilds the list from the whole file, so its size is the total count; 200
        // polls of 50 ms cap the wait at ten seconds.
        for (int i = 0; i < 200 && events.size() < count; i++) {
            Thread.sleep(50);
            events.clear();
            // Holding the lock keeps a half-written line from being parsed as JSON.
            synchronized (core.getEventsTracker()) {
                // Before the first write the file does not exist, giving an empty list.
                for (String line : file.exists() ? FileUtils.readLines(file, Charset.forName("UTF-8")) : new ArrayList<String>()) {
                    events.add(new JSONObject(line));
                }
            }
        }
        return events;
    }

    private static String record(long time, char level, String message) {
        String date = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time));
        // Header with the date, process 1234, thread 0x1a2f, the level letter and a tag, then the
        // message, then a blank line that ends the record.
        return "[ " + date + "  1234: 0x1a2f " + level + "/MixTank ]\n" + message + "\n\n";
    }

    private static void append(File file, String text) throws Exception {
        // Appends, so earlier records stay and the watcher only sees the file grow.
        FileUtils.write(file, text, Charset.forName("UTF-8"), true);
    }
}
