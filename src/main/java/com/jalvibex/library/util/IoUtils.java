package com.jalvibex.library.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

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

    /**
     * Keeps the object in the file, replacing what the file held.
     */
    public static void writeObject(File file, Serializable object) throws IOException {
        createFile(file, true);
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
        try {
            out.writeObject(object);
        } finally {
            out.close();
        }
    }

    /**
     * The object kept in the file by writeObject.
     */
    public static Object readObject(File file) throws IOException {
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
        try {
            return in.readObject();
        } catch (ClassNotFoundException ex) {
            throw new IOException(ex);
        } finally {
            in.close();
        }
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
