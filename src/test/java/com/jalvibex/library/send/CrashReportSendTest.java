/*
 * Each test starts the core, crashes a background thread and starts the core again with the same
 * token, then waits for the session request and the bundle upload before reading what the stub
 * server received. The server accepts two of the three tokens, so the tests cover a sent bundle
 * and its zipped files, an unknown token whose session is marked invalid and whose report stays
 * stored, and an offline start whose report waits in CreateIssue until a start with the network
 * back. startAndAwaitSending and unzip are public and are also used by EventsOnlyRecordingTest.
 */
package com.jalvibex.library.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.LaunchOptions;
import com.jalvibex.library.attachment.Attachment;
import com.jalvibex.library.data.GenerationInfo;
import com.jalvibex.library.events.JalvibexLogLevel;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;

import stubserver.JalvibexServer;
import stubserver.StubServer;

/**
 * A crash is sent at the host's next start of the library, to the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashReportSendTest {
    private static final String SENT_TOKEN = "crash-report-app";
    private static final String OFFLINE_TOKEN = "offline-report-app";
    /**
     * Left out of the server's accepted tokens.
     */
    private static final String UNKNOWN_TOKEN = "unknown-app";

    private final Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * An instance field, so JUnit gives each test a fresh object and the attachments provider
     * added in one test does not reach the others.
     */
    private final LaunchOptions options = new LaunchOptions(false, JalvibexLogLevel.Info);

    /**
     * The server starts inside the test, as every other test starts it: started before Robolectric has set up
     * its security providers, its TLS context would fail on the first handshake of a later test.
     */
    @Before
    public void startServerAndSwallowCrashes() throws Exception {
        System.setProperty("stub.jalvibex.appTokens", SENT_TOKEN + "," + OFFLINE_TOKEN);
        StubServer.start();
        // The core passes each crash on to this no-op, so the test threads' exceptions end
        // quietly.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> { });
    }

    @After
    public void stopCore() {
        // Stops the singleton so the next test's start begins from a stopped core.
        JalvibexCore.getInstance().stop();
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
    }

    @Test
    public void crashIsBundledUploadedAndCleanedUp() throws Exception {
        // The attachment's content is the report's type as text: "Crash" for this report.
        options.withAttachmentsProvider(report -> Collections.singletonList(
                new Attachment("Notes", "notes.txt", report.type.toString().getBytes(StandardCharsets.UTF_8))));
        JalvibexCore core = crashAndRestart(SENT_TOKEN);

        List<byte[]> bundles = JalvibexServer.bundles(SENT_TOKEN);
        // One crash, one bundle.
        assertEquals(1, bundles.size());
        TreeMap<String, String> zip = unzip(bundles.get(0));
        // TreeMap keys are sorted, so the expected list is in alphabetical order, with the
        // attachment under "attachments/".
        assertEquals(Arrays.asList("all_events.json", "api_events.json", "attachments/notes.txt", "crash.json",
                "logs.txt", "manifest.json", "network_events.json", "system_events.json", "system_traces.json", "touches.json",
                "user_events.json", "user_traces.json"), Arrays.asList(zip.keySet().toArray()));
        assertTrue(zip.get("crash.json").contains("IllegalStateException: boom"));
        assertEquals("Crash", zip.get("attachments/notes.txt"));
        String manifest = zip.get("manifest.json");
        // The manifest's JSON writes "/" as "\/", hence the escaped attachment file name.
        assertTrue(manifest, manifest.contains("\"no_video_reason\":\"VideoDisabled\"")
                && manifest.contains("\"filename\":\"crash.json\"") && manifest.contains("\"filename\":\"attachments\\/notes.txt\""));
        // After the upload the generations directory is empty: the sent report is removed.
        assertEquals(0, core.getFileManager().getGenerationsDir().list().length);
    }

    @Test
    public void unknownAppTokenMarksTheSessionInvalidAndSendsNothing() throws Exception {
        JalvibexCore core = crashAndRestart(UNKNOWN_TOKEN);

        // The server refused the token, so the session is marked invalid.
        assertTrue(core.getSessionStore().getSession().result.isInvalid);
        assertTrue(JalvibexServer.bundles(UNKNOWN_TOKEN).isEmpty());
        // The report is kept, not sent or dropped.
        assertEquals(1, core.getResourceStore().loadGenerations().size());
    }

    @Test
    public void withoutNetworkTheCrashWaitsForALaterStart() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(connectivity);
        // Kept so the network can be restored for the second start.
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        // A null active network makes the device look offline.
        network.setActiveNetworkInfo(null);

        JalvibexCore core = crashAndRestart(OFFLINE_TOKEN);
        assertTrue(JalvibexServer.bundles(OFFLINE_TOKEN).isEmpty());
        // The report was stored but waits in CreateIssue for a start with a network.
        assertEquals(GenerationInfo.State.CreateIssue, core.getResourceStore().loadGenerations().get(0).BundleState);

        network.setActiveNetworkInfo(connected);
        // With the network back the waiting report is sent and then removed.
        core = startAndAwaitSending(OFFLINE_TOKEN, options);
        assertEquals(1, JalvibexServer.bundles(OFFLINE_TOKEN).size());
        assertTrue(core.getResourceStore().loadGenerations().isEmpty());
    }

    private JalvibexCore crashAndRestart(String appToken) throws Exception {
        // This start's generation records the crash.
        JalvibexCore.start(RuntimeEnvironment.getApplication(), appToken, options);
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        // join makes sure the crash is handled before the restart.
        thread.join();
        return startAndAwaitSending(appToken, options);
    }

    /**
     * The session task runs on the pool; the bundle task is the last on the serial executor.
     */
    public static JalvibexCore startAndAwaitSending(String appToken, LaunchOptions options) throws Exception {
        // This start finds the stored report and begins sending it.
        JalvibexCore core = JalvibexCore.start(RuntimeEnvironment.getApplication(), appToken, options);
        SendManager.getInstance().getSessionFuture().get();
        // A no-op queued on AsyncTask's serial executor runs only after every task queued before
        // it, so get() returns once the bundle task has finished.
        FutureTask<Void> sent = new FutureTask<>(() -> { }, null);
        AsyncTask.SERIAL_EXECUTOR.execute(sent);
        sent.get();
        return core;
    }

    public static TreeMap<String, String> unzip(byte[] bytes) throws Exception {
        TreeMap<String, String> files = new TreeMap<>();
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes));
        // getNextEntry moves the stream to the next entry and returns null after the last one.
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            // IOUtils reads to the end of the current entry only; each entry is taken as UTF-8
            // text.
            files.put(entry.getName(), IOUtils.toString(zip, StandardCharsets.UTF_8));
        }
        return files;
    }
}
