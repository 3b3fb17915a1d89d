package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult: the app only
 * receives it in an empty connection-failed callback.
 */
public class ConnectionResult {
}
