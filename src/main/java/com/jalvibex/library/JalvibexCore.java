/*
 * Keeps one process-wide core in a static field and lets the other parts reach its shared state
 * through getInstance() and the getters. start builds the core, publishes it, installs a crash
 * listener, starts the logcat watcher, registers three sets of activity callbacks and sends the
 * generations left waiting. The lifecycle tracker keeps the foreground count and the current
 * activity up to date, and starts ScreenCapture on the first resume with the video mode in force
 * at that moment. A crash is written at once as a closed generation by saveCrashReport. stop
 * undoes the registrations and shuts down both executors.
 */
package com.jalvibex.library;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.jalvibex.library.attachment.Report;
import com.jalvibex.library.capture.ScreenCapture;
import com.jalvibex.library.crash.CrashHandler;
import com.jalvibex.library.crash.CrashStorage;
import com.jalvibex.library.data.CrashInfo;
import com.jalvibex.library.data.NoVideoReason;
import com.jalvibex.library.data.SendBundleInfo;
import com.jalvibex.library.data.StorageType;
import com.jalvibex.library.data.VideoInfoItem;
import com.jalvibex.library.events.ActivityLifecycleAdapter;
import com.jalvibex.library.events.EventHistory;
import com.jalvibex.library.events.EventTimestamps;
import com.jalvibex.library.events.LogRecorder;
import com.jalvibex.library.events.TraceRecorder;
import com.jalvibex.library.events.holder.EventsHolder;
import com.jalvibex.library.events.tracker.EventsTracker;
import com.jalvibex.library.logcat.LogcatWatcher;
import com.jalvibex.library.network.WebNetworkOptions;
import com.jalvibex.library.privacy.SecureViewsTracker;
import com.jalvibex.library.resourcestore.FrameState;
import com.jalvibex.library.resourcestore.ResourceStore;
import com.jalvibex.library.send.SendManager;
import com.jalvibex.library.send.SessionStore;
import com.jalvibex.library.serverapi.data.Environment;
import com.jalvibex.library.serverapi.data.ScreenshotAttrs;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.util.DeviceInfoProvider;
import com.jalvibex.library.util.IoUtils;
import com.jalvibex.library.util.JalvibexLog;
import com.jalvibex.library.util.gui.ScreenHelper;
import com.jalvibex.library.webview.WebViewInjector;
import com.jalvibex.library.webview.WebViewTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The library's core. The host app starts it once, from its Application; the core creates the
 * parts, sets them going and hands them to each other through getInstance().
 */
public class JalvibexCore {
    private static final String TAG = "JalvibexCore";
    /**
     * One for every core, as the screen capture keeps it.
     */
    private static final Object LOCK = new Object();
    /**
     * Volatile because start writes it under the class lock while getInstance reads it without
     * one, so readers on any thread see the core once it is published.
     */
    private static volatile JalvibexCore instance;

    /**
     * Whether the screen capture writes blank frames now (see ScreenCapture.isRecording).
     */
    public static class RecordingState {
        /**
         * Written by onRecordingStateChanged from the capture's side and read elsewhere without a
         * lock; volatile makes each write visible.
         */
        private volatile boolean active;

        public boolean isActive() {
            return active;
        }
    }

    /**
     * Whether the recording has video: as the host chose, unless the user refused the capture.
     */
    public enum VideoMode {
        Enabled,
        Disabled,
        UserDisabled
    }

    /**
     * Fed by the lifecycle tracker: onAppGoToForeground when the started count rises from 0, and
     * onActivityResumed on every resume.
     */
    public final EventTimestamps eventTimestamps = new EventTimestamps();

    private final Application application;
    private final LaunchOptions launchOptions;
    /**
     * Single-threaded, so tasks run one at a time in the order they are submitted; stop shuts it
     * down, and tasks submitted after that are rejected.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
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
    private final EventsTracker eventsTracker = new EventsTracker();
    private final EventHistory touchEventStorage = new EventHistory();
    private final SecureViewsTracker secureViewsTracker = new SecureViewsTracker();
    private final FrameState frameState = new FrameState();
    private final RecordingState recordingState = new RecordingState();
    private final ScreenHelper screenHelper = new ScreenHelper();
    private final WebNetworkOptions webNetworkOptions = new WebNetworkOptions(true);
    private final WebViewInjector webViewInjector = new WebViewInjector();
    private final WebViewTracker webViewTracker = new WebViewTracker(webViewInjector);
    /**
     * Starts from the launch options; setVideoMode changes it, and it is read when the capture
     * starts and when a crash report is saved.
     */
    private volatile VideoMode videoMode;
    private volatile Activity activityContext;
    /**
     * Activities between onActivityStarted and onActivityStopped; 0 means the app is in the
     * background (see isPaused).
     */
    private volatile int startedActivities;
    /**
     * Null until the first resume; once set it stays set, so later resumes do not start the
     * capture again.
     */
    private volatile ScreenCapture screenCapture;
    /**
     * Not final because start creates it after the constructor, once the core is already
     * published.
     */
    private CrashHandler crashHandler;

