package com.jalvibex.library.data;

import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.util.IoUtils;
import com.jalvibex.library.util.JalvibexLog;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The fragments of the generation being recorded, kept in a file on each change, so that a later
 * run of the app that records into the same generation finds them.
 */
public class PersistentCompositeVideoInfo extends CompositeVideoInfo {
    private static final String TAG = "PersistentCompositeVideoInfo";

    private final File file;

    private PersistentCompositeVideoInfo(File file) {
        super(UUID.randomUUID().toString());
        this.file = file;
    }

    /**
     * The fragments kept in the file, or none when there is no file.
     */
    public static PersistentCompositeVideoInfo load(File file) {
        if (file.exists()) {
            try {
                return (PersistentCompositeVideoInfo) IoUtils.readObject(file);
            } catch (IOException ex) {
                JalvibexLog.error(TAG, "Failed to load the video info.", ex, Scope.Generation);
            }
        }
        return new PersistentCompositeVideoInfo(file);
    }

    /**
     * A null item forgets the fragment.
     */
    public synchronized void put(String path, VideoInfoItem item) {
        if (item == null) {
            items.remove(path);
        } else {
            items.put(path, item);
        }

        try {
            IoUtils.writeObject(file, this);
        } catch (IOException ex) {
            JalvibexLog.error(TAG, "Failed to save the video info.", ex, Scope.Fragment);
        }
    }

    /**
     * The fragments in the order they were recorded.
     */
    public Set<Map.Entry<String, VideoInfoItem>> getEntries() {
        return items.entrySet();
    }
}
