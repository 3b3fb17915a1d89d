package com.ralsavik.facebook;

/** Stand-in for the Facebook wrapper's FacebookError (an error answer of the Facebook service). */
public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
