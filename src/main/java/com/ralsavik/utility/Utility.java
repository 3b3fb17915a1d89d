package com.ralsavik.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Static helpers shared by the company's controls and apps: dates, numbers, dp and px, resources by
 * name, network, keyboard, alerts, e-mail and phone.
 */
public class Utility {

	private static final String TAG = "LHTUtility";

	public static void LHTLogs(String message, boolean isEnable) {
		if (isEnable)
			Log.d(TAG, message);
	}

	/** Formats a date with the pattern (Locale.US); a null date gives null. */
	public static String convertDateObjectInFormat(Date date, String format) {
		if (date == null)
			return null;
		return new SimpleDateFormat(format, Locale.US).format(date);
	}

	/** Parses a date string with the pattern; null when it does not match. */
	public static Date convertFormattedStringInDate(String date, String format) {
		if (date == null)
			return null;
		try {
			return new SimpleDateFormat(format, Locale.US).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/** Re-formats a date string from one pattern to another; null when it does not parse. */
	public static String convertDateStringInFormat(String date, String fromFormat, String toFormat) {
		return convertDateObjectInFormat(convertFormattedStringInDate(date, fromFormat), toFormat);
	}

	/** 3725 seconds give "01:02:05". */
	public static String convertSecondsIntoHH_MM_SS(long seconds) {
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
	}

	public static float getDpFromPixel(Context context, float pixel) {
		return pixel / context.getResources().getDisplayMetrics().density;
	}

	public static float getPixelFromDp(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static int getIdByName(String name, Context context) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	public static int getLayoutByName(String name, Context context) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	public static double roundTo2Decimals(double value) {
		return Math.round(value * 100) / 100.0;
	}

	public static double roundToOneDecimalPlace(double value) {
		return Math.round(value * 10) / 10.0;
	}

	public static int getRoundedOffValueToNearestWholeNumber(double value) {
		return (int) Math.round(value);
	}

	/** At most two decimals, no trailing zeros: 7.5 gives "7.5", 3.14159 gives "3.14". */
	public static String getStringRepresentationOfRoundedValuesUptoTwoDecimalPlaces(double value) {
		return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
	}

	/** The value at the key as text; a missing key gives the text "null". */
	public static String getStringFromJSONObjectAtKey(JSONObject jsonObject, String key) {
		return String.valueOf(jsonObject.opt(key));
	}

	/** Sorts the rows by the text of the key, ignoring case. */
	public static ArrayList<HashMap<String, Object>> sortArrayListOfHashMapForKey(ArrayList<HashMap<String, Object>> list,
			final String key, final boolean ascending) {
		Collections.sort(list, new Comparator<HashMap<String, Object>>() {
			@Override
			public int compare(HashMap<String, Object> first, HashMap<String, Object> second) {
				int result = String.valueOf(first.get(key)).compareToIgnoreCase(String.valueOf(second.get(key)));
				return ascending ? result : -result;
			}
		});
		return list;
	}

	public static boolean isEmailValid(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isLocationFeatureExist(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION);
	}

	public static void hideSoftKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null)
			hideSoftKeyboard(activity, view.getWindowToken());
	}

	public static void hideSoftKeyboard(Context context, IBinder windowToken) {
		InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(windowToken, 0);
	}

	/** A tap on a row moves the focus to its text field and opens the keyboard there. */
	public static void transferFocusToEditTextFromView(View view, EditText editText, Context context) {
		editText.requestFocus();
		editText.setSelection(editText.getText().length());
		InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void showAlert(Context context, String title, String message, String buttonText, int iconResource) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		if (iconResource != 0)
			builder.setIcon(iconResource);
		builder.show();
	}

	/** Opens the e-mail apps with the (HTML) message; recipients may be null. */
	public static void sendEmail(Context context, String body, String subject, String[] recipients) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		if (recipients != null)
			intent.putExtra(Intent.EXTRA_EMAIL, recipients);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
		context.startActivity(Intent.createChooser(intent, subject));
	}

	/** Opens the dialer with the number. */
	public static void makeCall(Context context, String number) {
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}
}
