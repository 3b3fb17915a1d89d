/*
 * Shows the mixing precautions for the products chosen earlier, reading their IDs from the
 * launching intent. onCreate sets the layout and requests the precautions from the web service.
 * The service reports back through onMixingPrecautionSuccess, which parses the response and passes
 * it to onMixingPrecautionResponse to render as HTML in a WebView, or through
 * onMixingPrecautionFailure, which shows an error alert. The WebView is kept static by consuming
 * drags and long presses, and an analytics session runs from onStart to onStop.
 */
package com.ralsavik.precisionlabs.mixtank.tankmixingguide;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.flurry.android.FlurryAgent;
import com.ralsavik.cmlibrary.RequestData;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.model.ApiMixingPrecautionsModel;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;

import java.util.HashMap;

public class MixingPrecaution extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mixing_precaution);

		callPrecautionApi();
	}

	private void callPrecautionApi() {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("productId", getIntent().getStringExtra("selectedProductIDs"));
		// The handlers are passed by name as strings that match the public methods below, so
		// renaming either method means changing its string here too.
		SharedMethod.makeCallToWebService(this, this, "onMixingPrecautionSuccess", "onMixingPrecautionFailure", hashMap, RequestData.RequestType.REQUEST_TYPE_GET, RequestData.RequestSourceType.REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE_IF_FAIL_THEN_REQUEST_DATA_FROM_CACHE, "getMixingPrecautions.php", true);
	}

	public void onMixingPrecautionSuccess(RequestData requestObject) {
		String data = requestObject.responseData.toString();
		ApiMixingPrecautionsModel mixingPrecautionObject = SharedMethod.parseResponseData(data, ApiMixingPrecautionsModel.class);
		onMixingPrecautionResponse(mixingPrecautionObject);
	}

	public void onMixingPrecautionFailure(RequestData requestObject) {
		SharedMethod.showAlert(this, "Unable to get data from server ", "Error", R.drawable.popup_alert_icon);
	}

	public void onMixingPrecautionResponse(ApiMixingPrecautionsModel mixingPrecautionsModel) {
		String htmlResponse = SharedMethod.getFormattedMixingPrecautions(this, mixingPrecautionsModel, false);
		// A null result leaves the WebView with whatever the layout gave it.
		if (htmlResponse == null) {
			return;
		}
		WebView mixingPrecautionWebView = (WebView) findViewById(R.id.mixing_precaution_product_description_webview);
		// The HTML comes from a string rather than a URL, so there is no base URL or history
		// entry.
		mixingPrecautionWebView.loadDataWithBaseURL(null, htmlResponse, "text/html", "utf-8", null);
		// Swallow move events so the content cannot be scrolled
		mixingPrecautionWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down and up events return false, so taps still reach the page.
				return (event.getAction() == MotionEvent.ACTION_MOVE);
			}
		});
		// Consuming the long press and clearing long-clickable keeps the WebView's own long-press
		// handling from running.
		mixingPrecautionWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		mixingPrecautionWebView.setLongClickable(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_analytics_application_key));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
