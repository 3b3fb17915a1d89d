/*
 * Shows the about-us layout with a navigation bar header taken from the launching intent's "title"
 * extra, upper-cased with the US locale. An analytics session is started in onStart and ended in
 * onStop.
 */
package com.ralsavik.precisionlabs.mixtank.more;

import android.app.Activity;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.ralsavik.control.navbar.NavigationBarControl;
import com.ralsavik.precisionlabs.mixtank.R;

import java.util.Locale;

public class AboutUs extends Activity {

	/**
	 * Instantiates View Components.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us_layout);

		setNavigationBarText();
	}

	/**
	 * Sets Navigation Bar Header Text.
	 */
	private void setNavigationBarText() {
		NavigationBarControl navBarControl = findViewById(R.id.about_us_navbar);
		navBarControl.setHeaderText(getIntent().getStringExtra("title").toUpperCase(Locale.US));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The session key comes from a string resource; onStop must end each session this starts.
		FlurryAgent.onStartSession(this,getString(R.string.flurry_analytics_application_key));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
