package com.ralsavik.control.navbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;

import com.ralsavik.textview.FontManager;
import com.ralsavik.utility.Utility;

/**
 * This class is for navigation bar creation according to params provides in
 * layout file. In our application we have mainly three types of navigation bar,
 * they are header without any button, header with one button on right or left
 * and header with two buttons (typically cancel on left and done on right).
 * 
 * For creating navigation bar dynamically it needs some parameters, like button
 * on right side, left side or both, also it needs background resource etc.
 * All these parameters are meant to be passed from the layout file. Based
 * on the parameters passed, we set and create the header.
 * 
 * In the main xml layout file, first one custom namespace variable needs to be
 * declared like :
 * xmlns:navbar="http://schemas.android.com/apk/res-auto". Second step is to add
 * the NavigationBarControl control,
 * 
 * <com.ralsavik.control.navbar.NavigationBarControl android:id="@+id/composercontrol"
 * android:layout_width="fill_parent" android:layout_height="44dp"
 * navbar:headerText="My Heading" navbar:buttonsPosition="2"
 * navbar:leftButtonDrawable="@drawable/cursor"
 * navbar:leftButtonCallBackMethodName="gotoBack"
 * navbar:rightButtonDrawable="@drawable/cursor"
 * navbar:rightButtonCallBackMethodName="savePlaylist"
 * navbar:backgroundDrawable="@drawable/navbar">
 */

public class NavigationBarControl extends LinearLayout {
	private Activity activity;
	public CharSequence headerText;
	public String leftButtonCallBackMethodName, rightButtonCallBackMethodName;
	/**
	 * buttonsPosition is 0 for none, 1 for left, 2 for right and 3 for both. headerTextStyle 0, 1
	 * and 2 pick normal, bold and italic; any other value keeps the layout's appearance.
	 * shouldHaveShadow 0 removes the text shadow.
	 */
	public int backgroundResourceID, leftButtonResourceID, rightButtonResourceID,buttonsPosition = 0, headerTextStyle = 1,
			shouldHaveShadow = 1,isMargin;
	public String fontFamily;
	public boolean isRightButtonHidden;
	public Float headerTextSize;
	private View headerView;

	/**
	 * Constructor for creating this control (Navigation Bar) from code.
	 * 
	 */
	public NavigationBarControl(Context context) {
		super(context);
		// The context must be an Activity, since the window width and the button callbacks are
		// taken from it; any other context throws ClassCastException. This constructor builds no
		// bar, so headerView stays null.
		activity = (Activity) context;
	}

	/**
	 * This is the main constructor for this control (Navigation Bar). Whenever
	 * the control is inflated from a layout file this constructor is invoked.
	 */
	public NavigationBarControl(Context context, AttributeSet attrs) {
		super(context, attrs);

		// take data from set attribute which is passed from the layout file
		getDataFromAttributes(attrs, context);
		// activity must be set before getNavigationBar, which inflates and measures through it.
		activity = (Activity) context;

		// get the constructed navigation bar
		View navBar = getNavigationBar();
		addView(navBar);
	}

	public CharSequence getHeaderText() {
		return headerText;
	}

	/**
	 * Reapplies the current header text and its layout.
	 */
	public void reload() {
		setHeaderText(headerText);
	}

	/**
	 * Sets the header text and reapplies its style, font and layout.
	 */
	public void setHeaderText(CharSequence headerText) {
		this.headerText = headerText;
		// headerView exists only after getNavigationBar has run, so this needs the XML constructor
		// path.
		TextView txtHeaderText = (TextView) headerView.findViewById(Utility.getIdByName("headerText", getContext()));
		// set the text contents of the navigation bar
		txtHeaderText.setText(headerText);

		// If shadow is not allowed
		if (shouldHaveShadow == 0)
			txtHeaderText.setShadowLayer(0, 0, 0, 0);

		if (headerTextStyle == 0) {
			txtHeaderText.setTextAppearance(getContext(), R.style.normalText);
		} else if (headerTextStyle == 1) {
			txtHeaderText.setTextAppearance(getContext(), R.style.boldText);
		} else if (headerTextStyle == 2) {
			txtHeaderText.setTextAppearance(getContext(), R.style.italicText);
		}

		if (fontFamily != null && !fontFamily.equals(""))
			txtHeaderText.setTypeface(FontManager.getInstance(activity).getTypeface(fontFamily));

		// Only one-button bars are re-measured; a drawable id of 0 here throws
		// Resources.NotFoundException.
		if (buttonsPosition == 1) {
			updateTextViewLayoutAccordingScreenWidthLimit(txtHeaderText, getResources().getDrawable(leftButtonResourceID));
		} else if (buttonsPosition == 2) {
			updateTextViewLayoutAccordingScreenWidthLimit(txtHeaderText, getResources().getDrawable(rightButtonResourceID));
		}
	}

