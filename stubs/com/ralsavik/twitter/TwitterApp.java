package com.ralsavik.twitter;

/** Stand-in for the company's Twitter helper: only the listener LHTTwitter answers a post through. */
public final class TwitterApp {

	private TwitterApp() {
	}

	public interface TwDialogListener {
		void onComplete(String value);

		void onError(String value);
	}
}
