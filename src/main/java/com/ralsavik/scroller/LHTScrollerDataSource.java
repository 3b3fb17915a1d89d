package com.ralsavik.scroller;

import android.content.Context;

/**
 * Looks of an LHTScroller: paddings (dp), text size (sp), strip background, the drawables behind
 * the active tab (left for the first tab, right for the last, center for the others), the text
 * colours of the active and other tabs and the tab height (dp, 0 = wrap).
 */
public class LHTScrollerDataSource {

	int leftButtonPadding, leftPadding, rightPadding, background, activeCenter, activeLeft, activeRight;
	int activeColor = 0xFFFFFFFF, inActiveColor = 0xFFFFFFFF;
	float textSize = 14, activeCenterImageHeight;

	/** The context is not needed for the looks; it is taken for the control's other parts. */
	public LHTScrollerDataSource(Context context) {
	}

	public void setLeftButtonPadding(int leftButtonPadding) {
		this.leftButtonPadding = leftButtonPadding;
	}

	public void setLeftPadding(int leftPadding) {
		this.leftPadding = leftPadding;
	}

	public void setRightPadding(int rightPadding) {
		this.rightPadding = rightPadding;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public void setBackground(int background) {
		this.background = background;
	}

	public void setActiveCenter(int activeCenter) {
		this.activeCenter = activeCenter;
	}

	public void setActiveLeft(int activeLeft) {
		this.activeLeft = activeLeft;
	}

	public void setActiveRight(int activeRight) {
		this.activeRight = activeRight;
	}

	public void setActiveColor(int activeColor) {
		this.activeColor = activeColor;
	}

	public void setInActiveColor(int inActiveColor) {
		this.inActiveColor = inActiveColor;
	}

	public void setActiveCenterImageHeight(float activeCenterImageHeight) {
		this.activeCenterImageHeight = activeCenterImageHeight;
	}
}