	/**
	 * This method is use to get the attributes from the xml layout. Basically
	 * all custom tags property values defined in the attrs.xml are accessed in
	 * this method using AttributeSet.
	 * 
	 * This method basically set all the properties like left , right button
	 * resources, background, button call back function and header text.
	 */
	private void getDataFromAttributes(AttributeSet attrs, Context context) {

		// buttonsPosition is required: Integer.parseInt throws if the attribute is missing or not
		// a whole number, so inflation fails before anything else is read.
		buttonsPosition = Integer.parseInt(attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "buttonsPosition"));

		if (attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "headerTextStyle") != null) {
			headerTextStyle = Integer.parseInt(attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "headerTextStyle"));
		}
		if (attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "headerFontFamily") != null) {
			fontFamily = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "headerFontFamily");
		}
		if (attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "isMargin") != null)
			isMargin = Integer.parseInt(attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "isMargin"));

		if (attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "shouldHaveShadow") != null)
			shouldHaveShadow = Integer.parseInt(attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "shouldHaveShadow"));

		// If set the button's call back method name
		String tempLeftButtonCallBackMName = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "leftButtonCallBackMethodName");
		if (tempLeftButtonCallBackMName != null) {
			leftButtonCallBackMethodName = tempLeftButtonCallBackMName;
		}

		// If set the button's call back method name
		String tempRightButtonCallBackMName = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "rightButtonCallBackMethodName");
		if (tempRightButtonCallBackMName != null) {
			rightButtonCallBackMethodName = tempRightButtonCallBackMName;
		}

		// if set the id of drawable resources
		int leftButtonTempResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "leftButtonDrawable", 0);
		if (leftButtonTempResId != 0) {
			leftButtonResourceID = leftButtonTempResId;
		}

		// if set the id of drawable resources
		int rightButtonTempResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "rightButtonDrawable", 0);
		if (rightButtonTempResId != 0) {
			rightButtonResourceID = rightButtonTempResId;
		}

		// if set the id of drawable resources
		int backgroundTempResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "backgroundDrawable", 0);
		if (backgroundTempResId != 0) {
			backgroundResourceID = backgroundTempResId;
		}

		// if set the id of the dimension resource for the text size
		int headerTextSizeId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "headerTextSize", 0);

		// if text size declared in resources (dimens.xml)
		if (headerTextSizeId != 0) {
			// getDimension returns pixels, so dividing by density gives the dp value setTextSize
			// expects; 36px at density 2.0 becomes 18.
			this.headerTextSize = getResources().getDimension(headerTextSizeId) / context.getResources().getDisplayMetrics().density;
		} else if (attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "headerTextSize") != null
				&& (attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "headerTextSize").endsWith("dp")
				|| attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "headerTextSize").endsWith("sp"))) {

			// A literal such as "18sp" or "18dp" drops its two-letter unit and becomes 18.0; any
			// other unit leaves headerTextSize null and the layout's own size stays.
			this.headerTextSize = Float.parseFloat(attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "headerTextSize").substring(
					0,
					attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "headerTextSize")
							.length() - 2));

		}
		Log.v("", "Text Size" + headerTextSize);
		// get header text string
		headerText = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "headerText");
		// A resource reference comes back as "@" plus its numeric id, for example "@2131689534";
		// the id is parsed and the string is loaded as HTML, so markup in it becomes styled text.
		if (headerText != null && headerText.toString().startsWith("@")) {
			String rId = (String) headerText.subSequence(1, headerText.length());
			headerText = Html.fromHtml(getResources().getString(Integer.parseInt(rId)));
		}

	}

	/**
	 * This method creates navigation bar based on the parameters passed from
	 * the layout file like number of buttons. It also set the back ground image
	 * drawable and text contents of the navigation bar.
	 * 
	 */
	public View getNavigationBar() {
		// Any failure is logged and not rethrown, so the header inflated so far is still returned,
		// possibly without its buttons; for an out-of-range position it stays null.
		try {
			switch (buttonsPosition) {
			case 0:
				headerView = getHeaderViewWithBackGround("header_without_button");
				getHeaderTextView();
				break;
			case 1: // for creating header with one button on left
				headerView = getHeaderViewWithBackGround("header_with_one_button_left_side");

				if (leftButtonResourceID != 0) {
					Drawable leftButtonDrawable = getResources().getDrawable(leftButtonResourceID);
					setButtonWithFunctionality(leftButtonDrawable, "leftButton", leftButtonCallBackMethodName);
					// The width check needs the text already set, so getHeaderTextView runs first
					// and its result is passed in.
					updateTextViewLayoutAccordingScreenWidthLimit((TextView) getHeaderTextView(), leftButtonDrawable);

				} else
					throw new Exception("Please set the left button drawable");

				break;
			case 2: // for creating header with one button on right

				headerView = getHeaderViewWithBackGround("header_with_one_button_right_side");

				if (rightButtonResourceID != 0) {
					Drawable rightButtonDrawable = getResources().getDrawable(rightButtonResourceID);
					setButtonWithFunctionality(rightButtonDrawable, "rightButton", rightButtonCallBackMethodName);
					updateTextViewLayoutAccordingScreenWidthLimit((TextView) getHeaderTextView(), rightButtonDrawable);
				} else
					throw new Exception("Please set the right button drawable");

				break;
			case 3: // for creating header with two buttons

				headerView = getHeaderViewWithBackGround("header_with_two_buttons");
				// Text is set before the drawable check, so the title shows even when a button
				// drawable is missing.
				getHeaderTextView();
				if (leftButtonResourceID != 0 && rightButtonResourceID != 0) {
					// set the right button
					Drawable rightButtonDrawable = getResources().getDrawable(rightButtonResourceID);
					setButtonWithFunctionality(rightButtonDrawable, "rightButton", rightButtonCallBackMethodName);

					// set the left button
					Drawable leftButtonDrawable = getResources().getDrawable(leftButtonResourceID);
					setButtonWithFunctionality(leftButtonDrawable, "leftButton", leftButtonCallBackMethodName);
				} else
					throw new Exception("Please set the left and right button drawable");
				break;
			default:
				// action if the buttons number set is out of range
				throw new Exception("Please Set Numbers of buttons correctly");
			}
		} catch (Exception e) {
			Log.e("Exception", "Error in creating header (Nav Bar)", e);
		}
		return headerView;
	}

	/**
	 * This method arrange textview position and width in such a way that text
	 * not goes inside right or left(according which is applicable) button area.
	 * 
	 * @param txtHeaderText
	 * @param drawable
	 */
	@SuppressWarnings("deprecation")
	private void updateTextViewLayoutAccordingScreenWidthLimit(TextView txtHeaderText, Drawable drawable) {
		if(headerText == null){
			return;
		}
		Rect textBounds = new Rect();
		txtHeaderText.getPaint().getTextBounds(headerText.toString(), 0, headerText.length(), textBounds);

		float textWidth = textBounds.width();
		float screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		// The header is fixed to the screen width so the width comparison below matches its real
		// size.
		headerView.setLayoutParams(new LayoutParams((int) screenWidth, LayoutParams.WRAP_CONTENT));
		Log.v("button width in dp>>>>>>>>>>>>>>>>>", "" + Utility.getDpFromPixel(activity, drawable.getMinimumWidth()));
		textWidth = (int) Utility.getDpFromPixel(activity, textWidth);
		Log.v("text width in DP>>>>>>>>>>>>>>>>>", "" + textWidth);
		Log.v("Screen width in dp>>>>>>>>>>>>>>>>>", "" + Utility.getDpFromPixel(activity, screenWidth));
		// The button width is counted twice so centred text keeps clear of the button and an equal
		// gap on the other side. With a 360dp screen, 50dp button, 8dp padding each side and 200dp
		// of text, the total is 316dp and the text stays centred; 280dp of text gives 396dp and
		// switches to wrapping.
		float totalWidth = textWidth + (Utility.getDpFromPixel(activity, drawable.getMinimumWidth()) * 2)
				+ Utility.getDpFromPixel(activity, headerView.getPaddingLeft()) + Utility.getDpFromPixel(activity, headerView.getPaddingRight());
		Log.v("Total width in DP>>>>>>>>>>>>>>>>>", "" + totalWidth);
		// wrap the text between button
		if (Utility.getDpFromPixel(activity, screenWidth) < totalWidth) {
			// Weight 1 lets the text fill what the button leaves instead of taking the whole
			// width.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			txtHeaderText.setLayoutParams(params);

			//Adds a padding to TextView
			switch (buttonsPosition) {
				case 1:
					txtHeaderText.setPadding((int)Utility.getPixelFromDp(activity, 5), 0, 0, 0);

					if(!isRightButtonHidden)
						txtHeaderText.setGravity(Gravity.LEFT);
	
					break;
				case 2:
					txtHeaderText.setPadding(0, 0, (int)Utility.getPixelFromDp(activity, 5), 0);
					if(!isRightButtonHidden)
						txtHeaderText.setGravity(Gravity.CENTER);
					else
						txtHeaderText.setGravity(Gravity.CENTER);

					break;
			}

			Log.v("TextView", "width limit reached");

		} else {
			// Margins are only used when everything fits, so the centred text sits between equal
			// gaps.
			LinearLayout.LayoutParams params = getMarginAccordingToButton(drawable);			
			txtHeaderText.setGravity(Gravity.CENTER);
			txtHeaderText.setLayoutParams(params);
			txtHeaderText.requestLayout();
			Log.v("TextView", "width limit not reached");

		}
	}

	private LinearLayout.LayoutParams getMarginAccordingToButton(
			Drawable drawable) {	
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		// With isRightButtonHidden set no margin is added and the text centres on the full width.
		if(!isRightButtonHidden)
		switch (buttonsPosition) {
			case 1:
				// The margin goes on the side opposite the button and equals its width in pixels,
				// which balances the button so the text is centred on the whole bar.
				params.setMargins(0, 0, drawable.getMinimumWidth(), 0);
				break;
			case 2:
				params.setMargins(drawable.getMinimumWidth(), 0, 0, 0);
				Utility.LHTLogs("Margin Left: "+drawable.getMinimumWidth(), true);
				break;
		}
		return params;
	}

	/**
	 * This method sets the background drawable of the left or right button and
	 * also sets its click listener, which invokes the named call back method of
	 * the activity. The same method is used for both buttons.
	 * 
	 * @param drawable
	 * @param idName
	 * @param methodName
	 * @throws Exception
	 */
	private void setButtonWithFunctionality(Drawable drawable, String idName, final String methodName) throws Exception {

		Button button = (Button) headerView.findViewById(Utility.getIdByName(idName, activity));
		button.setBackgroundDrawable(drawable);
		// With no method name the button still shows its drawable but has no click listener.
		if (methodName == null || methodName.equals("")) {
			return;
		}
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// getMethod finds the activity's public methods, inherited ones too, and the
					// method must take exactly one View. As with android:onClick, a lookup or call
					// failure is thrown rather than dropped.
					Method callBackMethod = activity.getClass().getMethod(methodName, View.class);
					callBackMethod.invoke(activity, v);
				} catch (Exception e) {
					throw new IllegalStateException("Could not execute method " + methodName + " of the activity", e);
				}
			}
		});
	}

	/**
	 * This method return the instance of navigation bar header view.
	 */
	private View getHeaderViewWithBackGround(String headerLayoutName) {
		// Inflated with no root, so nothing is attached here; the constructor adds the returned
		// view.
		View headerView = inflate(activity, Utility.getLayoutByName(headerLayoutName, activity), null);

		// Without a backgroundDrawable attribute the layout's own background is kept.
		if (backgroundResourceID != 0) {
			headerView.setBackgroundResource(backgroundResourceID);
		}
			
		return headerView;
	}

	/**
	 * This method is responsible for setting the properties like text data,
	 * text size and text style
	 */
	private View getHeaderTextView() {
		TextView txtHeaderText = (TextView) headerView.findViewById(Utility.getIdByName("headerText", activity));
		// set the text contents of the navigation bar
		if(headerText != null){
			txtHeaderText.setText(headerText);
		}

		// setTextAppearance runs after this, so a text size defined in the chosen style replaces
		// this one.
		if(headerTextSize != null)
			txtHeaderText.setTextSize(headerTextSize);

		if (headerTextStyle == 0) {
			txtHeaderText.setTextAppearance(getContext(), R.style.normalText);
		} else if (headerTextStyle == 1) {
			txtHeaderText.setTextAppearance(getContext(), R.style.boldText);
		} else if (headerTextStyle == 2) {
			txtHeaderText.setTextAppearance(getContext(), R.style.italicText);
		}
		// If shadow is not allowed
		if (shouldHaveShadow == 0) {
			txtHeaderText.setShadowLayer(0, 0, 0, 0);
		}
		
		if (fontFamily != null && !fontFamily.equals(""))
			txtHeaderText.setTypeface(FontManager.getInstance(activity).getTypeface(fontFamily));

		return txtHeaderText;
	}
}
