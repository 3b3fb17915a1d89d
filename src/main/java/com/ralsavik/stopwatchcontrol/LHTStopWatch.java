package com.ralsavik.stopwatchcontrol;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;

import com.ralsavik.precisionlabs.mixtank.R;

/**
 * A stopwatch: a chronometer (id stop_watch_chronometer) and a Start/Stop button. Starting an
 * interval (the button or startTimer) calls startButtonClicked(long 0) on the activity, stopping it
 * calls stopButtonClicked(long seconds of the interval). Durations are whole seconds.
 */
public class LHTStopWatch extends LinearLayout {

	private final Chronometer chronometer;
	private final Button button;
	private boolean isTimerRunning;
	private long stoppedDuration;

	public LHTStopWatch(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.lht_stop_watch, this);
		chronometer = (Chronometer) findViewById(R.id.stop_watch_chronometer);
		button = (Button) findViewById(R.id.lht_stop_watch_button);
		showButton();
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Activity activity = (Activity) getContext();
				if (isTimerRunning) {
					stopTimer(activity);
				} else {
					startTimer(activity);
				}
			}
		});
	}

	public boolean isTimerRunning() {
		return isTimerRunning;
	}

	/** Starts a new interval from zero and reports it to the activity's startButtonClicked(long). */
	public void startTimer(Activity activity) {
		startTimerWithBaseTime(0, activity);
		callBack(activity, "startButtonClicked", 0);
	}

	/** Starts (or resumes) timing as if baseTime seconds had already passed, without calling the activity. */
	public void startTimerWithBaseTime(long baseTime, Activity activity) {
		chronometer.setBase(SystemClock.elapsedRealtime() - baseTime * 1000);
		chronometer.start();
		isTimerRunning = true;
		showButton();
	}

	/** Stops a running interval and reports its length to the activity's stopButtonClicked(long). */
	public void stopTimer(Activity activity) {
		if (!isTimerRunning)
			return;
		stoppedDuration = getCurrentDuration(activity);
		chronometer.stop();
		isTimerRunning = false;
		showButton();
		callBack(activity, "stopButtonClicked", stoppedDuration);
	}

	/** Seconds of the running interval, or of the last one once stopped. */
	public long getCurrentDuration(Activity activity) {
		return isTimerRunning ? (SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000 : stoppedDuration;
	}

	private void showButton() {
		button.setText(isTimerRunning ? R.string.lht_stop_watch_stop : R.string.lht_stop_watch_start);
		button.setBackgroundResource(isTimerRunning ? R.color.lht_stop_watch_stop : R.color.lht_stop_watch_start);
	}

	private static void callBack(Activity activity, String methodName, long duration) {
		try {
			activity.getClass().getMethod(methodName, long.class).invoke(activity, duration);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot call " + methodName + " on " + activity, e);
		}
	}
}
