package com.jalvibex.library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * What the library asks of the device: whether the network can be reached.
 */
public class DeviceInfoProvider {
    public enum NetworkReachability {
        NotReachable,
        Reachable
    }

    @SuppressWarnings("deprecation")
    public NetworkReachability getNetworkReachability(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected() ? NetworkReachability.Reachable : NetworkReachability.NotReachable;
    }
}
