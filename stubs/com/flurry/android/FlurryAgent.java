package com.flurry.android;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for Flurry Analytics (com.flurry.android.FlurryAgent, its older session API): it accepts
 * the calls the app makes and sends nothing anywhere.
 */
public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void init(Context context, String apiKey) {
	}

	public static void setLogEnabled(boolean enabled) {
	}

	public static void setLogEvents(boolean logEvents) {
	}

	public static void setLogLevel(int level) {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventName) {
	}

	public static void logEvent(String eventName, boolean timed) {
	}

	public static void logEvent(String eventName, Map<String, String> parameters) {
	}

	public static void logEvent(String eventName, Map<String, String> parameters, boolean timed) {
	}
}
