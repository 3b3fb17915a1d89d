/*
 * Writes the given files, in the order given, into a new zip archive at destination, one entry per
 * file. The bytes of each file are copied with commons-io.
 */
package com.jalvibex.library.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

public final class ZipUtils {
    /**
     * A file to zip. It is stored under its own name, inside archiveDir when that is set.
     */
    public static class Entry {
        public final String path;
        /**
         * With "logs" set here, a file "app.txt" is stored as "logs/app.txt".
         */
        public String archiveDir;

        public Entry(String path) {
            this.path = path;
        }
    }

    private ZipUtils() {
    }

    public static void zip(Entry[] entries, String destination) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(destination));
        try {
            for (Entry entry : entries) {
                File file = new File(entry.path);
                // Only the file's own name is kept, so two paths that end in the same name under
                // the same archiveDir make a duplicate entry, which ZipOutputStream rejects with
                // an exception.
                out.putNextEntry(new ZipEntry(entry.archiveDir == null ? file.getName() : entry.archiveDir + "/" + file.getName()));
                FileUtils.copyFile(file, out);
                out.closeEntry();
            }
        } finally {
            // Closing finishes the archive; if a copy fails, a partial file is left at
            // destination.
            out.close();
        }
    }
}
