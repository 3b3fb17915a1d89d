package com.jalvibex.library.network;

public final class NetworkLimits {
    /**
     * The characters of a request's or response's body that a network event keeps.
     */
    public static final int maxBodyDataLength = 4096;

    private NetworkLimits() {
    }
}
