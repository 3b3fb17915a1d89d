/*
 * Shows a settings screen for either Facebook or Twitter, chosen by the "title" extra the activity
 * was started with. The view comes from SharedView, and its navigation bar then gets the same
 * title in upper case.
 */
package com.ralsavik.precisionlabs.mixtank.more;

import android.app.Activity;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.ralsavik.control.navbar.NavigationBarControl;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedView;

import java.util.Locale;

/**
 * This class can be used as setting page for any of the social media. We need to deliver parameter for
 * which social media details requires.
 */
public class Settings extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String socialMediaName = getIntent().getStringExtra("title");
		// Only a title exactly equal to the formatted Facebook settings title selects Facebook;
		// any other title, including an unknown one, falls through to Twitter.
		if (socialMediaName.equals(String.format(getString(R.string.facebook_twitter_settings_title), getString(R.string.facebook_twitter_settings_site_name_facebook))))
			setContentView(SharedView.getSettingsView(this, getString(R.string.facebook_twitter_settings_site_name_facebook)));
		else
			setContentView(SharedView.getSettingsView(this, getString(R.string.facebook_twitter_settings_site_name_twitter)));
		
		// Looked up only after setContentView, because the navigation bar lives inside the view
		// that SharedView returns.
		NavigationBarControl navigationBar = (NavigationBarControl)findViewById(R.id.facebook_twitter_setting_navbar);
		navigationBar.setHeaderText(socialMediaName.toUpperCase(Locale.US));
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
