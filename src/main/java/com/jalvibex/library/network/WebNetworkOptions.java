package com.jalvibex.library.network;

/**
 * Whether the requests that the pages in WebViews send themselves are recorded too.
 */
public class WebNetworkOptions {
    private final boolean enabled;

    public WebNetworkOptions(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
