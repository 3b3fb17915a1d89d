package com.google.android.gms.gcm;

import android.os.Bundle;

/**
 * Stand-in for com.google.android.gms.gcm.OneoffTask: a task run once, at the start of its
 * execution window, once the network it requires is there. The charging and persistence settings
 * are accepted and not used.
 */
public class OneoffTask extends Task {

	OneoffTask(Builder builder) {
		super(builder.service, builder.tag, builder.extras, builder.updateCurrent, builder.windowStart, builder.windowEnd, builder.requiredNetwork);
	}

	public static class Builder {

		private Class<? extends GcmTaskService> service;
		private String tag;
		private Bundle extras;
		private boolean updateCurrent;
		private long windowStart, windowEnd;
		private int requiredNetwork = NETWORK_STATE_CONNECTED;

		public Builder setService(Class<? extends GcmTaskService> service) {
			this.service = service;
			return this;
		}

		/** Seconds from now: the task runs after windowStart; windowEnd is the wait before a rerun. */
		public Builder setExecutionWindow(long windowStart, long windowEnd) {
			this.windowStart = windowStart;
			this.windowEnd = windowEnd;
			return this;
		}

		public Builder setTag(String tag) {
			this.tag = tag;
			return this;
		}

		/** false keeps a waiting task of the same tag instead of replacing it. */
		public Builder setUpdateCurrent(boolean updateCurrent) {
			this.updateCurrent = updateCurrent;
			return this;
		}

		public Builder setExtras(Bundle extras) {
			this.extras = extras;
			return this;
		}

		/** NETWORK_STATE_CONNECTED (the default) holds the task until the device has a connected network. */
		public Builder setRequiredNetwork(int networkState) {
			this.requiredNetwork = networkState;
			return this;
		}

		public Builder setRequiresCharging(boolean requiresCharging) {
			return this;
		}

		public Builder setPersisted(boolean persisted) {
			return this;
		}

		public OneoffTask build() {
			return new OneoffTask(this);
		}
	}
}
