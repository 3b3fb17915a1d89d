package com.ralsavik.inapppurcahse.events;

import java.util.Observable;

/**
 * Stand-in for the company's in-app purchase event of the same name: observers are told that
 * a purchase failed; the data is a HashMap whose "IabResult" value is the response code as text.
 */
public class PurchaseFailedObserver extends Observable {

	private static PurchaseFailedObserver sharedInstance;

	public static synchronized PurchaseFailedObserver getSharedInstance() {
		if (sharedInstance == null)
			sharedInstance = new PurchaseFailedObserver();
		return sharedInstance;
	}

	/** Tells every observer, with the data. */
	public void post(Object data) {
		setChanged();
		notifyObservers(data);
	}
}
