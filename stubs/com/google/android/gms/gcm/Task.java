package com.google.android.gms.gcm;

import android.os.Bundle;

/**
 * Stand-in for Google Play services' GCM Network Manager task (com.google.android.gms.gcm.Task): a
 * job for a GcmTaskService, named by its tag, with extras and an execution window in seconds.
 */
public abstract class Task {

	public static final int NETWORK_STATE_CONNECTED = 0;

	final Class<? extends GcmTaskService> service;
	final String tag;
	final Bundle extras;
	final boolean updateCurrent;
	final long windowStart, windowEnd;

	Task(Class<? extends GcmTaskService> service, String tag, Bundle extras, boolean updateCurrent, long windowStart, long windowEnd) {
		this.service = service;
		this.tag = tag;
		this.extras = extras != null ? extras : new Bundle();
		this.updateCurrent = updateCurrent;
		this.windowStart = windowStart;
		this.windowEnd = windowEnd;
	}
}
