package com.jalvibex.library.crash;

import com.jalvibex.library.data.CrashInfo;
import com.jalvibex.library.json.JsonStringifier;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.util.JalvibexLog;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;

/**
 * Keeps the recorded crashes, one JSON file each, and the signatures of the crashes already
 * recorded, in one directory.
 */
public class CrashStorage {
    private static final String TAG = "e";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final File directory;
    private final File signaturesFile;

    public CrashStorage(File directory) {
        this.directory = directory;
        this.signaturesFile = new File(directory, "signatures.json");
    }

    /**
     * Null when nothing was saved yet or the file cannot be read.
     */
    public CrashSignatures loadSignatures() {
        if (!signaturesFile.exists()) {
            return null;
        }

        try {
            return CrashSignatures.fromJson(FileUtils.readFileToString(signaturesFile, UTF_8));
        } catch (Exception ex) {
            JalvibexLog.error(TAG, "Failed to load crash signatures.", ex, Scope.Generation);
            return null;
        }
    }

    public void saveSignatures(CrashSignatures signatures) {
        write(signaturesFile, JsonStringifier.stringify(signatures.toJsonObject()));
    }

    /**
     * Written at once, since the process ends right after the crash is handed on.
     */
    public void saveCrashInfo(CrashInfo crashInfo) {
        try {
            directory.mkdirs();
            // A name of its own for each crash, even for two in the same millisecond.
            File file = File.createTempFile("crash_" + crashInfo.timestamp + "_", ".json", directory);
            write(file, JsonStringifier.stringify(crashInfo.toJsonObject()));
        } catch (Exception ex) {
            JalvibexLog.error(TAG, "Failed to save crash info.", ex, Scope.Generation);
        }
    }

    private void write(File file, String text) {
        try {
            FileUtils.write(file, text, UTF_8, false);
        } catch (Exception ex) {
            JalvibexLog.error(TAG, "Failed to write " + file, ex, Scope.Generation);
        }
    }
}
