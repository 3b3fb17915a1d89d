/*
 * Each received broadcast adds one hour to the application's shared notificationTimer and posts
 * the timer notification with a chronometer set to that many seconds, then wakes the screen for a
 * few seconds if it is off. onReceive stores the context in a field before calling
 * sendNotification, and both helpers read that field, so they work only after onReceive has set
 * it. Tapping the notification brings up SprayTimer.
 */
package com.ralsavik.precisionlabs.mixtank.spraylog;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.MixTankApplication;

/***
 * 
 * Advances the notification timer by an hour, shows the timer notification
 * and wakes the screen if it is off.
 * 
 */

public class NotificationReciever extends BroadcastReceiver {
	/**
	 * Null until onReceive stores the broadcast's context here; sendNotification and
	 * acquireWakeLock both depend on it.
	 */
	private Context context = null;
	private PowerManager.WakeLock wakeLock;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		MixTankApplication sprayLogApp = (MixTankApplication) context.getApplicationContext();
		// notificationTimer counts seconds, so each broadcast adds one hour; a value of 1800
		// becomes 5400.
		sprayLogApp.notificationTimer = sprayLogApp.notificationTimer + 3600;
		sendNotification(sprayLogApp.notificationTimer);
	}

	private void sendNotification(long timerDuration) {

		@SuppressWarnings("deprecation")
		Notification notification = new Notification(R.drawable.notification_icon, context.getString(R.string.appName),
				System.currentTimeMillis());
		notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
		notification.defaults = Notification.DEFAULT_LIGHTS|Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE;
		Intent notificationIntent = new Intent(context, SprayTimer.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		// The chronometer's base below is placed timerDuration seconds before now, so for 5400 it
		// starts showing 1:30:00 and keeps counting up.
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_timer_layout);
		// timerDuration is in seconds
		contentView.setChronometer(R.id.notification_timer, SystemClock.elapsedRealtime() - 1000 * timerDuration,
				null, true);
		notification.contentView = contentView;
		notification.contentIntent = contentIntent;
		final NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses the same id that NotificationService passes to startForeground, so this replaces
		// that notification instead of adding a second one.
		manager.notify(MixTankApplication.NOTIFICATION_ID, notification);
		acquireWakeLock();
	}
	private void acquireWakeLock() {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (!pm.isScreenOn()) {
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.ON_AFTER_RELEASE, "NotificationService");
			// The lock times out by itself after 5 s; the release posted for 10 s later checks
			// isHeld first, so it does nothing once the timeout has already released it.
			wakeLock.acquire(5000);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (wakeLock.isHeld()) {
						wakeLock.release();
					}
				}
			}, 10000);
		}
	}

}
