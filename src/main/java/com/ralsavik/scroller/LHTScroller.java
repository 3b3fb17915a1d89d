/*
 * Builds a horizontal tab strip from LHTScrollerButton entries and LHTScrollerDataSource styling.
 * The buttons and data source are set first. getLHTScroller then builds a fresh view tree and
 * records its tabs, which setActive walks to highlight one tab and reset the rest. Each tap calls
 * a method by name through reflection, so the context must declare those methods publicly.
 */
package com.ralsavik.scroller;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsavik.utility.Utility;

import java.util.ArrayList;

/**
 * A horizontal, scrollable strip of tabs. The first tab starts active; tapping a tab makes it the
 * active one and calls the public method (View) of the context named by its button callback.
 */
public class LHTScroller {

	private final Context context;
	private LHTScrollerDataSource dataSource;
	private final ArrayList<LHTScrollerButton> buttons = new ArrayList<LHTScrollerButton>();
	/**
	 * Holds only the tabs of the most recently built view, which is the list setActive walks.
	 */
	private final ArrayList<TextView> tabs = new ArrayList<TextView>();

	public LHTScroller(Context context) {
		this.context = context;
		// A default data source lets getLHTScroller work without setDataSource: white text at
		// 14sp, zero paddings and no drawables.
		dataSource = new LHTScrollerDataSource(context);
	}

	public void setDataSource(LHTScrollerDataSource dataSource) {
		this.dataSource = dataSource;
	}

	public void addButtons(LHTScrollerButton button) {
		buttons.add(button);
	}

	public View getLHTScroller() {
		HorizontalScrollView scrollView = new HorizontalScrollView(context);
		// Filling the viewport stretches the strip to the full width when the tabs fit, so the
		// weights share all of it.
		scrollView.setFillViewport(true);
		scrollView.setHorizontalScrollBarEnabled(false);
		if (dataSource.background != 0)
			scrollView.setBackgroundResource(dataSource.background);
		LinearLayout strip = new LinearLayout(context);
		strip.setPadding(px(dataSource.leftPadding), 0, px(dataSource.rightPadding), 0);
		// activeCenterImageHeight is in dp; 0 or less makes every tab wrap its content.
		int height = dataSource.activeCenterImageHeight > 0 ? px(dataSource.activeCenterImageHeight) : LinearLayout.LayoutParams.WRAP_CONTENT;
		tabs.clear();
		for (int i = 0; i < buttons.size(); i++) {
			final LHTScrollerButton button = buttons.get(i);
			final TextView tab = new TextView(context);
			tab.setText(button.buttonText);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, dataSource.textSize);
			// Only the first tab gets leftButtonPadding on its left; every other left side, and
			// every right side, is 8dp.
			tab.setPadding(px(i == 0 ? dataSource.leftButtonPadding : 8), 0, px(8), 0);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setActive(tab);
					try {
						// getMethod finds only public methods, inherited ones included, that take
						// exactly one View. A missing method or one that throws ends in an
						// IllegalStateException out of the click handler.
						context.getClass().getMethod(button.buttonCallback, View.class).invoke(context, view);
					} catch (Exception e) {
						throw new IllegalStateException("Cannot call " + button.buttonCallback, e);
					}
				}
			});
			tabs.add(tab);
			// Zero width with weight 1 splits the strip's width equally among the tabs.
			strip.addView(tab, new LinearLayout.LayoutParams(0, height, 1));
		}
		scrollView.addView(strip);
		// The first tab is highlighted when built, but its callback is not called.
		if (!tabs.isEmpty())
			setActive(tabs.get(0));
		return scrollView;
	}

	private void setActive(TextView active) {
		for (int i = 0; i < tabs.size(); i++) {
			TextView tab = tabs.get(i);
			// The drawable depends on the tab's position, not on which tab is active. A lone tab
			// sits at index 0 and so uses activeLeft. When the chosen drawable is 0, the tab gets
			// a transparent colour instead.
			int drawable = i == 0 ? dataSource.activeLeft : i == tabs.size() - 1 ? dataSource.activeRight : dataSource.activeCenter;
			if (tab == active && drawable != 0)
				tab.setBackgroundResource(drawable);
			else
				tab.setBackgroundColor(0);
			tab.setTextColor(tab == active ? dataSource.activeColor : dataSource.inActiveColor);
		}
	}

	private int px(float dp) {
		// The cast truncates toward zero: 5dp at density 1.5 is 7.5px and becomes 7.
		return (int) Utility.getPixelFromDp(context, dp);
	}
}
