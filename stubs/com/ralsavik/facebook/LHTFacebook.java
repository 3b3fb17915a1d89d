package com.ralsavik.facebook;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for the company's Facebook sign-in and posting wrapper. Sign-in is not rebuilt: no user
 * is ever signed in, so the profile name is not available and logging out always succeeds. A post
 * is handed to Facebook's web share page (the bundle's "link") in the browser; the listener then
 * gets onComplete without a post_id, since the post itself happens there.
 */
public class LHTFacebook {

	public interface FacebookLogoutListener {
		void onLogoutResult(boolean result);
	}

	public interface FacebookProfileNameListener {
		void onProfileNameRecievedSucceed(String name);

		void onProfileNameRecievedFailed();
	}

	private static LHTFacebook sharedInstance;

	public static synchronized LHTFacebook getSharedInstance(String appId) {
		if (sharedInstance == null)
			sharedInstance = new LHTFacebook();
		return sharedInstance;
	}

	public void postToFacebook(Context context, Bundle parameters, Facebook.DialogListener listener) {
		String link = parameters.getString("link");
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(link == null ? "" : link)));
		if (!(context instanceof android.app.Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		listener.onComplete(new Bundle());
	}

	public void getUserName(Context context, FacebookProfileNameListener listener) {
		listener.onProfileNameRecievedFailed();
	}

	public void logout(Context context, FacebookLogoutListener listener) {
		listener.onLogoutResult(true);
	}
}
