/*
 * Builds the contact-us screen from two parallel string-array resources. onCreate inflates one row
 * per field name, fills in the matching value by index and inserts the rows into the base layout.
 * onMapItClick opens the map screen and shows an alert instead when that screen's class cannot be
 * loaded.
 */
package com.ralsavik.precisionlabs.mixtank.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ralsavik.control.navbar.NavigationBarControl;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.more.maps.MapActivity;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;

import java.util.Locale;

public class ContactUs extends Activity {

	/**
	 * Instantiates View Components.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_us_layout);

		setNavigationBarText();

		View view = null;

		String[] fieldNameArray = getResources().getStringArray(
				R.array.contact_us_field_name);
		int fieldArrayLength = fieldNameArray.length;
		// Indexed by the same i as the name array, so it must have at least as many entries.
		String[] fieldValueArray = getResources().getStringArray(
				R.array.contact_us_field_value);

		LinearLayout baseLayout = (LinearLayout) findViewById(R.id.contact_us_baselayout);
		for (int i = 0; i < fieldArrayLength; i++) {
			view = View.inflate(this, R.layout.contact_us_layout_row, null);

			// Only the last row gets the rounded-bottom background, which closes off the list.
			if (i == fieldArrayLength - 1) {
				view.setBackgroundResource(R.drawable.bottom_rounded_corner_contact_us);
			}

			TextView fieldName = view
					.findViewById(R.id.contact_us_field_name);
			fieldName.setText(fieldNameArray[i]);

			TextView fieldValue = view
					.findViewById(R.id.contact_us_field_value);

			// Zip and Fax values stay plain text. Every other value gets Linkify.ALL, so phone
			// numbers and e-mail and web addresses become tappable.
			if (!(fieldNameArray[i].equals("Zip") || fieldNameArray[i]
					.equals("Fax"))) {
				fieldValue.setAutoLinkMask(Linkify.ALL);
				fieldValue.setLinksClickable(true);

			}
			fieldValue.setText(fieldValueArray[i]);

			// Offset by one so the rows go after the layout's first child, in array order: row 0
			// lands at index 1, row 1 at index 2.
			baseLayout.addView(view, i + 1);
		}
	}

	/**
	 * Sets Navigation Bar Header Text.
	 */
	private void setNavigationBarText() {
		NavigationBarControl navBarControl = findViewById(R.id.contact_us_navbar);
		navBarControl.setHeaderText(getIntent().getStringExtra("title").toUpperCase(Locale.US));
	}

	/**
	 * Handles View Click Events.
	 */
	public void onMapItClick(View view) {
		
		try {
			Intent intent = new Intent(this, MapActivity.class);
			startActivity(intent);
		} catch (NoClassDefFoundError e) {
			SharedMethod.showAlert(this,
					getString(R.string.alert_msg_for_google_map_feature_not_available), null, 0);
		} catch (Exception e) {
			
		}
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
