package com.jalvibex.library;

import android.app.Application;
import android.content.Context;

import com.jalvibex.library.attachment.Report;
import com.jalvibex.library.crash.CrashHandler;
import com.jalvibex.library.crash.CrashStorage;
import com.jalvibex.library.data.CompositeVideoInfo;
import com.jalvibex.library.data.CrashInfo;
import com.jalvibex.library.data.NoVideoReason;
import com.jalvibex.library.data.SendBundleInfo;
import com.jalvibex.library.events.LogRecorder;
import com.jalvibex.library.events.TraceRecorder;
import com.jalvibex.library.events.holder.EventsHolder;
import com.jalvibex.library.logcat.LogcatWatcher;
import com.jalvibex.library.resourcestore.ResourceStore;
import com.jalvibex.library.send.SendManager;
import com.jalvibex.library.send.SessionStore;
import com.jalvibex.library.serverapi.data.Environment;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.util.DeviceInfoProvider;
import com.jalvibex.library.util.JalvibexLog;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The library's core. The host app starts it once, from its Application; the core creates the
 * parts, sets them going and hands them to each other through getInstance().
 */
public class JalvibexCore {
    private static final String TAG = "s";
    private static volatile JalvibexCore instance;

    private final Application application;
    private final LaunchOptions launchOptions;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final FileManager fileManager;
    private final CrashStorage crashStorage;
    private final LogRecorder logRecorder = new LogRecorder();
    private final TraceRecorder traceRecorder = new LogcatWatcher();
    private final RecordingSettings recordingSettings = new RecordingSettings();
    private final DeviceInfoProvider deviceInfoProvider = new DeviceInfoProvider();
    private final EventsHolder eventsHolder = new EventsHolder();
    private final ResourceStore resourceStore;
    private final SessionStore sessionStore;
    private final SendManager sendManager;
    private CrashHandler crashHandler;

    private JalvibexCore(Application application, String appToken, LaunchOptions launchOptions) {
        this.application = application;
        this.launchOptions = launchOptions;
        this.fileManager = new FileManager(application.getFilesDir());
        this.crashStorage = new CrashStorage(fileManager.getCrashDir());
        this.resourceStore = new ResourceStore(fileManager.getGenerationsDir());
        this.sessionStore = new SessionStore(fileManager.getSessionFile());
        this.sendManager = new SendManager(appToken);
    }

    /**
     * Starts the library for the host app: crashes are recorded from now on, each as a generation
     * that waits to be sent, and the app's logcat records are captured. The generations waiting
     * from earlier runs are sent. A second start replaces the core started before.
     */
    public static synchronized JalvibexCore start(Application application, String appToken, LaunchOptions options) {
        if (instance != null) {
            instance.stop();
        }

        final JalvibexCore core = new JalvibexCore(application, appToken, options);
        instance = core;

        core.crashHandler = new CrashHandler();
        core.crashHandler.setListener(new CrashHandler.CrashListener() {
            @Override
            public void onCrash(CrashInfo crashInfo) {
                core.saveCrashReport(crashInfo);
                core.crashHandler.addSignatures(crashInfo.signatures);
            }
        });
        core.traceRecorder.start();
        core.sendManager.sendWaiting();

        return core;
    }

    /**
     * Written at once, since the process ends right after the crash is handed on. The next start
     * sends it.
     */
    private void saveCrashReport(CrashInfo crashInfo) {
        SendBundleInfo info = new SendBundleInfo();
        info.Type = Report.Type.Crash;
        info.Severity = Report.Severity.Critical;
        info.CrashInfo = crashInfo;
        info.VideoInfo = new CompositeVideoInfo(UUID.randomUUID().toString());
        info.NoVideoReason = launchOptions.isVideoEnabled() ? NoVideoReason.NotRecorded : NoVideoReason.VideoDisabled;
        try {
            resourceStore.closeGeneration(info);
        } catch (IOException ex) {
            JalvibexLog.error(TAG, "Failed to save the crash report.", ex, Scope.Generation);
        }
    }

    public static JalvibexCore getInstance() {
        return instance;
    }

    /**
     * Stops the capture. Crashes are still recorded and handed on.
     */
    public void stop() {
        traceRecorder.stop();
        executor.shutdown();
    }

    public Application getApplication() {
        return application;
    }

    public LaunchOptions getLaunchOptions() {
        return launchOptions;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public FileManager getFileManager() {
        return fileManager;
    }

    public CrashStorage getCrashStorage() {
        return crashStorage;
    }

    public CrashHandler getCrashHandler() {
        return crashHandler;
    }

    public LogRecorder getLogRecorder() {
        return logRecorder;
    }

    public RecordingSettings getRecordingSettings() {
        return recordingSettings;
    }

    public DeviceInfoProvider getDeviceInfoProvider() {
        return deviceInfoProvider;
    }

    public EventsHolder getEventsHolder() {
        return eventsHolder;
    }

    public ResourceStore getResourceStore() {
        return resourceStore;
    }

    public SessionStore getSessionStore() {
        return sessionStore;
    }

    public SendManager getSendManager() {
        return sendManager;
    }

    /**
     * The app and device that the server's requests come from.
     */
    public Environment getEnvironment(Context context) {
        return Environment.of(context);
    }
}
