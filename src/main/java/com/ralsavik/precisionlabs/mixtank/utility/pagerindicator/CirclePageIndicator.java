/*
 * Draws one circle per page of an attached ViewPager, filled for the current page and outlined for
 * the rest, as a row centred across the view. setViewPager takes the pager's current item and
 * registers a listener that updates currentPage and redraws on each selection. onDraw reads the
 * page count from the pager's adapter on every draw, so it adapts as pages are added.
 */
package com.ralsavik.precisionlabs.mixtank.utility.pagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles, one per page of a ViewPager: the current page's circle is filled, the others
 * are outlined. It follows the pager's page changes.
 */
public class CirclePageIndicator extends View {

	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewPager viewPager;
	private int currentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// Radius 4dp and stroke width 1dp; at density 2 that is an 8px radius with a 2px stroke.
		radius = 4 * density;
		fillPaint.setColor(0xFF555555);
		strokePaint.setColor(0xFF999999);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(density);
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		currentPage = pager.getCurrentItem();
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				invalidate();
			}
		});
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Fits one circle's diameter plus vertical padding, plus 2px for the stroke. At density 2
		// with no padding that is 8*2 + 2 = 18px. The width asks only for the suggested minimum,
		// so the parent decides it.
		int height = (int) (radius * 2 + getPaddingTop() + getPaddingBottom() + 2);
		setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With no pager or no adapter, count is 0 and the loop draws nothing.
		int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
		float spacing = radius * 3;
		// Centres are three radii apart. For width 200, radius 8 and 3 pages: spacing 24, first x
		// = (200 - 48) / 2 = 76, then 100 and 124. Horizontal padding is not taken into account.
		float x = (getWidth() - spacing * (count - 1)) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++, x += spacing)
			canvas.drawCircle(x, y, radius, i == currentPage ? fillPaint : strokePaint);
	}
}
