package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for com.google.android.gms.gcm.GcmTaskService: the service whose onRunTask the
 * GcmNetworkManager stand-in calls on its worker thread, one task at a time.
 */
public abstract class GcmTaskService extends Service {

	public abstract int onRunTask(TaskParams params);

	public void onInitializeTasks() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** The manager creates the service itself, so it gives it the application as its context. */
	void attach(Context context) {
		attachBaseContext(context);
	}
}