    /**
     * Knows the activity on the screen and whether the app is in the foreground, records the
     * activities' changes as system events, sees their windows' touches, and starts the screen
     * capture with the first activity that resumes.
     */
    private final ActivityLifecycleAdapter activityTracker = new ActivityLifecycleAdapter() {
        @Override
        public void onActivityStarted(Activity activity) {
            // The post-increment compares the old count: A started (0 to 1) counts as returning to
            // the foreground, B started (1 to 2) does not, and A stopped takes the count back to
            // 1.
            if (startedActivities++ == 0) {
                eventTimestamps.onAppGoToForeground();
            }
            record(activity, "Started");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Set before the capture starts below, so the capture and anything it calls see this
            // activity through getActivityContext.
            activityContext = activity;
            eventTimestamps.onActivityResumed();
            // Each resumed activity's window is hooked, so touches are seen whichever activity is
            // on the screen.
            touchEventStorage.hook(activity.getWindow());
            record(activity, "Resumed");
            if (screenCapture == null) {
                screenCapture = ScreenCapture.getInstance();
                // Video is requested only in Enabled mode; Disabled and UserDisabled both pass
                // false here.
                screenCapture.start(activity, resourceStore.getVideoInfo(), videoMode == VideoMode.Enabled, false);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Cleared only if the paused activity is still the recorded one, so a late pause
            // cannot erase an activity that resumed since.
            if (activityContext == activity) {
                activityContext = null;
            }
            record(activity, "Paused");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Pairs with the increment above; returning to 0 makes isPaused true.
            startedActivities--;
            record(activity, "Stopped");
        }

        // Each change becomes an "Activity" system event stamped with wall-clock milliseconds,
        // carrying the class name and the state.
        private void record(Activity activity, String state) {
            eventsTracker.add(EventsTracker.SYSTEM_EVENTS, EventsTracker.event(System.currentTimeMillis(), "Activity",
                    "name", activity.getClass().getName(), "state", state));
        }
    };

    private JalvibexCore(Application application, String appToken, LaunchOptions launchOptions) {
        this.application = application;
        this.launchOptions = launchOptions;
        this.fileManager = new FileManager(application.getFilesDir());
        this.crashStorage = new CrashStorage(fileManager.getCrashDir());
        this.resourceStore = new ResourceStore(fileManager.getGenerationsDir());
        this.sessionStore = new SessionStore(fileManager.getSessionFile());
        this.sendManager = new SendManager(appToken);
        // Under the files directory this gives jalvibex/crash, jalvibex/generations and
        // jalvibex/session.ser for the stores built above.
        this.videoMode = launchOptions.isVideoEnabled() ? VideoMode.Enabled : VideoMode.Disabled;
    }

    /**
     * Starts the library for the host app: crashes are recorded from now on, each as a generation
     * that waits to be sent, and the app's logcat records are captured; from the first activity
     * on, the screen (or its events only) is recorded, and WebViews are tracked. The generations
     * waiting from earlier runs are sent. A second start replaces the core started before.
     */
    public static synchronized JalvibexCore start(Application application, String appToken, LaunchOptions options) {
        // The old core's callbacks are unregistered and its executors shut down, so two cores
        // never both receive lifecycle events.
        if (instance != null) {
            instance.stop();
        }

        final JalvibexCore core = new JalvibexCore(application, appToken, options);
        // Published before anything else is set up, so parts that call getInstance during setup
        // reach the new core.
        instance = core;

        core.crashHandler = new CrashHandler();
        core.crashHandler.setListener(new CrashHandler.CrashListener() {
            @Override
            public void onCrash(CrashInfo crashInfo) {
                // The report is saved before the signatures reach the handler, so the crash's
                // generation is written first.
                core.saveCrashReport(crashInfo);
                core.crashHandler.addSignatures(crashInfo.signatures);
            }
        });
        core.traceRecorder.start();
        application.registerActivityLifecycleCallbacks(core.activityTracker);
        // The same ScreenCapture singleton's callbacks are removed again in stop.
        application.registerActivityLifecycleCallbacks(ScreenCapture.getInstance().getActivityLifecycleCallbacks());
        application.registerActivityLifecycleCallbacks(core.webViewInjector.getActivityCallbacks());
        // Sends the generations that earlier runs left waiting, including the crash reports
        // written by saveCrashReport.
        core.sendManager.sendWaiting();

        return core;
    }

    /**
     * Written at once, since the process ends right after the crash is handed on. The next start
     * sends it. The capture stops, so that its last fragment is complete; its last frame is the
     * report's screenshot.
     */
    private void saveCrashReport(CrashInfo crashInfo) {
        // Read before the capture stops, so the screenshot file and the closed generation use the
        // same generation number.
        int generation = resourceStore.getCurrentGeneration();
        SendBundleInfo info = new SendBundleInfo();
        info.Type = Report.Type.Crash;
        info.Severity = Report.Severity.Critical;
        info.CrashInfo = crashInfo;
        try {
            if (screenCapture != null) {
                // The last frame is taken only when frameState says one is available, and before
                // stop is called.
                Bitmap screenshot = frameState.isAvailable() ? screenCapture.getLastFrame() : null;
                screenCapture.stop();
                if (screenshot != null) {
                    info.ScreenshotAttrs = saveScreenshot(screenshot, generation);
                }
            }

            info.VideoInfo = resourceStore.getVideoInfo();
            // Enabled gives NotRecorded, UserDisabled gives UserDisabled and Disabled gives
            // VideoDisabled. The loop below clears the reason if any fragment has video: with
            // video enabled and one fragment whose HasVideo is true, the reason ends up null.
            info.NoVideoReason = videoMode == VideoMode.Enabled ? NoVideoReason.NotRecorded
                    : videoMode == VideoMode.UserDisabled ? NoVideoReason.UserDisabled : NoVideoReason.VideoDisabled;
            for (Map.Entry<String, VideoInfoItem> fragment : resourceStore.getVideoInfo().getEntries()) {
                if (fragment.getValue().HasVideo) {
                    info.NoVideoReason = null;
                }
            }
            resourceStore.closeGeneration(info);
        } catch (IOException ex) {
            // An IOException from saving the screenshot or closing the generation is only logged,
            // so the listener still goes on to hand over the signatures.
            JalvibexLog.error(TAG, "Failed to save the crash report.", ex, Scope.Generation);
        }
    }

    /**
     * Writes the frame as a PNG, which ignores the quality of 100, and returns the bitmap's width
     * and height for the report.
     */
    private ScreenshotAttrs saveScreenshot(Bitmap screenshot, int generation) throws IOException {
        File file = new File(resourceStore.getScreenshotFilePath(generation, StorageType.Internal));
        IoUtils.createFile(file, true);
        OutputStream out = new FileOutputStream(file);
        try {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }

        ScreenshotAttrs attrs = new ScreenshotAttrs();
        attrs.width = screenshot.getWidth();
        attrs.height = screenshot.getHeight();
        return attrs;
    }

    /**
     * Null before the first start.
     */
    public static JalvibexCore getInstance() {
        return instance;
    }

    /**
     * Stops the capture. Crashes are still recorded and handed on.
     */
    public void stop() {
        traceRecorder.stop();
        application.unregisterActivityLifecycleCallbacks(activityTracker);
        application.unregisterActivityLifecycleCallbacks(ScreenCapture.getInstance().getActivityLifecycleCallbacks());
        application.unregisterActivityLifecycleCallbacks(webViewInjector.getActivityCallbacks());
        if (screenCapture != null) {
            screenCapture.stop();
        }
        // shutdown lets queued tasks finish but rejects new ones; the crash handler is left in
        // place.
        executor.shutdown();
        scheduledExecutor.shutdown();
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

    public ScheduledExecutorService getScheduledExecutor() {
        return scheduledExecutor;
    }

    public Object getLock() {
        return LOCK;
    }

    public EventsTracker getEventsTracker() {
        return eventsTracker;
    }

    /**
     * The touches of the last seconds.
     */
    public EventHistory getTouchEventStorage() {
        return touchEventStorage;
    }

    public SecureViewsTracker getSecureViewsTracker() {
        return secureViewsTracker;
    }

    public FrameState getFrameState() {
        return frameState;
    }

    public RecordingState getRecordingState() {
        return recordingState;
    }

    /**
     * Called by the capture on each frame, so it does little.
     */
    public void onRecordingStateChanged() {
        // True only while a capture exists and reports that it is recording; it reads volatile
        // fields and takes no lock, since it runs on every frame.
        recordingState.active = screenCapture != null && screenCapture.isRecording();
    }

    public void setVideoMode(VideoMode videoMode) {
        // Affects the next capture start and the next crash report; a capture that is already
        // running is not restarted here.
        this.videoMode = videoMode;
    }

    public ScreenHelper getScreenHelper() {
        return screenHelper;
    }

    /**
     * The activity on the screen, or null.
     */
    public Activity getActivityContext() {
        return activityContext;
    }

    /**
     * No activity of the app is started: the screen shows another app.
     */
    public boolean isPaused() {
        // Depends only on the started count, so it is true before the first activity starts.
        return startedActivities == 0;
    }

    public WebViewTracker getWebViewTracker() {
        return webViewTracker;
    }

    public WebNetworkOptions getWebNetworkOptions() {
        return webNetworkOptions;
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
