package com.ralsavik.scroller;

/** One tab of an LHTScroller: its text and the name of the activity's public method (View) it calls. */
public class LHTScrollerButton {

	String buttonText, buttonCallback;

	public void setButtonText(String buttonText) {
		this.buttonText = buttonText;
	}

	public void setButtonCallback(String buttonCallback) {
		this.buttonCallback = buttonCallback;
	}
}
