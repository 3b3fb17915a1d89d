/*
 * Uploads the local MixTank_DB file together with the user id to saveSqliteData.php while animated
 * arrows show progress. The multipart request reports back through onDataSyncSuccess or
 * onDataSyncFailure, both of which end in showDataOnViewBasedOnStatus. On a 200 response the local
 * database is deleted and a background task copies the bundled MixTank and weather databases in,
 * then moves the preserved mixing orders and spray logs into the new database before showing the
 * success view. A shared preference flag gates the Continue button, which opens SlideMenuActivity;
 * Retry sends the upload again when a network is connected.
 */
package com.ralsavik.precisionlabs.mixtank.syncdataserver;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsavik.cmlibrary.RequestData;
import com.ralsavik.database_manager.DatabaseManager;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.database.SqliteDataManager;
import com.ralsavik.precisionlabs.mixtank.database.WeatherDBManager;
import com.ralsavik.precisionlabs.mixtank.manager.SharedPreferenceManager;
import com.ralsavik.precisionlabs.mixtank.model.ApiDataSyncingOnServerResponse;
import com.ralsavik.precisionlabs.mixtank.model.MixingGuide;
import com.ralsavik.precisionlabs.mixtank.model.MixingOrderData;
import com.ralsavik.precisionlabs.mixtank.model.MixingOrderPrecaution;
import com.ralsavik.precisionlabs.mixtank.model.PreserveObjectManager;
import com.ralsavik.precisionlabs.mixtank.model.Product;
import com.ralsavik.precisionlabs.mixtank.model.SprayLogData;
import com.ralsavik.precisionlabs.mixtank.newmodel.MixingOrderModel;
import com.ralsavik.precisionlabs.mixtank.newmodel.ProductData;
import com.ralsavik.precisionlabs.mixtank.newmodel.SprayLogModel;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;
import com.ralsavik.precisionlabs.mixtank.slidebar.SlideMenuActivity;
import com.ralsavik.precisionlabs.mixtank.utility.AppUtility;
import com.ralsavik.precisionlabs.mixtank.utility.LHTLogger;
import com.ralsavik.utility.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/***
 * 
 * This activity shows the progress of uploading the local database to the server with the user id.
 * On success it restores the bundled databases and copies the preserved recipes and spray logs into them.
 * 
 */

public class SyncingDataOnServerActivity extends Activity implements View.OnClickListener {
	
