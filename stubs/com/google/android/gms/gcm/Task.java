package com.google.android.gms.gcm;

import android.os.Bundle;

/**
 * Stand-in for Google Play services' GCM Network Manager task (com.google.android.gms.gcm.Task): a
 * job for a GcmTaskService, named by its tag, with extras, an execution window in seconds and the
 * network it needs.
 */
public abstract class Task {

	public static final int NETWORK_STATE_CONNECTED = 0;

	final Class<? extends GcmTaskService> service;
	final String tag;
	final Bundle extras;
	final boolean updateCurrent;
	final long windowStart, windowEnd;
	final int requiredNetwork;

	Task(Class<? extends GcmTaskService> service, String tag, Bundle extras, boolean updateCurrent, long windowStart, long windowEnd, int requiredNetwork) {
		this.service = service;
		this.tag = tag;
		this.extras = extras != null ? extras : new Bundle();
		this.updateCurrent = updateCurrent;
		this.windowStart = windowStart;
		this.windowEnd = windowEnd;
		this.requiredNetwork = requiredNetwork;
	}
}
