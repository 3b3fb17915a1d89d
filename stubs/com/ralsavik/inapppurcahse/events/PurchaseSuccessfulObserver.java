package com.ralsavik.inapppurcahse.events;

import java.util.Observable;

/**
 * Stand-in for the company's in-app purchase event of the same name: observers are told that
 * a purchase succeeded.
 */
public class PurchaseSuccessfulObserver extends Observable {

	private static PurchaseSuccessfulObserver sharedInstance;

	public static synchronized PurchaseSuccessfulObserver getSharedInstance() {
		if (sharedInstance == null)
			sharedInstance = new PurchaseSuccessfulObserver();
		return sharedInstance;
	}

	/** Tells every observer, with the data. */
	public void post(Object data) {
		setChanged();
		notifyObservers(data);
	}
}