	/**
	 * These fields are filled by ButterKnife.bind through SyncingDataOnServerActivity_ViewBinding,
	 * which assigns them directly, so they cannot be private; all are null before bind.
	 */
	@BindView(R.id.arrowOne)
	ImageView arrowImageViewOne;
	@BindView(R.id.arrowTwo)
	ImageView arrowImageViewTwo;
	@BindView(R.id.arrowThird)
	ImageView arrowImageViewThird;
	@BindView(R.id.syncing_title)
	TextView syncingTitle;
	@BindView(R.id.syncing_status_description)
	TextView syncingStatusDescription;
	@BindView(R.id.cross_failed_image)
	ImageView crossImage;
	@BindView(R.id.sync_failed_layout)
	LinearLayout syncFailedLayout;
	@BindView(R.id.sync_success_layout)
	LinearLayout syncSuccessLayout;
	@BindView(R.id.retry)
	Button retryButton;
	@BindView(R.id.continue_button)
	Button continueButton;
	@BindView(R.id.syncing_layout)
	LinearLayout syncingLayout;
	@BindView(R.id.syncing_status_layout)
	LinearLayout syncingStatusLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_syncing_on_server_layout);
		// Must run before initAnimation and dataSyncingOnServer, both of which use the bound
		// views.
		ButterKnife.bind(this);
		initAnimation();
		// The upload starts as soon as the screen is created; the click listeners are set after
		// it.
		dataSyncingOnServer();
		setClickListeners();
	}

	private void initAnimation() {
		final Animation animation = AnimationUtils.loadAnimation(SyncingDataOnServerActivity.this, R.anim.translate_to_right);
		final Animation animationTwo = AnimationUtils.loadAnimation(SyncingDataOnServerActivity.this, R.anim.translate_to_second_right);
		final Animation animationThree = AnimationUtils.loadAnimation(SyncingDataOnServerActivity.this, R.anim.translate_to_left);
		arrowImageViewOne.setAnimation(animation);
		arrowImageViewThird.setVisibility(View.VISIBLE);
		arrowImageViewThird.setAnimation(animationThree);
		// The middle arrow's animation begins 300 ms after the other two, which staggers the
		// arrows.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				arrowImageViewTwo.setAnimation(animationTwo);
			}
		}, 300);

	}

	private void dataSyncingOnServer() {
		// With no connection, no request is made and the failure view shows the network error at
		// once.
		if (AppUtility.isInternetAvailable(SyncingDataOnServerActivity.this)) {
			HashMap<String, Object> requestMap = new HashMap<>();
			requestMap.put("userID", SharedMethod.getUserID(SyncingDataOnServerActivity.this));

			HashMap<String, Object> requestFileMap = new HashMap<>();
			// Only the path of MixTank_DB goes in the file map, under the key file; the user id
			// travels as an ordinary field.
			String pathOfTheFile = getDatabasePath("MixTank_DB").getPath();
			requestFileMap.put("file", pathOfTheFile);
			// The callbacks are given as method name strings matching onDataSyncSuccess and
			// onDataSyncFailure below, which take a RequestData; keep the strings in step if those
			// methods are renamed.
			SharedMethod.makeCallToMultipartWebService(SyncingDataOnServerActivity.this, this,
					"onDataSyncSuccess", "onDataSyncFailure",
					requestMap, requestFileMap, RequestData.RequestType.REQUEST_TYPE_POST,
					RequestData.RequestSourceType.REQUEST_DATA_FROM_URL, "saveSqliteData.php", false);
		} else {
			showSyncFailView(getString(R.string.syncing_failed_due_to_network_error_please_try_again));
		}

	}

	public void onDataSyncSuccess(RequestData requestData) {
		// A null response returns without touching the views, so the progress layout stays on
		// screen.
		if (requestData.responseData == null) {
			return;
		}
		LHTLogger.instance().debug("Jordan", "SyncingDataOnServerActivity",
				"onDataSyncSuccess", "Message",
				requestData.responseData, true);
		ApiDataSyncingOnServerResponse dataSyncingOnServerResponse;
		dataSyncingOnServerResponse = SharedMethod.parseResponseData(requestData.responseData.toString(), ApiDataSyncingOnServerResponse.class);
		// Success means the parsed body's responseCode is 200; otherwise the server's message is
		// shown in the failure view.
		showDataOnViewBasedOnStatus(dataSyncingOnServerResponse.responseCode == 200,
				dataSyncingOnServerResponse.message);
	}

	public void onDataSyncFailure(RequestData requestData) {
		LHTLogger.instance().debug("Jordan", "SyncingDataOnServerActivity",
				"onDataSyncFailure", "Message",
				requestData.responseData, true);
		// This path always passes the fixed network-error text, whatever the response held.
		showDataOnViewBasedOnStatus(requestData.responseCode == 200,
				getString(R.string.syncing_failed_due_to_network_error_please_try_again));
	}

	private void showDataOnViewBasedOnStatus(boolean isSyncingOnServerSuccess, String message) {
		if (isSyncingOnServerSuccess) {

			/*****
			 *
			 * removing the local database and restoring a fresh copy,
			 * then moving preserved mixing orders and spray logs into it.
			 */

			SqliteDataManager.getSharedInstance(SyncingDataOnServerActivity.this).deleteMixTankDatabase(this);
			// execute returns at once; copying and the preserved-data inserts run in
			// doInBackground, and the final view is set in onPostExecute.
			new CopyDatabaseFromAPKToPhone().execute();
			// performActionOnContinue checks this flag. It is saved as soon as the copy task
			// starts, not when the task finishes, and cleared again if the copy fails.
			SharedPreferenceManager.getInstance(SyncingDataOnServerActivity.this).saveDatabaseSyncedSuccess(true);
		} else {
			showSyncFailView(message);
		}
	}

	/**
	 * Shared by the offline, server-failure and copy-failure paths: it hides the progress layout,
	 * shows the status layout with the failure panel and a cross icon, and sets the given message.
	 */
	private void showSyncFailView(String message) {
		syncingStatusLayout.setVisibility(View.VISIBLE);
		syncingLayout.setVisibility(View.GONE);
		syncFailedLayout.setVisibility(View.VISIBLE);
		syncSuccessLayout.setVisibility(View.GONE);
		// The success path puts a tick into this same ImageView.
		crossImage.setImageResource(R.drawable.cross_iconj);
		syncingTitle.setText(getResources().getString(R.string.syncing_failed));
		syncingStatusDescription.setText(message);
	}


	private void setClickListeners() {
		retryButton.setOnClickListener(this);
		continueButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.continue_button:
				performActionOnContinue(true);

				break;
			case R.id.retry:
				performActionOnRetry();
				break;
		}
	}

	private void performActionOnRetry() {
		// Retry checks Utility.isNetworkConnected and dataSyncingOnServer then checks
		// AppUtility.isInternetAvailable, so a new upload needs both to pass; failing the first
		// only shows a toast and leaves the views as they are.
		if (Utility.isNetworkConnected(SyncingDataOnServerActivity.this)) {
			// The progress layout comes back before the upload is sent again.
			syncingStatusLayout.setVisibility(View.GONE);
			syncingLayout.setVisibility(View.VISIBLE);
			dataSyncingOnServer();
		} else {
			AppUtility.showToastAtBottom(SyncingDataOnServerActivity.this, getString(R.string.check_internet_connection));

		}
	}

	private void performActionOnContinue(boolean b) {

		// While the flag is false, such as after a failed upload or a failed copy, Continue does
		// nothing.
		if (SharedPreferenceManager.getInstance(SyncingDataOnServerActivity.this).isDatabaseSyncedSuccess()) {
			Intent intent = new Intent(SyncingDataOnServerActivity.this, SlideMenuActivity.class);
			intent.putExtra("downloadAllMixSheetData", true);
			startActivity(intent);
			// Finishing the whole affinity keeps Back from returning to this screen or the ones
			// beneath it.
			finishAffinity();
		}
	}


	/*******
	 *
	 * Copying MixTank database & Weather database from APK to phone database directory.
	 *
	 */

	private boolean copyDatabase() {
		// Any exception from either copy is logged and reported as false, so the recipe and spray
		// log inserts that follow are skipped.
		try {
			//copy existing database to database directory
			DatabaseManager databaseManager = DatabaseManager.getSharedInstance(SyncingDataOnServerActivity.this);
			// The MixTank copy runs first; if it throws, the weather copy is never attempted.
			databaseManager.copyDataBase(SyncingDataOnServerActivity.this, "MixTank_DB", "");
			WeatherDBManager.getSharedInstance(SyncingDataOnServerActivity.this, "weather_db").
					copyDataBase(SyncingDataOnServerActivity.this);
			// Reached only when both copies return without throwing.
			return true;
		} catch (Exception e) {
			Log.e("Exeption", "Exeption occured in copying database from Asset", e);
			return false;
		}
	}

	private void copySavedRecipesToDatabase() {
		MixingOrderData mixingOrdersObject[] = PreserveObjectManager.getMixingOrderFromPreserveObject(this);
		// With no preserved orders there is nothing to insert, and the removal at the end is
		// skipped too.
		if (mixingOrdersObject == null)
			return;
		MixingOrderData mixingOrderData;
		MixingOrderModel mixingOrderNewModel;

		for (int i = 0; i < mixingOrdersObject.length; i++) {
			mixingOrderNewModel = new MixingOrderModel();

			mixingOrderData = mixingOrdersObject[i];
			mixingOrderNewModel.recipeID = mixingOrderData.recipeID;
			mixingOrderNewModel.serverID = mixingOrderData.recipeIDOnServer;
			mixingOrderNewModel.recipeName = mixingOrderData.recipeName;
			// Gives 0 when no precaution is preserved for this recipe.
			mixingOrderNewModel.precautionCount = getPrecautionCountFromPreserveWithRecipeId(mixingOrderData.recipeID);
			// Null when the order has no mixing guides.
			mixingOrderNewModel.selectedProductArray = getAllProductsOfMixingOrder(mixingOrderData);

			SqliteDataManager.getSharedInstance(this).insertMixingOrder(this, mixingOrderNewModel);
		}
		// All preserved orders are removed together after the loop, whereas the spray logs below
		// are removed one at a time right after each insert.
		PreserveObjectManager.removeAllMixingOrderFromPreserveObject(this);
	}

	private void copySavedSprayLogsToDatabase() {
		SprayLogData[] sprayLogDataArray = PreserveObjectManager.getSprayLogFromPreserveObject(this);
		// With no preserved spray logs, nothing is inserted or removed.
		if (sprayLogDataArray == null)
			return;

		SprayLogModel sprayLogModel;
		for (int i = 0; i < sprayLogDataArray.length; i++) {
			sprayLogModel = new SprayLogModel();
			sprayLogModel.sprayLogID = sprayLogDataArray[i].sprayLogID;
			sprayLogModel.mixingOrderID = sprayLogDataArray[i].recipeID;
			sprayLogModel.sprayInterval = sprayLogDataArray[i].intervals;
			sprayLogModel.duration = sprayLogDataArray[i].duration;
			sprayLogModel.dateObject = sprayLogDataArray[i].date;
			sprayLogModel.startTimeObject = sprayLogDataArray[i].startTime;
			sprayLogModel.lastStartTimeObject = sprayLogDataArray[i].lastStartTime;
			sprayLogModel.stopTimeObject = sprayLogDataArray[i].stopTime;
			sprayLogModel.locationName = sprayLogDataArray[i].locationName;
			sprayLogModel.windDirection = sprayLogDataArray[i].windDirection;
			sprayLogModel.windSpeed = sprayLogDataArray[i].windSpeed;
			sprayLogModel.temperature = sprayLogDataArray[i].temperature;
			sprayLogModel.condition = sprayLogDataArray[i].condition;
			sprayLogModel.notes = sprayLogDataArray[i].notes;

			// Coordinates are set only when latitude is non-null, not empty and not N/A, so
			// latitude 12.5 and longitude 77.6 become those doubles; otherwise both keep the
			// model's defaults. Longitude is parsed whenever latitude passes, without a check of
			// its own.
			if (sprayLogDataArray[i].latitude != null && !sprayLogDataArray[i].latitude.equals("")
					&& !sprayLogDataArray[i].latitude.equals("N/A")) {
				sprayLogModel.latitude = Double.parseDouble(sprayLogDataArray[i].latitude);
				sprayLogModel.longitude = Double.parseDouble(sprayLogDataArray[i].longitude);
			}

			SqliteDataManager.getSharedInstance(this).insertSprayLog(this, sprayLogModel);
			// Because each log is removed right after its insert, logs already moved are not
			// inserted again if a later one fails.
			PreserveObjectManager.removeSprayLogFromPreserveObject(this, sprayLogDataArray[i].sprayLogID);
		}
	}

	private int getPrecautionCountFromPreserveWithRecipeId(int recipeID) {
		// Looks up the preserved precaution by recipe id rather than reading it from the order
		// itself.
		MixingOrderPrecaution mixingPrecuation = PreserveObjectManager.getMixingOrderPrecationFromRecipeID(this, recipeID);

		if (mixingPrecuation == null)
			return 0;
		else
			return mixingPrecuation.precautionCount;

	}

	private ArrayList<ProductData> getAllProductsOfMixingOrder(MixingOrderData mixingOrderData) {
		// Returns null rather than an empty list for a missing order or missing guides; guides
		// that hold no products give an empty list.
		if (mixingOrderData == null || mixingOrderData.mixingGuides == null)
			return null;

		MixingGuide mixingGuide;
		ArrayList<ProductData> productDataArray;

		productDataArray = new ArrayList<>();

		// Products of all guides are flattened in guide order, each tagged with its guide's
		// category, so guides holding 2 and 3 products give a list of 5.
		for (int i = 0; i < mixingOrderData.mixingGuides.size(); i++) {
			mixingGuide = mixingOrderData.mixingGuides.get(i);
			prepareProductDataFromMixingGuide(productDataArray, mixingGuide.selectedProductArray, mixingGuide.categoryName);

		}
		return productDataArray;
	}

	private void prepareProductDataFromMixingGuide(ArrayList<ProductData> productDataArray, ArrayList<Product> selectedProductArray, String categoryName) {
		// A guide with a null product list adds nothing.
		if (productDataArray == null || selectedProductArray == null)
			return;

		ProductData productData;
		Product product;

		for (int j = 0; j < selectedProductArray.size(); j++) {
			product = selectedProductArray.get(j);
			productData = new ProductData();
			productData.productID = product.productID;
			productData.formulationOrder = product.formulationOrder;
			productData.isFavourite = product.formulationOrder;
			productData.productName = product.productName;
			productData.categoryName = categoryName;
			productData.subCategory = product.subCategory;
			productDataArray.add(productData);
		}
	}

	/**
	 * Runs the database copy and the preserved-data moves off the UI thread, returning the elapsed
	 * milliseconds on success or null when the copy failed.
	 */
	private class CopyDatabaseFromAPKToPhone extends AsyncTask<Void, Void, Long> {

		@Override
		protected Long doInBackground(Void... params) {
			Date startTime = new Date();
			long startMilisecond = startTime.getTime();

			// A failed copy returns null, leaving the preserved data for a later sync.
			if (!copyDatabase()) {
				return null;
			}
			copySavedRecipesToDatabase();
			copySavedSprayLogsToDatabase();

			startTime = new Date();
			long endMilisecond = startTime.getTime();

			// onPostExecute only tests this value for null; the duration itself is never shown.
			return (endMilisecond - startMilisecond);
		}

		@Override
		protected void onPostExecute(Long timeTaken) {
			super.onPostExecute(timeTaken);
			// Null means the copy failed: the success flag saved when the task started is cleared
			// so Continue stays inactive, and the copy-failure message is shown.
			if (timeTaken == null) {
				SharedPreferenceManager.getInstance(SyncingDataOnServerActivity.this).saveDatabaseSyncedSuccess(false);
				showSyncFailView(getString(R.string.syncing_failed_database_copy));
				return;
			}
			// Success view: the progress layout is hidden and the success panel is shown with a
			// tick and the success texts.
			syncingStatusLayout.setVisibility(View.VISIBLE);
			syncingLayout.setVisibility(View.GONE);
			syncFailedLayout.setVisibility(View.GONE);
			syncSuccessLayout.setVisibility(View.VISIBLE);
			crossImage.setImageResource(R.drawable.tick);
			syncingTitle.setText(getResources().getString(R.string.syncing_successful));
			syncingStatusDescription.setText(getResources().getString(R.string.now_you_can_access_your_spray));

		}
	}


}
