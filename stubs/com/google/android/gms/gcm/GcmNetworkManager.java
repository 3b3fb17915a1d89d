package com.google.android.gms.gcm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Google Play services' GCM Network Manager (com.google.android.gms.gcm.GcmNetworkManager),
 * which is not served. It runs each scheduled task on one background thread: after the start of
 * its execution window it creates the task's GcmTaskService and calls onRunTask. A task that
 * requires NETWORK_STATE_CONNECTED is held, without counting a run, and looked at again each
 * second until the device reports a connected active network (ConnectivityManager). On
 * RESULT_RESCHEDULE it runs the task again after the end of the window (at least one second), at
 * most MAX_RUNS times in all. A task waiting under the same tag is kept, or replaced when the new
 * one says setUpdateCurrent(true); cancelAllTasks drops the waiting tasks of a service.
 * Tests can wait for due tasks by running something on {@link #executor} and waiting for it.
 */
public class GcmNetworkManager {

	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_RESCHEDULE = 1;
	static final int MAX_RUNS = 5;

	static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "GcmNetworkManager");
			thread.setDaemon(true);
			return thread;
		}
	});
	private static GcmNetworkManager instance;
	private final Map<String, ScheduledFuture<?>> pending = new HashMap<String, ScheduledFuture<?>>();
	private Context context;

	public static synchronized GcmNetworkManager getInstance(Context context) {
		if (instance == null)
			instance = new GcmNetworkManager();
		instance.context = context.getApplicationContext();
		return instance;
	}

	public synchronized void schedule(Task task) {
		String key = task.service.getName() + "/" + task.tag;
		ScheduledFuture<?> waiting = pending.get(key);
		if (waiting != null && !waiting.isDone()) {
			if (!task.updateCurrent)
				return;
			waiting.cancel(false);
		}
		submit(key, task, 1, task.windowStart);
	}

	public synchronized void cancelAllTasks(Class<? extends GcmTaskService> service) {
		Iterator<Map.Entry<String, ScheduledFuture<?>>> entries = pending.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<String, ScheduledFuture<?>> entry = entries.next();
			if (entry.getKey().startsWith(service.getName() + "/")) {
				entry.getValue().cancel(false);
				entries.remove();
			}
		}
	}

	private synchronized void submit(final String key, final Task task, final int run, long delaySeconds) {
		pending.put(key, executor.schedule(new Runnable() {
			@Override
			public void run() {
				runTask(key, task, run);
			}
		}, delaySeconds, TimeUnit.SECONDS));
	}

	private void runTask(String key, Task task, int run) {
		if (task.requiredNetwork == Task.NETWORK_STATE_CONNECTED && !isNetworkConnected()) {
			synchronized (this) {
				if (pending.containsKey(key))
					submit(key, task, run, 1);
			}
			return;
		}
		int result = RESULT_SUCCESS;
		try {
			GcmTaskService service = task.service.newInstance();
			service.attach(context);
			result = service.onRunTask(new TaskParams(task.tag, task.extras));
		} catch (Exception e) {
			Log.e("GcmNetworkManager", "Task " + task.tag + " failed", e);
		}
		synchronized (this) {
			if (result == RESULT_RESCHEDULE && run < MAX_RUNS && pending.containsKey(key))
				submit(key, task, run + 1, Math.max(task.windowEnd, 1));
			else
				pending.remove(key);
		}
	}

	private boolean isNetworkConnected() {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return network != null && network.isConnected();
	}
}
