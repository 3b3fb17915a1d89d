/*
 * Runs as a foreground service that shows the spray timer notification and, once a minute, adds 60
 * seconds to the application's shared timerDuration. Each start command builds the notification
 * from the current timerDuration and the app's sprayLog, promotes the service with it, and
 * restarts the one-minute handler chain; onDestroy removes the notification and cancels the chain.
 * The chain only advances the counter: the notification is not rebuilt, and its chronometer counts
 * on its own from the base set when it was built.
 */
package com.ralsavik.precisionlabs.mixtank.spraylog;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.model.SprayLogData;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.ApplicationConstants;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.MixTankApplication;

public class NotificationService extends Service {
	/**
	 * Paired with the 60-second step in runnableForTimerUpdation, so timerDuration rises by one
	 * minute for each minute the service runs.
	 */
	private final long INTERVAL_FOR_TIMER_UPDATION = ApplicationConstants.MILLISECONDS_IN_A_MINUTE;
	private Handler handlerForTimerUpdation;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MixTankApplication sprayLogApp = (MixTankApplication) getApplication();
		Notification notification = getNotification(sprayLogApp.timerDuration);
		// Same id that NotificationReciever posts under, so whichever posts last replaces the
		// other's notification.
		startForeground(MixTankApplication.NOTIFICATION_ID, notification);
		setHandlerForActiveness();
		return super.onStartCommand(intent, flags, startId);
	}
	
	@SuppressWarnings("deprecation")
	private Notification getNotification(long timerDuration) {
		
		Notification notification = new Notification(R.drawable.notification_icon, getString(R.string.appName),
				System.currentTimeMillis());
		notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
		notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		Intent notificationIntent = new Intent(getApplicationContext(), SprayTimer.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		MixTankApplication sprayLogApp = (MixTankApplication) getApplication();
		// The extra is keyed by the simple name of SprayLogData, so the receiving screen must read
		// it under that same key.
		notificationIntent.putExtra(SprayLogData.class.getSimpleName(), sprayLogApp.sprayLog);
		// FLAG_UPDATE_CURRENT puts this spray log into a pending intent left from an earlier session.
		PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// With timerDuration 120, the chronometer gets a base 120000 ms before now and starts at
		// 2:00.
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_timer_layout);
		// timerDuration is in seconds
		contentView.setChronometer(R.id.notification_timer, SystemClock.elapsedRealtime() - 1000 * timerDuration, null, true);
		notification.contentView = contentView;
		notification.contentIntent = contentIntent;
		return notification;
	}

	/**
	 * The Handler is created once and reused. Each call replaces any pending run of the runnable
	 * with one 60000 ms later, so a repeated start keeps a single chain.
	 */
	private void setHandlerForActiveness() {
		if (handlerForTimerUpdation == null) {
			handlerForTimerUpdation = new Handler();
		}
		handlerForTimerUpdation.removeCallbacks(runnableForTimerUpdation);
		handlerForTimerUpdation.postDelayed(runnableForTimerUpdation, INTERVAL_FOR_TIMER_UPDATION);
	}

	/**
	 * Each run adds 60 to timerDuration and schedules the next run through
	 * setHandlerForActiveness, so the chain continues until removeHandlerCallbacks cancels it.
	 */
	private Runnable runnableForTimerUpdation = new Runnable() {
		@Override
		public void run() {
			MixTankApplication sprayLogApp = (MixTankApplication) getApplication();
			sprayLogApp.timerDuration += 60;
			setHandlerForActiveness();
		}
	};
	
	@Override
	public void onDestroy() {
		// Passing true also removes the notification shown by startForeground.
		stopForeground(true);
		removeHandlerCallbacks();
		super.onDestroy();
	}
	
	private void removeHandlerCallbacks() {
		if(handlerForTimerUpdation != null){
			handlerForTimerUpdation.removeCallbacks(runnableForTimerUpdation);
			// Clearing the field makes a later setHandlerForActiveness create a new Handler.
			handlerForTimerUpdation = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so no binder is offered.
		return null;
	}

}
