/*
 * Stores the crash signatures as JSON in signatures.json inside the crash directory:
 * loadSignatures parses it and saveSignatures stringifies it. Errors are logged, never thrown, so
 * a failed load returns null and a failed save leaves nothing behind.
 */
package com.jalvibex.library.crash;

import com.jalvibex.library.json.JsonStringifier;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.util.JalvibexLog;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;

/**
 * Keeps the signatures of the crashes already recorded.
 */
public class CrashStorage {
    private static final String TAG = "CrashStorage";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final File signaturesFile;

    public CrashStorage(File directory) {
        this.signaturesFile = new File(directory, "signatures.json");
    }

    /**
     * Null when nothing was saved yet or the file cannot be read.
     */
    public CrashSignatures loadSignatures() {
        // A missing file returns null without logging anything, unlike a file that fails to parse.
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

    private void write(File file, String text) {
        try {
            // With append set to false the file is overwritten and holds only the last saved set;
            // commons-io creates the crash directory if it does not exist.
            FileUtils.write(file, text, UTF_8, false);
        } catch (Exception ex) {
            JalvibexLog.error(TAG, "Failed to write " + file, ex, Scope.Generation);
        }
    }
}
