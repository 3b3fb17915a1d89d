package com.ralsavik.facebook;

import android.os.Bundle;

/**
 * Stand-in for the company's Facebook wrapper (over the legacy Facebook SDK): only the dialog
 * listener that LHTFacebook answers through.
 */
public final class Facebook {

	private Facebook() {
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError error);

		void onError(DialogError error);

		void onCancel();

		void onLoginFailed();
	}
}
