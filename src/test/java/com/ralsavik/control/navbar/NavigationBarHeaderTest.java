/*
 * Tests NavigationBarControl built from an AttributeSet inside a host activity. One test checks
 * that the header text comes from the attributes, and that clicking the right button calls the
 * activity method named in rightButtonCallBackMethodName with that button. The other checks that
 * an empty header attribute still lets setHeaderText set the header from code.
 */
package com.ralsavik.control.navbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A navigation bar declared with its attributes shows its header and calls the activity's named method. */
@RunWith(RobolectricTestRunner.class)
public class NavigationBarHeaderTest {

	/**
	 * Public and static so Robolectric can build it; onDoneClick is public and is found through
	 * the name given in the attributes.
	 */
	public static class HostActivity extends Activity {
		View clicked;

		public void onDoneClick(View view) {
			clicked = view;
		}
	}

	@Test
	public void rightButtonCallsTheNamedMethodOfTheActivity() {
		HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.buttonsPosition, "2")
				.addAttribute(R.attr.headerText, "Mix Sheet")
				.addAttribute(R.attr.rightButtonDrawable, "@drawable/back_button")
				.addAttribute(R.attr.rightButtonCallBackMethodName, "onDoneClick")
				.build();
		NavigationBarControl navBar = new NavigationBarControl(activity, attrs);

		assertEquals("Mix Sheet", ((TextView) navBar.findViewById(R.id.headerText)).getText().toString());
		View rightButton = navBar.findViewById(R.id.rightButton);
		rightButton.performClick();
		// assertSame shows that the method received the clicked button itself as its argument.
		assertSame(rightButton, activity.clicked);
	}

	@Test
	public void anEmptyHeaderTextIsLeftForTheCode() {
		HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.buttonsPosition, "0")
				.addAttribute(R.attr.headerText, "")
				.build();
		NavigationBarControl navBar = new NavigationBarControl(activity, attrs);
		// The header is set after construction; its attribute was the empty string.
		navBar.setHeaderText("Products");

		assertEquals("Products", ((TextView) navBar.findViewById(R.id.headerText)).getText().toString());
	}
}
