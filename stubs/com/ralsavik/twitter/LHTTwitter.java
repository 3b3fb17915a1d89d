package com.ralsavik.twitter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the company's Twitter sign-in and posting wrapper. Sign-in is not rebuilt: no user
 * is ever signed in (no user name; logging out changes nothing). A status is handed to Twitter's
 * web tweet page in the browser, and the listener then gets onComplete with the text.
 */
public class LHTTwitter {

	private final Context context;

	public LHTTwitter(Context context, String consumerKey, String consumerSecret) {
		this.context = context;
	}

	public String getUserName() {
		return null;
	}

	public boolean isLogin() {
		return false;
	}

	public void logoutTwitter() {
	}

	public void updateStatus(String message, TwitterApp.TwDialogListener listener) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(message)));
		if (!(context instanceof android.app.Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		listener.onComplete(message);
	}
}
