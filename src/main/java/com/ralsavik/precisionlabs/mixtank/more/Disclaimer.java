/*
 * Shows the disclaimer layout with a navigation bar header upper-cased from the launching intent's
 * "title" extra. The visible period is counted by an analytics session opened in onStart and
 * closed in onStop.
 */
package com.ralsavik.precisionlabs.mixtank.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.flurry.android.FlurryAgent;
import com.ralsavik.control.navbar.NavigationBarControl;
import com.ralsavik.precisionlabs.mixtank.R;

import java.util.Locale;

public class Disclaimer extends Activity {

	/**
	 * Instantiates View Components.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disclaimer_layout);

		setNavigationBarText();
		
		// Hidden with INVISIBLE rather than GONE, so the left button still keeps its space in the
		// layout.
		Button button = findViewById(R.id.leftButton);
		button.setVisibility(View.INVISIBLE);
	}

	/**
	 * Sets Navigation Bar Header Text.
	 */
	private void setNavigationBarText() {
		NavigationBarControl navBarControl = findViewById(R.id.disclaimer_navbar);
		navBarControl.setHeaderText(getIntent().getStringExtra("title").toUpperCase(Locale.US));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this,getString(R.string.flurry_analytics_application_key));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
