package com.jalvibex.library.send;

import com.jalvibex.library.data.GenerationInfo;
import com.jalvibex.library.data.SendBundleInfo;

/**
 * Told of each step a generation takes towards the server, and of each failure on the way.
 */
public interface SendListener {
    void onStateChanged(GenerationInfo generation);

    /**
     * info is null unless the generation's report was loaded; error may be null for an upload
     * that the storage refused.
     */
    void onError(GenerationInfo generation, SendBundleInfo info, Throwable error);
}
