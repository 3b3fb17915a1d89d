package com.jalvibex.library.data;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fragments recorded for one bundle, by the path of each fragment's file, and the bundle's id.
 */
public class CompositeVideoInfo implements Serializable {
    private final String bundleId;
    protected final Map<String, VideoInfoItem> items = new LinkedHashMap<String, VideoInfoItem>();

    public CompositeVideoInfo(String bundleId) {
        this.bundleId = bundleId;
    }

    public String getBundleId() {
        return bundleId;
    }

    /**
     * Null when no fragment was recorded at that path.
     */
    public VideoInfoItem get(String path) {
        return items.get(path);
    }
}
