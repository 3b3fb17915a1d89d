/*
 * Shows the about screen. onCreate loads the layout, puts the title from the launching intent into
 * the navigation bar, and writes the version label. onStart and onStop open and close an analytics
 * session, so each visible period is counted once.
 */
package com.ralsavik.precisionlabs.mixtank.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ralsavik.control.navbar.NavigationBarControl;
import com.ralsavik.precisionlabs.mixtank.R;

import java.util.Locale;

public class AboutThisApp extends Activity {

    /**
     * Instantiates View Components.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_this_app_layout);

        setNavigationBarText();

        setVersionName();


    }

    private void setVersionName() {
        TextView tv = findViewById(R.id.version_number_text);
        // The version text is the localized label followed by a number fixed in code, not one read
        // from the installed package.
        tv.setText(getString(R.string.version_number) + " 4.7");
    }

    /**
     * Sets Navigation Bar Header Text.
     */
    private void setNavigationBarText() {
        NavigationBarControl navBarControl = findViewById(R.id.about_this_app_navbar);
        // Expects a "title" string extra; Locale.US keeps the upper-casing the same whatever the
        // device language is.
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
    public void onBackClick(View view) {
        finish();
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
