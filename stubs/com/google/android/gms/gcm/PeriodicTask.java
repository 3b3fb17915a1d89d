package com.google.android.gms.gcm;

/**
 * Stand-in for com.google.android.gms.gcm.PeriodicTask: the app only creates its builder and
 * never uses it, so the builder has no settings.
 */
public class PeriodicTask {

	public static class Builder {
	}
}
