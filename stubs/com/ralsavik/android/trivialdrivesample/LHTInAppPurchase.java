package com.ralsavik.android.trivialdrivesample;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ralsavik.android.trivialdrivesample.util.IabResult;
import com.ralsavik.inapppurcahse.events.BillingServiceInitialSetupCompleteObserver;
import com.ralsavik.inapppurcahse.events.PurchaseFailedObserver;

import java.util.HashMap;

/**
 * Stand-in for the company's Google Play billing wrapper. Billing is not rebuilt and always
 * answers unpaid: setup completes, and every purchase fails with response code 3 (billing
 * unavailable), told to PurchaseFailedObserver. No purchase flow is started, so no activity result
 * is billing's. Events reach the observers on the main thread.
 */
public class LHTInAppPurchase {

	static final String BILLING_UNAVAILABLE = "3";

	private static LHTInAppPurchase sharedInstance;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean isReady;

	public static synchronized LHTInAppPurchase getSharedInstance(String base64PublicKey, Context context) {
		if (sharedInstance == null)
			sharedInstance = new LHTInAppPurchase();
		return sharedInstance;
	}

	public boolean isInAppPurchaseReady() {
		return isReady;
	}

	public void setUpInAppPurchase() {
		isReady = true;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				BillingServiceInitialSetupCompleteObserver.getSharedInstance().post(null);
			}
		});
	}

	public void purchase(Activity activity, String sku) {
		final HashMap<String, Object> result = new HashMap<String, Object>();
		result.put(IabResult.class.getSimpleName(), BILLING_UNAVAILABLE);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				PurchaseFailedObserver.getSharedInstance().post(result);
			}
		});
	}

	/** The billing helper; here the wrapper itself. */
	public LHTInAppPurchase getObject() {
		return this;
	}

	/** True when billing handled the activity result: never, as no purchase flow is started. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
