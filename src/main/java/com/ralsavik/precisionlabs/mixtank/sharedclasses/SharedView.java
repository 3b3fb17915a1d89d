/*
 * Builds the reusable rows of the social-network settings screen and the spray-log screens. Each
 * static method inflates a layout and fills its views from the arguments, and most rows get
 * MATCH_PARENT/WRAP_CONTENT params with a top margin converted from dp. getSettingsView picks
 * Facebook or Twitter content by comparing the site name against string resources, and wires
 * logout buttons and user-name lookups through SocialNetworksManager. The location, weather and
 * time rows treat a null argument as "keep the layout's text". showDataOnView is split out so
 * weather values can be written into a row already on screen, and every call returns a newly
 * inflated view.
 */
package com.ralsavik.precisionlabs.mixtank.sharedclasses;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsavik.facebook.LHTFacebook;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.share.SocialNetworksManager;
import com.ralsavik.precisionlabs.mixtank.utility.AppUtility;
import com.ralsavik.utility.Utility;

import java.util.Date;

public class SharedView {
  /**
   * socialNetworkSite must be non-null; if it matches neither site-name string, the inflated
   * layout is returned with none of its views filled in.
   */
  public static View getSettingsView(final Context context,
      String socialNetworkSite) {

    View view = View.inflate(context, R.layout.facebook_twitter_settings, null);

    if (socialNetworkSite
        .equals(context
            .getString(R.string.facebook_twitter_settings_site_name_facebook))) {
      TextView textView = (TextView) view
          .findViewById(R.id.facebook_twitter_setting_row_text);
      textView
          .setText(R.string.facebook_twitter_settings_site_name_facebook);

      Button logoutButton = (Button) view
          .findViewById(R.id.facebook_twitter_setting_logout_button);
      logoutButton
          .setBackgroundResource(R.drawable.facebook_logout_button_selector);

      // Facebook logout is asynchronous: the name is cleared and the button disabled only when the
      // listener reports success, so a failed logout leaves the row unchanged.
      logoutButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          SocialNetworksManager.logoutFacebook(context,
              new LHTFacebook.FacebookLogoutListener() {

                @Override
                public void onLogoutResult(boolean result) {
                  if (result) {
                    TextView txtView = (TextView) view
                        .findViewById(R.id.facebook_twitter_setting_user_name);
                    txtView.setText("");

                    Button logoutButton = (Button) view
                        .findViewById(R.id.facebook_twitter_setting_logout_button);
                    logoutButton.setEnabled(false);
                  }
                }
              });
        }

      });

      textView = (TextView) view
          .findViewById(R.id.facebook_twitter_setting_page_info);
      // The page-info format string receives the site name as its only argument.
      textView
          .setText(String
              .format(
                  context
                      .getString(R.string.facebook_twitter_settings_page_info),
                  context
                      .getString(R.string.facebook_twitter_settings_site_name_facebook)));

      // fetching facebook user name
      SocialNetworksManager.getFacebookUserName(context,
          new LHTFacebook.FacebookProfileNameListener() {

            @Override
            public void onProfileNameRecievedSucceed(String name) {
              TextView textView = (TextView) view
                  .findViewById(R.id.facebook_twitter_setting_user_name);
              textView.setText(name);

              Button logoutButton = (Button) view
                  .findViewById(R.id.facebook_twitter_setting_logout_button);
              logoutButton.setEnabled(true);
            }

            @Override
            public void onProfileNameRecievedFailed() {

            }
          });
    } else if (socialNetworkSite
        .equals(context
            .getString(R.string.facebook_twitter_settings_site_name_twitter))) {
      TextView textView = (TextView) view
          .findViewById(R.id.facebook_twitter_setting_row_text);
      textView
          .setText(R.string.facebook_twitter_settings_site_name_twitter);

      Button logoutButton = (Button) view
          .findViewById(R.id.facebook_twitter_setting_logout_button);
      logoutButton
          .setBackgroundResource(R.drawable.twitter_logout_button_selector);

      // Twitter logout is called synchronously, so the row is cleared and the clicked button
      // disabled right after the call, without a result check.
      logoutButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          SocialNetworksManager.logoutTwitter(context);
          TextView textView = (TextView) view
              .findViewById(R.id.facebook_twitter_setting_user_name);
          textView.setText("");
          v.setEnabled(false);
        }
      });

      textView = (TextView) view
          .findViewById(R.id.facebook_twitter_setting_page_info);
      textView
          .setText(String
              .format(
                  context
                      .getString(R.string.facebook_twitter_settings_page_info),
                  context
                      .getString(R.string.facebook_twitter_settings_site_name_twitter)));

      // Unlike Facebook, the Twitter login state and name are read right away while the row is
      // built.
      if (SocialNetworksManager.isTwitterLogin(context)) {
        TextView textView1 = (TextView) view
            .findViewById(R.id.facebook_twitter_setting_user_name);
        textView1.setText(SocialNetworksManager.getTwitterUserName(context));

        logoutButton.setEnabled(true);
      }
    }

    return view;
  }

  /**
   * Passing a locationName shows a saved location read-only, and passing null gives an editable
   * name field; latitude and logitude are formatted independently and skipped when null.
   */
  public static View getLocationRow(final Context context,
      String locationName, String latitude, String logitude) {
    View view = View.inflate(context, R.layout.spray_log_location_section,
        null);

    EditText txtTitle = (EditText) view
        .findViewById(R.id.spray_log_location_name);
    txtTitle.setTypeface(SharedMethod
        .getHelveticaLightTypeFace(context));
    // A known name hides the star marker and turns editing off, so the watcher below is attached
    // only for new locations.
    if (locationName != null) {
      TextView starTextView = (TextView) view
          .findViewById(R.id.spray_log_location_star_textview);
      starTextView.setVisibility(View.GONE);
      txtTitle.setText(locationName);
      txtTitle.setEnabled(false);
    } else {
      // mirror the typed location name into the screen header
      txtTitle.addTextChangedListener(new TextWatcher() {

        @Override
        public void onTextChanged(final CharSequence text,
            final int start, final int before, final int count) {

        }

        @Override
        public void beforeTextChanged(final CharSequence text,
            final int start, final int count, final int after) {

        }

        @Override
        public void afterTextChanged(final Editable text) {

          // Clearing the field restores the default spray_log_title in the header rather than
          // leaving it blank.
          String title = text.toString();
          if (title.equals(""))
            title = context.getResources().getString(
                R.string.spray_log_title);

          // context must be an Activity whose layout contains headerText; the cast and lookup
          // happen on each edit.
          TextView headerTextView = (TextView) ((Activity) context)
              .findViewById(R.id.headerText);
          headerTextView.setText(title);
        }
      });
    }

    if (latitude != null) {
      TextView textView = (TextView) view
          .findViewById(R.id.spray_log_location_latitude);
      // Only numeric text is rounded with the "#.######" pattern, to at most six decimal places;
      // other text is shown as given.
      if (AppUtility.isNumber(latitude)) {
        latitude = ""
            + AppUtility.roundDecimals(Double.parseDouble(latitude),
                "#.######");
      }
      textView.setText(latitude);
    }

    if (logitude != null) {

      if (AppUtility.isNumber(logitude)) {
        logitude = ""
            + AppUtility.roundDecimals(Double.parseDouble(logitude),
                "#.######");
      }

      TextView textView = (TextView) view
          .findViewById(R.id.spray_log_location_longitude);
      textView.setText(logitude);
    }

    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    // The (int) cast drops any fractional pixel from the converted 8 dp margin; the same pattern
    // repeats in the other row builders.
    layoutParams.setMargins(0,
        (int) Utility.getPixelFromDp(context, 8), 0, 0);
    view.setLayoutParams(layoutParams);

    return view;
  }

  /**
   * The upgrade row carries no data; only the standard 8 dp top margin is applied.
   */
  public static View getWeatherUpgradeRow(final Context contex) {
    View view = View.inflate(contex,
        R.layout.spray_log_weather_upgrade_row, null);

    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.setMargins(0,
        (int) Utility.getPixelFromDp(contex, 8), 0, 0);
    view.setLayoutParams(layoutParams);
    return view;
  }

  public static View getWeatherInfoRow(final Context context,
      String windSpeed, String windDirection, String temp,
      String condition) {
    View view = View.inflate(context,
        R.layout.spray_log_weather_info_section, null);

    CheckBox checkBox = (CheckBox) view
        .findViewById(R.id.enable_disable_checkbox);
    checkBox.setTypeface(SharedMethod
        .getHelveticaCondensedTypeFace(context));
    // The fill logic lives in showDataOnView so callers can refresh the same fields later without
    // inflating a new row.
    showDataOnView(view, windSpeed, windDirection, temp, condition);

    return view;
  }

  /**
   * view must contain the three weather TextViews, and each falls back to the na string when its
   * value is missing.
   */
  public static void showDataOnView(View view, String windSpeed,
      String windDirection, String temp, String condition) {

    TextView txtView = (TextView) view
        .findViewById(R.id.spray_log_weather_info_wind_speed);

    String windDetail = "";
    if (windSpeed != null) {
      windDetail = windDetail + windSpeed;
    }
    // Direction, temp and condition also treat the literal text "null" as missing, but windSpeed
    // is only checked for a real null.
    if (windDirection != null && !windDirection.equals("null")) {
      windDetail = windDetail + " " + windDirection;
    }
    // The emptiness test uses the trimmed text while the shown text keeps its spaces: speed null
    // with direction "NE" displays " NE", and speed "" with direction null falls back to na.
    if (windDetail.trim().length() > 0) {
      txtView.setText(windDetail);
    } else {
      txtView.setText(R.string.na);
    }

    txtView = (TextView) view
        .findViewById(R.id.spray_log_weather_info_temp);
    if (temp != null && (!temp.equals("null")) && temp.trim().length() > 0) {
      txtView.setText(temp);
    } else {
      txtView.setText(R.string.na);
    }

    txtView = (TextView) view
        .findViewById(R.id.spray_log_weather_info_conditions);
    if (condition != null && (!condition.equals("null"))
        && condition.trim().length() > 0) {
      txtView.setText(condition);
    } else {
      txtView.setText(R.string.na);
    }
  }

  /**
   * The date is taken when the row is built, as an abbreviated month, two-digit day and four-digit
   * year, and is not updated afterwards.
   */
  public static View getDateRowWithCurrentDate(Context context) {
    Date currentDate = new Date();
    String dateText = Utility.convertDateObjectInFormat(currentDate,
        "MMM dd, yyyy");
    View view = View.inflate(context, R.layout.spray_log_date_row,
        null);
    TextView textView = (TextView) view
        .findViewById(R.id.spray_log_date_row_date);
    textView.setText(dateText);

    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.setMargins(0,
        (int) Utility.getPixelFromDp(context, 8), 0, 0);
    view.setLayoutParams(layoutParams);
    return view;
  }

  public static View getNotesRow(Context context, String notes) {

    // The notes layout's root is itself the EditText, so the inflated view is cast directly; null
    // notes leave its default text.
    EditText editText = (EditText) View.inflate(context,
        R.layout.spray_log_notes_row, null);
    if (notes != null) {
      editText.setText(notes);
    }
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    // Notes use a 12 dp top margin, wider than the 8 dp of the other rows.
    layoutParams.setMargins(0,
        (int) Utility.getPixelFromDp(context, 12), 0, 0);
    editText.setLayoutParams(layoutParams);
    editText.setTypeface(SharedMethod
        .getHelveticaLightTypeFace(context));
    return editText;
  }

  /**
   * Each field is written only when its argument is present: null dates, a null duration or a
   * non-positive sprayInterval leave the layout's default text, and dateText is reused as scratch
   * for every value.
   */
  public static View getDateAndTimeSection(Context context, Date date,
      Date startTime, Date stopTime, int sprayInterval, String duration) {

    String dateText = Utility.convertDateObjectInFormat(date,
        "MMM dd, yyyy");
    View view = View.inflate(context,
        R.layout.spray_log_date_and_time_section, null);
    // Guards the case where formatting the date yields null, leaving the date field untouched.
    if (dateText != null) {
      TextView txtView = (TextView) view
          .findViewById(R.id.spray_log_date_and_time_row_date);
      txtView.setText(dateText);
    }

    if (startTime != null) {
      TextView textView = (TextView) view
          .findViewById(R.id.spray_log_date_and_time_start_time);
      // Times use a 12-hour clock with seconds and an AM/PM marker, so no day is shown.
      dateText = Utility.convertDateObjectInFormat(startTime,
          "hh:mm:ss a");
      textView.setText(dateText);
    }

    if (stopTime != null) {
      TextView textView = (TextView) view
          .findViewById(R.id.spray_log_date_and_time_stop_time);
      dateText = Utility.convertDateObjectInFormat(stopTime,
          "hh:mm:ss a");
      textView.setText(dateText);
    }

    if (sprayInterval > 0) {
      TextView textView = (TextView) view
          .findViewById(R.id.spray_log_date_and_time_spray_interval);
      // The interval is shown as a bare number, with no unit added here.
      dateText = "" + sprayInterval;
      textView.setText(dateText);
    }

    if (duration != null) {
      TextView textView = (TextView) view
          .findViewById(R.id.spray_log_date_and_time_spray_duration);
      textView.setText(duration);
    }

    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.setMargins(0,
        (int) Utility.getPixelFromDp(context, 8), 0, 0);
    view.setLayoutParams(layoutParams);
    return view;

  }

  /**
   * Both mix-sheet builders only inflate a layout and add the 8 dp top margin; the one difference
   * is which layout they inflate.
   */
  public static View getMixSheetSection(Context context) {
    View view = View.inflate(context, R.layout.spray_log_mix_sheet_row,
        null);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.setMargins(0,
        (int) Utility.getPixelFromDp(context, 8), 0, 0);
    view.setLayoutParams(layoutParams);
    return view;

  }

  public static View getCreateMixSheetSection(Context context) {
    View view = View.inflate(context, R.layout.create_mix_sheet_view,null);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.setMargins(0,
        (int) Utility.getPixelFromDp(context, 8), 0, 0);
    view.setLayoutParams(layoutParams);
    return view;
  }
}
