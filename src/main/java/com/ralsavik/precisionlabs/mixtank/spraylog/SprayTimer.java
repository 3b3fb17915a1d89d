/*
 * Times spray intervals for one spray log, shows each start and stop pair as a row, and saves the
 * finished log locally and to a server. The log is a parcelable extra on the activity's own
 * intent: handlers read it, change it and write it back with setSprayLogObjectToIntent. The
 * interval list keeps the newest entry at index 0, and rows are inserted at child 0, so a list
 * index and a row index name the same interval. Done saves the log locally, then either uploads it
 * through callbacks named by string or schedules a persisted background task. Timer state survives
 * pauses through fields on the application object: onPause stores it and, while the stopwatch
 * runs, starts an hourly alarm and a notification service; onResume cancels them and resets those
 * fields.
 */
package com.ralsavik.precisionlabs.mixtank.spraylog;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.Task;
import com.google.gson.Gson;
import com.ralsavik.cmlibrary.RequestData;
import com.ralsavik.control.navbar.NavigationBarControl;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.database.SqliteDataManager;
import com.ralsavik.precisionlabs.mixtank.manager.SharedPreferenceManager;
import com.ralsavik.precisionlabs.mixtank.model.ApiSaveSprayLogRequestModel;
import com.ralsavik.precisionlabs.mixtank.model.ApiSaveSprayLogResponseModel;
import com.ralsavik.precisionlabs.mixtank.model.SprayLogData;
import com.ralsavik.precisionlabs.mixtank.newmodel.SprayLogModel;
import com.ralsavik.precisionlabs.mixtank.services.GCMService;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.ApplicationConstants;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.MixTankApplication;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.precisionServiceResponse;
import com.ralsavik.precisionlabs.mixtank.slidebar.SlideMenuActivity;
import com.ralsavik.precisionlabs.mixtank.utility.AppUtility;
import com.ralsavik.stopwatchcontrol.LHTStopWatch;
import com.ralsavik.utility.Utility;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class SprayTimer extends Activity{

	/**
	 * Key for the log's JSON in the upload's post data; the success and failure callbacks read it
	 * back with the same key.
	 */
	public static String SPRAY_LOG_KEY = "sprayLog";
	/**
	 * Stops repeated Cancel taps from stacking dialogs; both dialog buttons clear it.
	 */
	private boolean buttonPressed;
	/**
	 * Newest interval first, so index i matches the i-th row of the start/stop layout.
	 */
	private ArrayList<SprayTimerIntervalData> sprayTimerIntervalDataList;
	/**
	 * Start of the newest interval; stopButtonClicked adds the stopwatch duration to it to get the
	 * stop time.
	 */
	private Date lastStartTime;
	/**
	 * Picks what the dialog's Yes button does: true just finishes, false opens the saved mixing
	 * orders.
	 */
	private boolean isBackKeyPressed;
	/**
	 * Created on first use by toggleLoader and reused after that.
	 */
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spray_timer);
		
		MixTankApplication mixTankApplication = (MixTankApplication) getApplication();
		// Rows are rebuilt from the intervals stored by an earlier onPause, and the field then
		// points at that same list, so later adds and removes change it in place; when none was
		// stored the field stays null until the first start.
		reloadPreviouslyCreatedIntervals(mixTankApplication.intervals);
		sprayTimerIntervalDataList = mixTankApplication.intervals;
		
		setNavigationBarText(getSprayLogFromIntent(getIntent()).locationName);
		setTodaysDate(getSprayLogFromIntent(getIntent()).dateObject);

		// When the timer was running as the screen was left, the stopwatch resumes from the stored
		// duration; otherwise the chronometer is only set back by that duration so it shows it
		// without running.
		long duration = mixTankApplication.getGreatestTimerDuration();
		
		if(mixTankApplication.isTimerRunning) {
			startTimer(duration);
		} else{
			Chronometer chronometer = (Chronometer)findViewById(R.id.stop_watch_chronometer);
			chronometer.setBase(SystemClock.elapsedRealtime() - duration); 
		}
		
		mixTankApplication.isOnSprayTimer = true;
	}

	/**
	 * Expects the row layout to be empty, as it is right after setContentView, because each row
	 * goes in at the top and updateStopTimeOnSprayTime writes into the top row.
	 */
	private void reloadPreviouslyCreatedIntervals(ArrayList<SprayTimerIntervalData> intervals) {
		
		if(intervals == null)
			return;
		
		// Walks from the oldest interval (last index) to the newest (index 0). Each row is
		// inserted at the top, so this rebuilds the on-screen order. Every interval except the
		// newest gets its stop time at once; the newest keeps its start, which becomes
		// lastStartTime, and shows its stop time only once it has one (the timer is stopped).
		for(int i = intervals.size() - 1; i >= 0; i--) {
			addNewRowForSprayTimeWithStartTime(intervals.get(i).startTime);
			
			// At this point child 0 is the row just added, so the stop time lands on the right
			// interval.
			if(i != 0)
				updateStopTimeOnSprayTime(intervals.get(i).stopTime);
			else {
				lastStartTime = intervals.get(i).startTime;
				if(intervals.get(i).stopTime != null)
					updateStopTimeOnSprayTime(intervals.get(i).stopTime);
			}
		}
	}

	@Override
	protected void onDestroy() {
			
		MixTankApplication mixTankApplication = (MixTankApplication) getApplication();
		mixTankApplication.isOnSprayTimer = false;
		
		// Reset the variables value, unless the screen is only being recreated (a configuration
		// change): its new onCreate reads the state onPause saved.
		if(isFinishing())
			mixTankApplication.resetVariables();
		super.onDestroy();
	}
	
	public void onWeatherAPIAccessTokenResponse(RequestData requestData) {
		
	}
	
	/**
	 * Copies weather fields from a JSON response into the log and writes the log back to the
	 * intent; a null response changes nothing. A temperature text of "72" is stored with the
	 * fahrenheit string appended, and a wind speed of "8" becomes "8 kmph".
	 */
	public void onWeatherAPIResponse(RequestData requestData) {
		if(requestData.responseData == null)
			return;
		
		JSONObject jsonObjectResponse = (JSONObject) requestData.responseData;
		
		SprayLogModel sprayLogModel = getSprayLogFromIntent(getIntent());
		String currentConditions = Utility.getStringFromJSONObjectAtKey(jsonObjectResponse, precisionServiceResponse.WEATHER_API.temperature.getTag());
		sprayLogModel.temperature = currentConditions + getString(R.string.fahrenheit);
		sprayLogModel.windSpeed = Utility.getStringFromJSONObjectAtKey(jsonObjectResponse, precisionServiceResponse.WEATHER_API.windSpeedAvg.getTag()) + " kmph";
			
		String iconCode = Utility.getStringFromJSONObjectAtKey(jsonObjectResponse, precisionServiceResponse.WEATHER_API.iconCode.getTag());
		
		// When the helper returns the text "null", condition keeps its earlier value.
		if(!iconCode.equals("null"))
			sprayLogModel.condition = getWeatherConditionForCode(iconCode);
		
		String windDirection = Utility.getStringFromJSONObjectAtKey(jsonObjectResponse, precisionServiceResponse.WEATHER_API.windDirection.getTag());
		// The raw direction value is turned into text by a lookup in the local database.
		sprayLogModel.windDirection = getWindDirectionForValue(windDirection);

		setSprayLogObjectToIntent(sprayLogModel);
	}

	public void onDataStorage(RequestData requestData) {
		if(requestData.responseData == null)
			return;
	}
	
	/**
	 * Both lookups go through the shared database manager instance.
	 */
	private String getWeatherConditionForCode(String code) {
		SqliteDataManager dbManager = SqliteDataManager.getSharedInstance(this);
		return dbManager.getWeatherConditionForCode(this, code);
	}
	
	private String getWindDirectionForValue(String windDirection) {
		SqliteDataManager dbManager = SqliteDataManager.getSharedInstance(this);
		return dbManager.getWindDirectionStringForDirectionValue(this, windDirection);
	}
	
	/**
	 * Weather request parameters: the location is sent as "latitude,longitude" after
	 * Utility.roundToOneDecimalPlace, along with fixed unit, culture and verbose settings and the
	 * access token.
	 */
	private HashMap<String, Object> getHashMapForWebServiceCall(String accessToken) {
		HashMap<String, Object> postData = new HashMap<String, Object>();
		
		SprayLogModel sprayLogModel = getSprayLogFromIntent(getIntent());
		double latitude =  Utility.roundToOneDecimalPlace(sprayLogModel.latitude);
		double longitude =  Utility.roundToOneDecimalPlace(sprayLogModel.longitude);
		
		postData.put(precisionServiceResponse.WEATHER_API.location.getTag(), latitude + "," + longitude);
		postData.put(precisionServiceResponse.WEATHER_API.locationtype.getTag(), precisionServiceResponse.WEATHER_API.latitudelongitude.getTag());
		postData.put(precisionServiceResponse.WEATHER_API.units.getTag(), precisionServiceResponse.WEATHER_API.english.getTag());
		postData.put(precisionServiceResponse.WEATHER_API.cultureinfo.getTag(), precisionServiceResponse.WEATHER_API.en_en.getTag());
		postData.put(precisionServiceResponse.WEATHER_API.verbose.getTag(), precisionServiceResponse.WEATHER_API.true_key.getTag());
		postData.put(precisionServiceResponse.WEATHER_API.access_token.getTag(), accessToken);
		
		return postData;
	}
	
	private void setViewSprayLogDetailsButtonEnabled(boolean enabled) {
		Button sprayLogDetailsButton = (Button) findViewById(R.id.spray_timer_view_spray_log_details_button);
		sprayLogDetailsButton.setEnabled(enabled);
	}
	
	private void startTimer(long baseTime) {
		LHTStopWatch stopWatch = (LHTStopWatch) findViewById(R.id.spray_timer_stop_watch);
		
		// A base of zero starts the stopwatch fresh; any other value continues counting from that
		// duration.
		if(baseTime != 0)
			stopWatch.startTimerWithBaseTime(baseTime, this);
		else
			stopWatch.startTimer(this);
	}
	
	private void stopTimer() {
		LHTStopWatch stopWatch = (LHTStopWatch) findViewById(R.id.spray_timer_stop_watch);
		
		stopWatch.stopTimer(this);
	}

	/**
	 * After the first write, setSprayLogObjectToIntent stores the log under SprayLogModel's name,
	 * so the first lookup finds it from then on.
	 */
	private SprayLogModel getSprayLogFromIntent(Intent intent) {
		SprayLogModel sprayLogData = intent.getParcelableExtra(SprayLogModel.class.getSimpleName());
		// The notification and the splash screen hand the log on under SprayLogData's name.
		return sprayLogData != null ? sprayLogData : intent.getParcelableExtra(SprayLogData.class.getSimpleName());
	}
	
	private void setTodaysDate(Date date) {
		TextView dateTextView = (TextView) findViewById(R.id.spray_timer_date_textview);
		// Shown as a short month name, a two-digit day and a four-digit year.
		dateTextView.setText(Utility.convertDateObjectInFormat(date, "MMM dd, yyyy"));
	}

	private void setNavigationBarText(String headerText) {
		
		NavigationBarControl navControl = (NavigationBarControl) findViewById(R.id.spray_timer_navbar);
		navControl.setHeaderText(headerText);
	}
	
	/**
	 * Opens a new interval at the current time, both as list entry 0 and as a new top row, which
	 * keeps them aligned. Done and the details button stay disabled until it is stopped.
	 */
	public void startButtonClicked(long duration) {
		
		SprayLogModel sprayLogModel = getSprayLogFromIntent(getIntent());
		Date timeStamp = getCurrentDateAndTime();
		
		// Set only by the first start, so it keeps the time the first interval began;
		// deleteThisInterval recomputes it.
		if(sprayLogModel.startTimeObject == null)
			sprayLogModel.startTimeObject = timeStamp;
		
		SprayTimerIntervalData sprayTimerData = new SprayTimerIntervalData();
		sprayTimerData.startTime = timeStamp;
		addSprayIntervalDataInList(sprayTimerData);
		
		setSprayLogObjectToIntent(sprayLogModel);
		
		lastStartTime = timeStamp;
		
		addNewRowForSprayTimeWithStartTime(timeStamp);
		setViewSprayLogDetailsButtonEnabled(false);
		setDoneButtonEnabled(false);
		
		MixTankApplication mixTankApplication = (MixTankApplication) getApplication();
		mixTankApplication.isTimerRunning = true;
	}

	private void setSprayLogObjectToIntent(SprayLogModel sprayLogModel) {
		getIntent().putExtra(SprayLogModel.class.getSimpleName(), sprayLogModel);
	}
	
	/**
	 * The stop time is lastStartTime plus duration in seconds: a start of 10:00:00 with a duration
	 * of 95 gives 10:01:35. The log's total duration grows by the same amount, and its interval
	 * count grows by one.
	 */
	public void stopButtonClicked(long duration) {
		SprayLogModel sprayLogModel = getSprayLogFromIntent(getIntent());
		
		Calendar stopTime = Calendar.getInstance(Locale.ENGLISH);
		stopTime.setTime(lastStartTime);
		stopTime.add(Calendar.SECOND, (int) duration);
		sprayLogModel.lastStartTimeObject = lastStartTime;
		sprayLogModel.stopTimeObject = stopTime.getTime();
		sprayLogModel.duration += duration;
		sprayLogModel.sprayInterval += 1;
		
		setSprayLogObjectToIntent(sprayLogModel);
		
		// Index 0 is the entry startButtonClicked added; when the list is null or empty only the
		// log and the row are updated.
		SprayTimerIntervalData sprayIntervalData = getSprayIntervalDataFromList(0);
		if(sprayIntervalData != null) {
			sprayIntervalData.stopTime = sprayLogModel.stopTimeObject;
			sprayIntervalData.duration = duration;
			
			// remove(0) followed by add(0) puts the same object back at the front, so the order
			// does not change.
			updateSprayIntervalDataInList(sprayIntervalData);
		}
		
		updateStopTimeOnSprayTime(sprayLogModel.stopTimeObject);
		setViewSprayLogDetailsButtonEnabled(true);
		setDoneButtonEnabled(true);
		MixTankApplication mixTankApplication = (MixTankApplication) getApplication();
		mixTankApplication.isTimerRunning = false;
	}
	
	/**
	 * Needs a non-empty list; remove(0) throws on an empty one.
	 */
	private void updateSprayIntervalDataInList(SprayTimerIntervalData sprayTimerData) {
		sprayTimerIntervalDataList.remove(0);
		addSprayIntervalDataInList(sprayTimerData);
	}
	
	/**
	 * Creates the list when the application held none; each new entry goes in at index 0.
	 */
	private void addSprayIntervalDataInList(SprayTimerIntervalData sprayTimerData) {
		if(sprayTimerIntervalDataList == null)
			sprayTimerIntervalDataList = new ArrayList<SprayTimerIntervalData>();
		
		sprayTimerIntervalDataList.add(0, sprayTimerData);
	}
	
	/**
	 * No bounds check: callers pass the index of a row that exists.
	 */
	private void removeSprayIntervalDataFromList(int index) {
		sprayTimerIntervalDataList.remove(index);
	}
	
	/**
	 * Returns null rather than throwing for a missing list or an index past the end, for example
	 * index 2 on a list of size 2.
	 */
	private SprayTimerIntervalData getSprayIntervalDataFromList(int index) {
		if(sprayTimerIntervalDataList == null)
			return null;
		
		if(sprayTimerIntervalDataList.size() <= index)
			return null;
		
		return sprayTimerIntervalDataList.get(index);
	}
	
	private void setDoneButtonEnabled(boolean enabled) {
		Button doneButton = (Button) findViewById(R.id.rightButton);
		doneButton.setEnabled(enabled);
	}
	
	private Date getCurrentDateAndTime() {
		return new Date();
	}
	
	/**
	 * The row shows the start time on a 12-hour clock with seconds and AM/PM. It goes in at
	 * position 0 so the newest interval is on top; its stop time is filled in later.
	 */
	private void addNewRowForSprayTimeWithStartTime(Date startTime) {
		View sprayTimeRow = View.inflate(this, R.layout.spray_timer_row, null);
		TextView startTimeTextView = (TextView) sprayTimeRow.findViewById(R.id.spray_timer_start_time);
		startTimeTextView.setText(Utility.convertDateObjectInFormat(startTime, "hh:mm:ss a"));
		LinearLayout startStopTimeLayout = (LinearLayout) findViewById(R.id.spray_timer_start_stop_time);
		startStopTimeLayout.addView(sprayTimeRow, 0);
		setLongClickListener(sprayTimeRow);
	}

	public void setLongClickListener(View view) {
		view.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				LinearLayout parentView = (LinearLayout) v.getParent();
				// The position is taken when the row is pressed and used when the delete item is
				// chosen.
				final int childPositionInParent = parentView.indexOfChild(v);
				
				if(childPositionInParent > -1) {

					// While the stopwatch runs, the top row is the open interval and cannot be
					// deleted.
					if(childPositionInParent == 0) {
						LHTStopWatch stopWatch = (LHTStopWatch) findViewById(R.id.spray_timer_stop_watch);
						
						if(stopWatch.isTimerRunning()) 
							return false;
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(SprayTimer.this);
					builder.setTitle(getString(R.string.spray_timer_popup_title));
					builder.setCancelable(false);
					builder.setIcon(R.drawable.popup_title_icon);
					// Whichever item is chosen, the interval is deleted.
					builder.setItems(R.array.spray_timer_popup_items, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteThisInterval(childPositionInParent);
							dialog.dismiss();
							
						}
					});
					builder.show();
				}
				
				// False in every case, so the long press is not reported as consumed.
				return false;
			}
		});
	}

	/**
	 * Removes the row and the list entry at the same index, which relies on their alignment, then
	 * takes that interval's duration off the total and lowers the interval count. At a count of
	 * zero, Done and the details button are disabled as before the first start.
	 */
	private void deleteThisInterval(int childIndex) {
		LinearLayout startStopTime = (LinearLayout) findViewById(R.id.spray_timer_start_stop_time);
		
		// Read before removal so its duration is still available.
		SprayTimerIntervalData sprayIntervalData = getSprayIntervalDataFromList(childIndex);
		startStopTime.removeViewAt(childIndex);
		removeSprayIntervalDataFromList(childIndex);
	
		SprayLogModel sprayLogModel = getSprayLogFromIntent(getIntent());
		if(sprayIntervalData != null)
			sprayLogModel.duration -= sprayIntervalData.duration;
		sprayLogModel.sprayInterval -= 1;
		
		resetStartAndStopTime(childIndex, sprayLogModel);
		
		setSprayLogObjectToIntent(sprayLogModel);
		
		if(sprayLogModel.sprayInterval == 0) {
			setDoneButtonEnabled(false);
			setViewSprayLogDetailsButtonEnabled(false);
		}
	}

	/**
	 * The newest remaining entry (index 0) supplies the last start and stop, and the entry at the
	 * last row's index (the oldest) supplies the log's start. With three intervals and the middle
	 * one deleted, two rows remain, lastInterval is 1, and the start comes from list index 1. An
	 * empty list clears all three times.
	 */
	private void resetStartAndStopTime(int childIndex, SprayLogModel sprayLogModel) {
		if(sprayTimerIntervalDataList.size() > 0) {
			SprayTimerIntervalData sprayIntervalData = sprayTimerIntervalDataList.get(0);
			sprayLogModel.lastStartTimeObject = sprayIntervalData.startTime;
			sprayLogModel.stopTimeObject = sprayIntervalData.stopTime;
			
			LinearLayout sprayTimerRows = (LinearLayout) findViewById(R.id.spray_timer_start_stop_time);
			int lastInterval = sprayTimerRows.getChildCount() - 1;
			sprayLogModel.startTimeObject = sprayTimerIntervalDataList.get(lastInterval).startTime;
		}else {
			sprayLogModel.lastStartTimeObject = null;
			sprayLogModel.stopTimeObject = null;
			sprayLogModel.startTimeObject = null;
		}
	}
	
	/**
	 * Always writes into the top row, so the layout must hold at least one row, and the caller
	 * must mean that row.
	 */
	private void updateStopTimeOnSprayTime(Date stopTime) {
		LinearLayout sprayTimerRows = (LinearLayout) findViewById(R.id.spray_timer_start_stop_time);
		View sprayTimerRow = sprayTimerRows.getChildAt(0);
		TextView stopTimeTextView = (TextView) sprayTimerRow.findViewById(R.id.spray_timer_stop_time);
		stopTimeTextView.setText(Utility.convertDateObjectInFormat(stopTime, "hh:mm:ss a"));
	}
	
	/**
	 * Cancel asks for confirmation; with isBackKeyPressed false, Yes opens the saved mixing orders
	 * instead of only finishing.
	 */
	public void onCancelClick(View v) {
		if(buttonPressed)
			return;
		
		buttonPressed = true;
		isBackKeyPressed = false;
		showAlert();
	}
	
	/**
	 * Leaves only when the stored sync flag is set; otherwise the screen stays open. The log
	 * travels along as an extra, and the main screen is brought back with the activities above it
	 * cleared.
	 */
	private void launchSavedMixingOrderActivity() {
		
		SharedPreferenceManager sharedPreferenceManager = SharedPreferenceManager.getInstance(this);
		boolean isDatabaseSyncedSuccessfully = sharedPreferenceManager.isDatabaseSyncedSuccess();

		if(isDatabaseSyncedSuccessfully) {
			Intent intent = new Intent(this, SlideMenuActivity.class);
			intent.putExtra(SprayLogModel.class.getSimpleName(), getSprayLogFromIntent(getIntent()));
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			MixTankApplication mixtankApplicationObj = SharedMethod.getMixtankApplicationObject(this);
			// The saved mixing orders tab; startSlideMenuActivity opens the spray logs tab.
			mixtankApplicationObj.tabIndex = 2;
			startActivity(intent);
			mixtankApplicationObj.resetVariables();
			finish();
		}
	}
	
	/**
	 * Stops the stopwatch, turns the log into its API model and saves it locally with isSync 0. It
	 * then uploads when the device is online, the mixing order has a server id, and there is
	 * either no mix sheet or a mix sheet with a server id; otherwise it schedules the upload.
	 */
	public void onDoneClick(View v) {
		SharedMethod.logEventToFlurry(ApplicationConstants.SPRAY_LOG_CREATED_EVENT);
		stopTimer();

		SprayLogModel localSprayLogModel = getSprayLogFromIntent(getIntent());
		ApiSaveSprayLogRequestModel sprayLogModel = AppUtility.createApiSprayLogModel(localSprayLogModel);
		ApiSaveSprayLogResponseModel responseModel = new ApiSaveSprayLogResponseModel();
		responseModel.sprayLogModel = sprayLogModel;
		responseModel.sprayLogModel.isSync = 0;
		
		// Passing null makes the id come from the local log: a new log is inserted and gets the
		// returned id, while an existing one is updated and -2 comes back. This save may already
		// start the main screen and finish this one.
		int sprayLogId = saveSprayLogToDatabase(responseModel, null);
		
		if(sprayLogId != -2)
			sprayLogModel.sprayLogID = sprayLogId;
		
		// With mixingOrderServerID 7 and mixSheetID 0 the log uploads now; with mixSheetID 3 and
		// mixSheetServerID 0 it is scheduled.
		if(AppUtility.isInternetAvailable(this) && (localSprayLogModel.mixingOrderServerID != 0 && (localSprayLogModel.mixSheetID == 0 || localSprayLogModel.mixSheetServerID != 0))) {
			callToSaveSprayLogData(sprayLogModel);
		}else{
			scheduleSprayLogCall(sprayLogModel.sprayLogID);
		}	
	}
	
	/**
	 * After scheduling it tries to open the main screen, which does nothing once this screen is
	 * finishing.
	 */
	private void scheduleSprayLogCall(int sprayLogId) {
		
		Bundle bundle = new Bundle();
		setSprayLogSaveSchedule(bundle, sprayLogId);
		startSlideMenuActivity();
	}
	
	/**
	 * A one-off task for GCMService, given a 0 to 5 second window once a network is connected and
	 * persisted. Its tag carries the log id, and the extras carry the request URL and the id.
	 */
	private void setSprayLogSaveSchedule(Bundle bundle, int sprayLogId) {
		bundle.putString("requestUrl", "http://mixtank.example/webservices/saveSprayLog.php");
		bundle.putInt("sprayLogId", sprayLogId);

		Task task = new OneoffTask.Builder()
		.setService(GCMService.class).setExecutionWindow(0L, 5L)
		.setTag("taskSprayLogAdd" + sprayLogId).setUpdateCurrent(false).setExtras(bundle).setRequiredNetwork(Task.NETWORK_STATE_CONNECTED)
		.setRequiresCharging(false).setPersisted(true).build();

		GcmNetworkManager.getInstance(this).schedule(task);
		Log.e("OFFLINE_SYNC", "SprayTimer_setSprayLogSaveSchedule Called TAG: taskSprayLogAdd" + sprayLogId);
	}

	/**
	 * Shows a single dialog, created once and shown again as needed; hiding dismisses it only
	 * while it is showing.
	 */
	private void toggleLoader(boolean shouldShow) {
		
		if(shouldShow) {
			
			if(progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setIndeterminate(true);
				progressDialog.setMessage(getString(R.string.loading_data_message));
				progressDialog.setCancelable(false);
				progressDialog.show();
			}else {
				if(!progressDialog.isShowing())
					progressDialog.show();
			}
		}else {

			if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}
	
	/**
	 * The success and failure handlers are passed by name as strings; the methods with those names
	 * below each take the RequestData.
	 */
	private void callToSaveSprayLogData(ApiSaveSprayLogRequestModel sprayLogModel) {
		
		HashMap<String, Object> postData = getRequestParameters(sprayLogModel);
		SharedMethod.makeCallToWebService(this, this, "onSaveSprayLogSuccess", "onSaveSprayLogFailure" ,
				postData, RequestData.RequestType.REQUEST_TYPE_POST, RequestData.RequestSourceType.REQUEST_DATA_FROM_URL, "saveSprayLog.php", true);
	}
	
	/**
	 * The temperature is URL-encoded in place on the model passed in, then the whole model is
	 * serialized to JSON under SPRAY_LOG_KEY.
	 */
	private HashMap<String, Object> getRequestParameters(ApiSaveSprayLogRequestModel apiData) {
		String encodedTemperatureString = apiData.temperature;
		
		if( encodedTemperatureString != null){
			encodedTemperatureString =  URLEncoder.encode(encodedTemperatureString) ;
			apiData.temperature = encodedTemperatureString ;
		}
		
		String sprayLogDataJsonString = new Gson().toJson(apiData);
		
		HashMap<String, Object> postData = new HashMap<String, Object>();
		postData.put(SPRAY_LOG_KEY, sprayLogDataJsonString);
		
		return postData;
	}
	
	/**
	 * Rebuilds the request model from the posted JSON so the response can be matched to the local
	 * log's id.
	 */
	public void onSaveSprayLogSuccess(RequestData requestData) {
		String responseString = requestData.responseData.toString();
		ApiSaveSprayLogResponseModel responseModel = SharedMethod.parseResponseData(responseString, ApiSaveSprayLogResponseModel.class);
		
		HashMap<String, Object> postData = requestData.postData;
		String sprayLogJson = postData.get(SPRAY_LOG_KEY).toString();
		ApiSaveSprayLogRequestModel requestModel = SharedMethod.parseResponseData(sprayLogJson, ApiSaveSprayLogRequestModel.class);
		
		onSaveSprayLogResponse(responseModel, requestModel);
	}

	/**
	 * Retries later, using the log id recovered from the posted JSON.
	 */
	public void onSaveSprayLogFailure(RequestData requestData) {
		
		Log.d("RESPONSE_FAIL", "SprayTimer - onSaveSprayLogFailure: FAIL");
		
		HashMap<String, Object> postData = requestData.postData;
		ApiSaveSprayLogRequestModel requestModel = SharedMethod.parseResponseData(postData.get(SPRAY_LOG_KEY).toString(), ApiSaveSprayLogRequestModel.class);

		scheduleSprayLogCall(requestModel.sprayLogID);
	}

	/**
	 * On success the log is saved again with isSync 1, using the request's id so the existing
	 * local row is updated; otherwise the server message is shown and a retry is scheduled.
	 */
	private void onSaveSprayLogResponse(ApiSaveSprayLogResponseModel responseModel, ApiSaveSprayLogRequestModel saveSprayLogRequestModel) {
		
		if(responseModel.success) {
			responseModel.sprayLogModel.isSync = 1;
			saveSprayLogToDatabase(responseModel, saveSprayLogRequestModel);
		}else{
			Log.d("RESPONSE_FAIL", "SprayTimer - onSaveSprayLogResponse: FAIL");
			AppUtility.showErrorToastAtBottom(this, responseModel.message);
			scheduleSprayLogCall(saveSprayLogRequestModel.sprayLogID);
		}
	}
	
	/**
	 * Converts the API model back to the local model, taking the mixing order and mix sheet ids
	 * from the intent's log, saves it, and then tries to leave for the main screen, so every save
	 * path can close this screen.
	 */
	private int saveSprayLogToDatabase(ApiSaveSprayLogResponseModel responseData, ApiSaveSprayLogRequestModel saveSprayLogRequestModel) {
		SprayLogModel model = AppUtility.getParsedSprayLogModel(responseData.sprayLogModel);
		model.mixingOrderID = getSprayLogFromIntent(getIntent()).mixingOrderID;
		model.mixSheetID = getSprayLogFromIntent(getIntent()).mixSheetID;
		model.isSync = responseData.sprayLogModel.isSync;
		
		if(saveSprayLogRequestModel != null)
			model.sprayLogID = saveSprayLogRequestModel.sprayLogID;
		
		int sprayLogId = saveSprayLogToLocalDatabase(model);
		startSlideMenuActivity();
		
		return sprayLogId;
	}
	
	
/**
 * An id of zero or below inserts and returns the insert's result; any other id updates that row
 * and returns -2.
 */
private int saveSprayLogToLocalDatabase(SprayLogModel model) {
		
		if(model.sprayLogID <= 0)
			return SqliteDataManager.getSharedInstance(this).insertSprayLog(this, model);
		else
			SqliteDataManager.getSharedInstance(this).updateSprayLog(this, model);
		
		return -2;
	}
	
	private void startSlideMenuActivity() {
		SharedPreferenceManager sharedPreferenceManager = SharedPreferenceManager.getInstance(this);
		boolean isDatabaseSyncedSuccessfully = sharedPreferenceManager.isDatabaseSyncedSuccess();

		// Once the screen has finished (the local save already left it), a later upload or
		// scheduling callback opens nothing more.
		if(isDatabaseSyncedSuccessfully && !isFinishing()) {
		
			Intent intent = new Intent(this, SlideMenuActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			MixTankApplication mixtankApplicationObj = SharedMethod.getMixtankApplicationObject(this);
			mixtankApplicationObj.tabIndex = 4;

			startActivity(intent);
			mixtankApplicationObj.resetVariables();
			finish();
		}
	}
	
	/**
	 * Request code 1 is what onActivityResult matches to take back the edited log.
	 */
	public void onViewSprayLogDetailsClicked(View view) {
		Intent intent = new Intent(this, SprayLogDetails.class);
		intent.putExtra(SprayLogModel.class.getSimpleName(), getSprayLogFromIntent(getIntent()));
		intent.putExtra("activityName", SprayTimer.class.getSimpleName());
		intent.putExtra("mixSheetID", getSprayLogFromIntent(getIntent()).mixSheetID);
		startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// With no result data, the main screen opens on the saved tank list. It is reordered to the
		// front when isActivityDestroyed is set, otherwise cleared to the top.
		if(data == null ){
			Intent intent = new Intent(this, SlideMenuActivity.class);
			MixTankApplication mixTankApplicationObject = (MixTankApplication) this.getApplication();
			mixTankApplicationObject.tabIndex = 2;
			
			if(mixTankApplicationObject.isActivityDestroyed) {
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				mixTankApplicationObject.isActivityDestroyed = false;
			}else {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}
			startActivity(intent);
			
			
		} else if(requestCode == 1) {
			// The details screen returns the edited log; it replaces the intent's copy, and the
			// top row's stop time is refreshed.
			SprayLogModel sprayLogModel = getSprayLogFromIntent(data);
			setSprayLogObjectToIntent(sprayLogModel);
			updateStopTimeOnSprayTime(sprayLogModel.stopTimeObject);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Only the first press shows the dialog and is consumed; repeat events from a held key
		// fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    if(event.getRepeatCount() == 0) {
		       isBackKeyPressed = true;
		       showAlert();
		       return true;
		    }
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Not cancelable, so only the two buttons close it, and both clear buttonPressed. Yes also
	 * stops the stopwatch before leaving.
	 */
	private void  showAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(SprayTimer.this);
		builder.setTitle(R.string.spray_log_time_error_alert_title);
		builder.setMessage(R.string.spray_timer_alert_message);
		builder.setIcon(R.drawable.popup_alert_icon);
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.yes_alert_text), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				buttonPressed = false;
				stopTimer();
				dialog.dismiss();
				if(isBackKeyPressed){
					MixTankApplication mixTankApplicationObject = (MixTankApplication) getApplication();
					mixTankApplicationObject.resetVariables();
					finish();
				}else launchSavedMixingOrderActivity();
				
			}
		});
		builder.setNegativeButton(getString(R.string.no_alert_text), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				buttonPressed = false;
				dialog.dismiss();

			}
		});
		builder.show();
	}
	
	/////////---------------Functionality for Notification-----------//////////
	@Override
	protected void onPause() {
		
		super.onPause();
		LHTStopWatch stopWatch = (LHTStopWatch) findViewById(R.id.spray_timer_stop_watch);
		// The log, duration and intervals are stored on the application object, where onCreate
		// reads them; the notification service and alarm start only while the timer runs.
		long currentDuration = stopWatch.getCurrentDuration(this);
		setApplicationVariables(currentDuration);
		if(stopWatch.isTimerRunning()) {
			startNotificationService();
			startAlarmManager();
		}
	}
	
	@Override
	protected void onResume() {
		LHTStopWatch stopWatch = (LHTStopWatch) findViewById(R.id.spray_timer_stop_watch);
		
		// Only while running, since onPause starts them only then.
		if(stopWatch.isTimerRunning()){
			stopAlarmManager();
			stopNotificationService();
		}
		
		// Reset the variables value
		MixTankApplication mixTankApplication = (MixTankApplication) getApplication();
		// onCreate has already read the stored state, because it runs before the first onResume.
		mixTankApplication.resetVariables();
		super.onResume();
	}
	/**
	 * Starting the alarm.
	 */
	private void startAlarmManager() {
		Intent i = new Intent(this, NotificationReciever.class);
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
		// The first alarm comes one hour from now and then every hour, waking the device.
		long firstTime = SystemClock.elapsedRealtime()+ AlarmManager.INTERVAL_HOUR;
		AlarmManager am =(AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, AlarmManager.INTERVAL_HOUR, pi);
	}
	
	/**
	 * Stopping the alarm.
	 */
	private void stopAlarmManager() {
		Intent intent = new Intent(this, NotificationReciever.class);
		// Built with the same target, request code 0 and flags as in startAlarmManager, so it
		// matches that alarm and cancel removes it; the notification is removed too.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
		NotificationManager notManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		notManager.cancel(MixTankApplication.NOTIFICATION_ID);
	}
	/**
	 * Starting the Notification Service.
	 */
	private void startNotificationService() {
		Intent notificationService = new Intent(this, NotificationService.class);
		startService(notificationService);
	}
	
	/**
	 * Stopping the Notification Service.
	 */
	private void stopNotificationService() {
		Intent stopService = new Intent(this, NotificationService.class);
		stopService(stopService);
	}
	
	/**
	 * Both timerDuration and notificationTimer get the current stopwatch duration.
	 */
	private void setApplicationVariables(long currentDuration) {
		MixTankApplication mixTankApplication = (MixTankApplication) getApplication();
		mixTankApplication.sprayLog = getSprayLogFromIntent(getIntent());
		mixTankApplication.timerDuration = currentDuration;
		mixTankApplication.intervals = sprayTimerIntervalDataList;
		mixTankApplication.notificationTimer = currentDuration;
	}
	
	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		// Raises the calling thread to foreground priority as the screen stops.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
		super.onStop();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session starts here and ends in onStop.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_analytics_application_key));
	}
}
