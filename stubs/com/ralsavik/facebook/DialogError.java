package com.ralsavik.facebook;

/** Stand-in for the Facebook wrapper's DialogError (a failure of the Facebook dialog). */
public class DialogError extends Exception {

	public DialogError(String message) {
		super(message);
	}
}
