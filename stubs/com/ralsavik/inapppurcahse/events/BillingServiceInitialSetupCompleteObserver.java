package com.ralsavik.inapppurcahse.events;

import java.util.Observable;

/**
 * Stand-in for the company's in-app purchase event of the same name: observers are told that
 * the billing service has finished its setup.
 */
public class BillingServiceInitialSetupCompleteObserver extends Observable {

	private static BillingServiceInitialSetupCompleteObserver sharedInstance;

	public static synchronized BillingServiceInitialSetupCompleteObserver getSharedInstance() {
		if (sharedInstance == null)
			sharedInstance = new BillingServiceInitialSetupCompleteObserver();
		return sharedInstance;
	}

	/** Tells every observer, with the data. */
	public void post(Object data) {
		setChanged();
		notifyObservers(data);
	}
}
