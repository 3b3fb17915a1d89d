package com.jalvibex.library;

import java.io.File;

/**
 * Where the library keeps its files: a "jalvibex" directory in the host app's files.
 */
public class FileManager {
    private final File rootDir;

    FileManager(File filesDir) {
        this.rootDir = new File(filesDir, "jalvibex");
    }

    /**
     * The file that logcat writes in its long format.
     */
    public String getLogcatFilePath() {
        return new File(rootDir, "logcat.txt").getPath();
    }

    public File getCrashDir() {
        return new File(rootDir, "crash");
    }

    public File getGenerationsDir() {
        return new File(rootDir, "generations");
    }

    public File getSessionFile() {
        return new File(rootDir, "session.ser");
    }
}
