package com.jalvibex.library.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public final class IoUtils {
    private IoUtils() {
    }

    /**
     * Creates the file and its missing parent directories. An existing file is kept, or replaced by
     * an empty one when overwrite is set. Returns whether the file exists afterwards.
     */
    public static boolean createFile(File file, boolean overwrite) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }

        if (file.exists()) {
            if (!overwrite) {
                return true;
            }
            file.delete();
        }

        return file.createNewFile();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // Nothing to do, the stream is abandoned either way
            }
        }
    }
}
