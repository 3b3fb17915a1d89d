package com.ralsavik.precisionlabs.mixtank.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.utility.Utility;

/**
 * Test kit page. The public methods taking a View are button actions, so they must keep that
 * signature.
 */
public class TestKit extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testkit_layout);
	}
	
	/**
	 * It is action method of email button present on the view
	 * 
	 * @param view 	By which button is triggered
	 */
	public void onEmailButtonClick(View view) {
		// Opens an email with an empty body, addressed to the single recipient from the string
		// resource.
		Utility.sendEmail(this, "", getString(R.string.testkit_email_subject), new String[] {getString(R.string.testkit_recipient_address)});
	}
	
	/**
	 * It is action method of call button present on the view
	 * 
	 * @param view	By which button is triggered
	 */
	public void onCallButtonClick(View view) {
		Utility.makeCall(this, getString(R.string.testkit_order_number));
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
