package com.jalvibex.library;

import android.app.Application;

import com.jalvibex.library.crash.CrashHandler;
import com.jalvibex.library.crash.CrashStorage;
import com.jalvibex.library.data.CrashInfo;
import com.jalvibex.library.events.LogRecorder;
import com.jalvibex.library.events.TraceRecorder;
import com.jalvibex.library.logcat.LogcatWatcher;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The library's core. The host app starts it once, from its Application; the core creates the
 * parts, sets them going and hands them to each other through getInstance().
 */
public class JalvibexCore {
    private static volatile JalvibexCore instance;

    private final Application application;
    private final String appToken;
    private final LaunchOptions launchOptions;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final FileManager fileManager;
    private final CrashStorage crashStorage;
    private final LogRecorder logRecorder = new LogRecorder();
    private final TraceRecorder traceRecorder = new LogcatWatcher();
    private CrashHandler crashHandler;

    private JalvibexCore(Application application, String appToken, LaunchOptions launchOptions) {
        this.application = application;
        this.appToken = appToken;
        this.launchOptions = launchOptions;
        this.fileManager = new FileManager(application.getFilesDir());
        this.crashStorage = new CrashStorage(fileManager.getCrashDir());
    }

    /**
     * Starts the library for the host app: crashes are recorded from now on, and the app's logcat
     * records are captured. A second start replaces the core started before.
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
                core.crashStorage.saveCrashInfo(crashInfo);
                core.crashHandler.addSignatures(crashInfo.signatures);
            }
        });
        core.traceRecorder.start();

        return core;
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
}
