/*
 * Collects first name, last name, company and e-mail for an app-updates sign-up and posts them to
 * a web service. onSubmitClick guards against repeated taps. checkValidityOfData then requires all
 * four fields to be non-empty and the e-mail to be valid before hitWebseerviceWithFormData builds
 * the request. The web layer calls onAppUpdateSuccess or onAppUpdateFailure by name. On success
 * the JSON reply is parsed, and onAppUpdateResponse shows either a confirmation that closes the
 * screen or a failure alert.
 */
package com.ralsavik.precisionlabs.mixtank.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ralsavik.cmlibrary.RequestData;
import com.ralsavik.control.navbar.NavigationBarControl;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.model.ApiSendFeedbackModel;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.precisionServiceResponse;
import com.ralsavik.utility.Utility;

import java.util.HashMap;
import java.util.Locale;

public class AppUpdates extends Activity {

	/**
	 * True while a submit tap is inside the debounce window; it is written only on the main
	 * thread, by the click handler and by the posted reset.
	 */
	private boolean buttonPressed = false;

	/**
	 * Instantiates View Components.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_updates);

		setNavigationBarText();

		setTypeFaceOfViews();

	}

	private void setTypeFaceOfViews() {
		EditText editText = findViewById(
				R.id.app_updates_email_address);
		editText.setTypeface(SharedMethod.getHelveticaLightTypeFace(this));
		editText = findViewById(R.id.app_updates_first_name);
		editText.setTypeface(SharedMethod.getHelveticaLightTypeFace(this));

		editText = findViewById(R.id.app_updates_last_name);
		editText.setTypeface(SharedMethod.getHelveticaLightTypeFace(this));
		editText = findViewById(R.id.app_updates_company);
		editText.setTypeface(SharedMethod.getHelveticaLightTypeFace(this));

	}

	/**
	 * Sets Navigation Bar Header Text.
	 */
	private void setNavigationBarText() {
		NavigationBarControl navBarControl = findViewById(R.id.app_updates_navbar);
		// Expects a "title" extra; it is upper-cased with Locale.US so the header is the same
		// whatever the device language is.
		navBarControl.setHeaderText(getIntent().getStringExtra("title").toUpperCase(Locale.US));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Handles View Click Events.
	 */
	public void onSubmitClick(View view) {


		// A tap within DOUBLE_TAPPING_DURATION of an accepted tap returns here, so a quick burst
		// of taps sends at most one request.
		if (buttonPressed) {
			return;
		}

		buttonPressed = true;

		Handler handler = new Handler();

		// The flag is cleared by time, not by the request finishing, so a tap after the delay is
		// accepted again even if the first request is still pending.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				buttonPressed = false;
			}
		}, SharedMethod.DOUBLE_TAPPING_DURATION);

		if (checkValidityOfData()) {
			hitWebseerviceWithFormData();
		}
	}

	/**
	 * Shows at most one alert. An incomplete form is reported before the e-mail format is checked,
	 * and only a true return lets the request go out.
	 */
	private boolean checkValidityOfData() {
		if (allDataFilled()) {
			String emailString = ((EditText) findViewById(R.id.app_updates_email_address))
					.getText().toString();

			if (Utility.isEmailValid(emailString)) {
				return true;
			} else {
				SharedMethod.showAlert(this, getResources().getString(
						R.string.app_updates_popup_invalid_email), null, 0);
			}
		} else {
			SharedMethod.showAlert(this, getResources().getString(
					R.string.app_updates_popup_incomplete_form), null, 0);
		}
		return false;
	}

	// Hit webserice with form data filled.
	private void hitWebseerviceWithFormData() {
		// Keys come from the APP_UPDATES tag constants; values are the raw, untrimmed field text.
		HashMap<String, Object> requestData = new HashMap<String, Object>();
		EditText editText = findViewById(R.id.app_updates_first_name);
		String value = editText.getText().toString();
		requestData.put(precisionServiceResponse.APP_UPDATES.firstName.getTag(), value);

		editText = findViewById(R.id.app_updates_last_name);
		value = editText.getText().toString();
		requestData.put(precisionServiceResponse.APP_UPDATES.lastName.getTag(), value);
		editText = findViewById(R.id.app_updates_email_address);
		value = editText.getText().toString();
		requestData.put(precisionServiceResponse.APP_UPDATES.userEmailId.getTag(), value);

		editText = findViewById(R.id.app_updates_company);
		value = editText.getText().toString();
		requestData.put(precisionServiceResponse.APP_UPDATES.company.getTag(), value);
		requestData.put("key", "YOUR_API_KEY");

		// The callbacks are passed as method names, so renaming onAppUpdateSuccess or
		// onAppUpdateFailure must be matched here. The request goes to the URL only; no cached
		// answer is used.
		SharedMethod.makeCallToWebService(this, this, "onAppUpdateSuccess",
				"onAppUpdateFailure", requestData,
				RequestData.RequestType.REQUEST_TYPE_POST,
				RequestData.RequestSourceType.REQUEST_DATA_FROM_URL, "getAppUpdates.php", true);

	}

	/**
	 * Called by name from the web layer. The response body is turned into a string and parsed as
	 * JSON into ApiSendFeedbackModel, the same model Feedback uses, before the shared result
	 * check.
	 */
	public void onAppUpdateSuccess(RequestData param) {

		String jsonString = param.responseData.toString();
		ApiSendFeedbackModel apiSendFeedbackModel = SharedMethod.parseResponseData(jsonString,
				ApiSendFeedbackModel.class);
		onAppUpdateResponse(apiSendFeedbackModel);
	}

	public void onAppUpdateFailure(RequestData param) {
		SharedMethod.showAlert(this,
				getString(R.string.app_updates_failure), null, 0);
	}

	/**
	 * Only the first entry of the response list decides the outcome; a null or empty list is
	 * treated like a negative reply.
	 */
	public void onAppUpdateResponse(ApiSendFeedbackModel apiSendFeedbackModel) {

		if (apiSendFeedbackModel.response != null
				&& apiSendFeedbackModel.response.size() > 0) {
			if (apiSendFeedbackModel.response.get(0).success) {
				showAlert();

			} else {
				SharedMethod.showAlert(this,
						getString(R.string.app_updates_failure), null, 0);
			}
		} else {
			SharedMethod.showAlert(this,
					getString(R.string.app_updates_failure), null, 0);
		}
	}

	/**
	 * Non-cancelable, so only OK closes it; OK dismisses the dialog and finishes the activity.
	 */
	private void showAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String message = getString(R.string.app_updates_success);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.ok_alert_text),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						finish();
					}
				});
		AlertDialog alert = builder.show();
		// The message view exists only after show(), so centring it has to follow that call.
		TextView messageText = alert
				.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
	}

	// Checks if all the fields are filled.
	private boolean allDataFilled() {

		EditText editText = findViewById(R.id.app_updates_first_name);
		// A field counts as empty only when its text equals "" exactly, so a field holding only
		// spaces passes.
		boolean isField1Empty = editText.getText().toString().equals("") ? true
				: false;
		editText = findViewById(R.id.app_updates_email_address);
		boolean isField2Empty = editText.getText().toString().equals("") ? true
				: false;
		editText = findViewById(R.id.app_updates_last_name);
		boolean isField3Empty = editText.getText().toString().equals("") ? true
				: false;
		editText = findViewById(R.id.app_updates_company);
		boolean isField4Empty = editText.getText().toString().equals("") ? true
				: false;
		return !(isField1Empty || isField2Empty || isField3Empty || isField4Empty);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Each session started here is ended in onStop, which pairs a session with each visible
		// period of the activity.
		FlurryAgent.onStartSession(this,getString(R.string.flurry_analytics_application_key));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	

}
