/*
 * Shows the tank-mixing categories fetched from getCategories.php as rows in an outer LinearLayout
 * and lets the user pick products per category, remove or clear them, and send every pick on to
 * the mixing order screen. The list mixingGuides runs in parallel with that layout: the guide at
 * index i belongs to the row view at child i, and every path that adds, replaces or refreshes rows
 * keeps this pairing. A right button toggles between edit and done mode, and in done mode each
 * category row also lists its picked products, each with a cross button that removes it from both
 * the list and the layout. Picks come back from the category screens through onActivityResult, and
 * the list, the last clicked index and the mode are kept across recreation through the saved
 * instance state.
 */
package com.ralsavik.precisionlabs.mixtank.tankmixingguide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ralsavik.cmlibrary.RequestData;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.model.ApiGetCategoriesModel;
import com.ralsavik.precisionlabs.mixtank.model.SubCategory;
import com.ralsavik.precisionlabs.mixtank.newmodel.MixingGuideNew;
import com.ralsavik.precisionlabs.mixtank.newmodel.MixingOrderModel;
import com.ralsavik.precisionlabs.mixtank.newmodel.ProductData;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.ApplicationConstants;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.precisionServiceResponse;
import com.ralsavik.precisionlabs.mixtank.slidebar.SlideMenuActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TankMixingGuideFragment extends Fragment {
	/**
	 * Index of the category row last opened, so the guide returned in onActivityResult replaces
	 * the right entry; it is saved and restored with the instance state.
	 */
	private int lastClickedIndex;
	/**
	 * Guides in the same order as the rows in the outer layout; an empty pick list is stored as
	 * null, which isAnyProductSelected relies on.
	 */
	private ArrayList<MixingGuideNew> mixingGuides;
	/**
	 * True in done mode, when product rows are shown under each category; false in edit mode.
	 */
	private boolean isDone;

	/**
	 * Set while the mixing order confirmation dialog is open, so repeated taps do not stack
	 * dialogs; both dialog buttons clear it.
	 */
	private boolean mixingOrderAlreadyButtonPressed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tank_mixing_guide_layout, container, false);
	}

	/**
	 * Runs after onViewCreated, so by the time onRestoreInstanceState runs the rows and
	 * mixingGuides have already been rebuilt from the bundle and the restored mode can add product
	 * rows to them.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			onRestoreInstanceState(savedInstanceState);
		}
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * With a saved list, rows are rebuilt locally without a request; an empty or absent list falls
	 * back to fetching. The edit button starts disabled here and is enabled again during restore
	 * when any pick exists.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mixingGuides = savedInstanceState.getParcelableArrayList(MixingGuideNew.class.getSimpleName());
			if (mixingGuides != null && mixingGuides.size() > 0) {
				for (int index = 0; index < mixingGuides.size(); index++) {
					createCategoryLayout(index, mixingGuides.get(index));
				}

				setBottomButtonsVisible();
			}else {
				callWebserviceForAllCategory();
			}
		} else {
			callWebserviceForAllCategory();
		}

		setButtonClickListeners();
		setEditButtonEnabled(false);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// A refetch goes through createCategoryLayout, which replaces every entry in
			// mixingGuides with a new guide built from the response, keeping the picks of the same
			// category.
			callWebserviceForAllCategory();
		}
	}

	/**
	 * Reapplies the saved mode and the enabled state of the three buttons, which depend on the
	 * picks rebuilt in onViewCreated.
	 */
	private void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			return;
		}

		lastClickedIndex = savedInstanceState.getInt("lastClickedIndex");
		isDone = savedInstanceState.getBoolean("isDone");
		// The confirmation dialog is not recreated with the fragment, so the flag starts cleared.
		mixingOrderAlreadyButtonPressed = false;

		boolean status = isAnyProductSelected();
		setMixingOrderButtonStatus(status);
		setClearSelectionButtonStatus(status);
		setEditButtonEnabled(status);

		if (getView() == null) {
			return;
		}

		Button button = (Button) getView().findViewById(R.id.rightButton);
		if (isDone) {
			button.setBackgroundResource(R.drawable.done_button_selector);
			showproductNames();
		}else {
			button.setBackgroundResource(R.drawable.edit_button_selector);
			hideProductNames();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelableArrayList(MixingGuideNew.class.getSimpleName(), mixingGuides);
		outState.putInt("lastClickedIndex", lastClickedIndex);
		outState.putBoolean("isDone", isDone);

		super.onSaveInstanceState(outState);
	}

	private void setEditButtonEnabled(boolean status) {
		if (getView() == null) {
			return;
		}

		Button button = (Button) getView().findViewById(R.id.rightButton);
		button.setEnabled(status);
	}

	/**
	 * Wires the four buttons; the left one casts the host to SlideMenuActivity, so this fragment
	 * must be hosted by that activity.
	 */
	private void setButtonClickListeners() {
		if (getView() == null) {
			return;
		}

		Button button = (Button) getView().findViewById(R.id.rightButton);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editButtonClicked(v);

			}
		});

		button = (Button) getView().findViewById(R.id.leftButton);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SlideMenuActivity activity=(SlideMenuActivity)getActivity();
				activity.openDrawer();

			}
		});

		button = (Button) getView().findViewById(R.id.tank_mix_guide_get_mixing_order);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onGetMixingOrderClick(v);

			}
		});

		button = (Button) getView().findViewById(R.id.tank_mix_guide_clear);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClearClick(v);

			}
		});

	}

	/**
	 * Toggles the mode: leaving done mode removes all product rows, entering it adds one row per
	 * pick under every category.
	 */
	public void editButtonClicked(View view) {
		if (isDone) {
			isDone = false;
			view.setBackgroundResource(R.drawable.edit_button_selector);
			hideProductNames();
		}else {
			isDone = true;
			view.setBackgroundResource(R.drawable.done_button_selector);
			showproductNames();
		}
	}

	private void showproductNames() {
		for (int index = 0; index < mixingGuides.size(); index++) {
			addAllProductsAtIndex(index);
		}
	}

	/**
	 * For each pick in the category at index, inflates a row with a cross button and tags it with
	 * its category and product position, so closeButtonClicked can find the pick again. Rows are
	 * appended after the category header, which is child 0 of the category layout.
	 */
	private void addAllProductsAtIndex(int index) {
		MixingGuideNew mixingGuide = mixingGuides.get(index);
		if (mixingGuide.selectedProductArray == null) {
			return;
		}

		for (int jIndex = 0; jIndex < mixingGuide.selectedProductArray.size(); jIndex++) {
			ProductData product = mixingGuide.selectedProductArray.get(jIndex);

			// Inflate product row view
			View view = View.inflate(getActivity(), R.layout.tank_mixing_guide_layout_row_edit, null);
			Button crossButton = (Button) view.findViewById(R.id.crossButton);
			crossButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					closeButtonClicked(v);

				}
			});

			setProductDataToView(product, view);

			// Set tag
			IndexData data = new IndexData();
			data.categoryIndex = index;
			data.productIndex = jIndex;

			view.setTag(data);

			//Add at correct index
			LinearLayout linearLayout = getOuterLayout();
			LinearLayout categoryLayout = getCategoryLayoutAtIndex(linearLayout, index);
			categoryLayout.addView(view);
		}
	}

	/**
	 * The cross button's parent is the product row and that row's parent is the category layout.
	 * The pick is removed from the list using the row's tag, then the row from the layout.
	 */
	public void closeButtonClicked(View view) {
		View parent = (View) view.getParent();

		// Remove product from mixing guide
		IndexData data = (IndexData) parent.getTag();
		MixingGuideNew mixingGuide = mixingGuides.get(data.categoryIndex);

		// A stale tag index past the end removes the last pick instead.
		if (data.productIndex >= mixingGuide.selectedProductArray.size()) {
			mixingGuide.selectedProductArray.remove(mixingGuide.selectedProductArray.size() - 1);
		}else {
			mixingGuide.selectedProductArray.remove(data.productIndex);
		}

		// Keeps the rule that an empty pick list is stored as null.
		if (mixingGuide.selectedProductArray.size() == 0) {
			mixingGuide.selectedProductArray = null;
		}

		// Remove product from view
		LinearLayout superParent = (LinearLayout) parent.getParent();
		superParent.removeView(parent);

		// Keep the remaining product rows' indexes in line with the array
		for (int childIndex = 1; childIndex < superParent.getChildCount(); childIndex++) {
			IndexData rowData = (IndexData) superParent.getChildAt(childIndex).getTag();
			rowData.productIndex = childIndex - 1;
		}

		// Set data on category layout
		View categoryView = superParent.getChildAt(0);
		setDataToView(mixingGuide, categoryView);

		boolean status = isAnyProductSelected();
		setMixingOrderButtonStatus(status);
		setClearSelectionButtonStatus(status);
		setEditButtonEnabled(status);

		// With no picks left no product rows remain, so only the button and the flag need
		// resetting to edit mode.
		if (!status) {
			setRightButtonInEditMode();
		}

	}

	/**
	 * Changes only the button and the flag; callers remove any product rows themselves.
	 */
	private void setRightButtonInEditMode() {
		if (getView() == null) {
			return;
		}

		((Button) getView().findViewById(R.id.rightButton)).setBackgroundResource(R.drawable.edit_button_selector);
		isDone = false;
	}

	private void setProductDataToView(ProductData product, View view) {
		TextView textView;
		textView = (TextView) view.findViewById(R.id.tank_mixing_guide_product_name);
		textView.setText(product.productName);
	}

	private void hideProductNames() {
		if (mixingGuides == null || mixingGuides.size() == 0) {
			return;
		}

		for (int index = 0; index < mixingGuides.size(); index++) {
			removeAllProductsAtIndex(index);
		}
	}

	/**
	 * Keeps child 0, the category header, and removes every product row after it.
	 */
	private void removeAllProductsAtIndex(int index) {
		LinearLayout linearLayout = getOuterLayout();
		LinearLayout categoryLayout = getCategoryLayoutAtIndex(linearLayout, index);
		categoryLayout.removeViews(1, categoryLayout.getChildCount() - 1);
	}

	/**
	 * The success and failure callbacks are named by string, so onGetCategoriesSuccess and
	 * onGetCategoriesFailure must keep these exact names and stay public. The request reads from
	 * the cache first and then from the URL, updating the cache.
	 */
	private void callWebserviceForAllCategory() {
		boolean showLoader = false;
		SharedMethod.makeCallToWebService(getActivity(), this, "onGetCategoriesSuccess", "onGetCategoriesFailure", null, RequestData.RequestType.REQUEST_TYPE_GET, RequestData.RequestSourceType.REQUEST_DATA_FROM_CACHE_THEN_REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE, "getCategories.php", showLoader);
	}

	public void onGetCategoriesSuccess(RequestData requestData) {
		// get string
		String responseData = requestData.responseData.toString();
		// parse json
		ApiGetCategoriesModel apiGetCategoriesModel = SharedMethod.parseResponseData(responseData, ApiGetCategoriesModel.class);
		onGetCategoriesResponse(apiGetCategoriesModel);
		Log.d("TANKLOG", "MIXTANK: " + responseData);
	}

	public void onGetCategoriesFailure(RequestData requestData) {
	}

	/**
	 * Rebuilds every row from scratch. A category keeps its earlier picks only when the guide at
	 * the same index has the same categoryID; for example, if the old index 2 held ID 7 and the
	 * response's index 2 is also ID 7, its picks carry over, but if the server reorders categories
	 * those picks are dropped.
	 */
	private void onGetCategoriesResponse(ApiGetCategoriesModel apiGetCategoriesModel) {
		if (apiGetCategoriesModel.success && apiGetCategoriesModel.response != null) {

			removeChildView();

			for (int index = 0; index < apiGetCategoriesModel.response.size(); index++) {
				ApiGetCategoriesModel.Response response = apiGetCategoriesModel.response.get(index);
				MixingGuideNew mixingGuide = new MixingGuideNew();
				mixingGuide.categoryID = response.categoryId;
				mixingGuide.categoryName = response.categoryName;
				mixingGuide.subCategoryCount = response.subcategoryCount;
				mixingGuide.totalNumberOfSelections = response.totalNumberOfSelections;
				if (mixingGuides != null && index < mixingGuides.size() && mixingGuides.get(index).categoryID == response.categoryId) {
					mixingGuide.selectedProductArray = mixingGuides.get(index).selectedProductArray;
				}
				createCategoryLayout(index, mixingGuide);
			}
			// The rebuilt rows have no product rows, so done mode gets them again.
			if (isDone) {
				showproductNames();
			}
			setBottomButtonsVisible();

		}else {
			SharedMethod.showAlert(getActivity(), "Unable to get data from server ", "Error", R.drawable.popup_alert_icon);
		}
	}

	private void removeChildView() {
		LinearLayout linearLayout = getOuterLayout();
		if (linearLayout != null) {
			linearLayout.removeAllViews();
		}
	}

	/**
	 * The row's tag is the Integer index set in createCategoryLayout. A category with
	 * subcategories opens subcategory selection; one without them goes straight to product
	 * selection, passing a SubCategory built from the category's own ID and name.
	 */
	public void onCategoryClick(View view) {
		// get mixingGuide from the index
		int index = Integer.parseInt(view.getTag().toString());
		lastClickedIndex = index;
		MixingGuideNew mixingGuide = mixingGuides.get(index);

		Intent intent;
		if (mixingGuide.subCategoryCount > 0) {
			// navigate to sub category selection
			intent = new Intent(getActivity(), SelectProductCategory.class);
		}else {
			// navigate straight to product selection
			intent = new Intent(getActivity(), SelectFavoriteProductActivity.class);
			SubCategory subCategory = new SubCategory();
			subCategory.subCategoryID = mixingGuide.categoryID;
			subCategory.subCategoryName = mixingGuide.categoryName;
			intent.putExtra(SubCategory.class.getSimpleName(), subCategory);
		}

		// Resets the shared tab index on the application object before the selection screens open.
		SharedMethod.getMixtankApplicationObject(getActivity()).tabIndex = 0;

		intent.putExtra(MixingGuideNew.class.getSimpleName(), mixingGuide);
		// The request code is checked in onActivityResult. lastClickedIndex records which category
		// the result belongs to and is saved with the instance state.
		startActivityForResult(intent, ApplicationConstants.RESULT_CODE_AT_MIXING_GUIDE);
	}

	/**
	 * Builds guides straight from a raw JSONObject response; unlike onGetCategoriesResponse it
	 * neither clears existing rows nor carries picks over. The response data is cleared on the
	 * request once read.
	 */
	public void onResponse(RequestData requestData) {
		JSONObject jsonObject = (JSONObject) requestData.responseData;
		requestData.responseData = null;
		if (jsonObject == null) {
			return;
		}

		JSONArray categoryArray = SharedMethod.getJSONArrayFromJSONObjectAtKey(jsonObject, precisionServiceResponse.GET_ALL_CATEGORIES.response.getTag());

		for (int index = 0; index < categoryArray.length(); index++) {
			JSONObject categoryJSONObject = SharedMethod.getJSONObjectFromJSONArrayAtIndex(categoryArray, index);
			MixingGuideNew mixingGuide = new MixingGuideNew();
			mixingGuide.categoryID = SharedMethod.getIntFromJSONObjectAtKey(categoryJSONObject, precisionServiceResponse.GET_ALL_CATEGORIES.categoryId.getTag());
			mixingGuide.categoryName = SharedMethod.getStringFromJSONObjectAtKey(categoryJSONObject, precisionServiceResponse.GET_ALL_CATEGORIES.categoryName.getTag());
			mixingGuide.subCategoryCount = SharedMethod.getIntFromJSONObjectAtKey(categoryJSONObject, precisionServiceResponse.GET_ALL_CATEGORIES.subcategoryCount.getTag());
			mixingGuide.totalNumberOfSelections = SharedMethod.getIntFromJSONObjectAtKey(categoryJSONObject, precisionServiceResponse.GET_ALL_CATEGORIES.totalNumberOfSelections.getTag());
			createCategoryLayout(index, mixingGuide);
		}

		setBottomButtonsVisible();
	}

	private void setBottomButtonsVisible() {
		if (getView() == null) {
			return;
		}

		((Button) getView().findViewById(R.id.tank_mix_guide_get_mixing_order)).setVisibility(View.VISIBLE);
		((Button) getView().findViewById(R.id.tank_mix_guide_clear)).setVisibility(View.VISIBLE);
	}

	/**
	 * Each row's click tag is its index in the outer layout, which onCategoryClick reads back to
	 * find the guide. The guide is stored at the same index it is shown at.
	 */
	private void createCategoryLayout(int index, MixingGuideNew mixingGuide) {
		//		Get category view
		View view = View.inflate(getActivity(), R.layout.tank_mixing_guide_layout_row, null);

		LinearLayout categoryLayout = (LinearLayout) view.findViewById(R.id.tank_mix_guide_category_layout);
		categoryLayout.setTag(index);
		categoryLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCategoryClick(v);

			}
		});

		//		Set data on view
		setDataToView(mixingGuide, categoryLayout);
		addMixingGuideAtIndex(mixingGuide, index);

		//		Add category view to linearlayout
		LinearLayout linearLayout = getOuterLayout();
		if (linearLayout != null) {
			linearLayout.addView(view);
		}
	}

	/**
	 * Replaces the guide at index, or appends when index equals the size; callers pass indexes in
	 * order from 0, since an index past the size would make add fail. The initial capacity comes
	 * from the first guide's totalNumberOfSelections and sets no size.
	 */
	private void addMixingGuideAtIndex(MixingGuideNew mixingGuide, int index) {
		if (mixingGuides == null) {
			mixingGuides = new ArrayList<MixingGuideNew>(mixingGuide.totalNumberOfSelections);
		}

		if (index < mixingGuides.size()) {
			mixingGuides.remove(index);
		}
		mixingGuides.add(index, mixingGuide);
	}

	private void setDataToView(MixingGuideNew mixingGuide, View view) {
		TextView textView = (TextView) view.findViewById(R.id.tank_mix_guide_category_name);
		textView.setText(mixingGuide.categoryName);
		textView = (TextView) view.findViewById(R.id.tank_mix_guide_badge);

		// Set selectedProductCount
		if (mixingGuide.selectedProductArray != null) {
			setTextToBadge(textView, mixingGuide.selectedProductArray.size(), mixingGuide);
		}else {
			setTextToBadge(textView, 0, mixingGuide);
		}

	}

	/**
	 * Shows picks over the allowed total, for example 2 picks of 5 gives 2/5.
	 */
	private void setTextToBadge(TextView textView, int selected, MixingGuideNew mixingGuide) {
		textView.setText(selected + "/" + mixingGuide.totalNumberOfSelections);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//		This request code is used when a category is opened for product selection
		if (requestCode == ApplicationConstants.RESULT_CODE_AT_MIXING_GUIDE && resultCode == Activity.RESULT_OK) {
			MixingGuideNew mixingGuide = data.getParcelableExtra(MixingGuideNew.class.getSimpleName());

			//			Category passed
			updateMixGuide(mixingGuide);
		}
	}

	/**
	 * Replaces the guide at lastClickedIndex with the one returned and refreshes its badge. In
	 * done mode only that category's product rows are rebuilt, so they match the new picks.
	 */
	private void updateMixGuide(MixingGuideNew mixingGuide) {
		addMixingGuideAtIndex(mixingGuide, lastClickedIndex);

		LinearLayout linearLayout = getOuterLayout();
		if (linearLayout != null) {
			View view = linearLayout.getChildAt(lastClickedIndex);
			if (view != null) {
				//				View existed, set data to it
				setDataToView(mixingGuide, view);
			}
		}

		boolean status = isAnyProductSelected();

		if (isDone) {
			removeAllProductsAtIndex(lastClickedIndex);
			addAllProductsAtIndex(lastClickedIndex);

			if (!status) {
				setRightButtonInEditMode();
			}
		}

		setMixingOrderButtonStatus(status);
		setClearSelectionButtonStatus(status);
		setEditButtonEnabled(status);
	}

	/**
	 * True as soon as any guide has a non-null pick list; relies on empty lists being stored as
	 * null.
	 */
	private boolean isAnyProductSelected() {
		if (mixingGuides == null) {
			return false;
		}

		for (int index = 0; index < mixingGuides.size(); index++) {
			MixingGuideNew mixingGuide = mixingGuides.get(index);
			if (mixingGuide.selectedProductArray != null) {
				return true;
			}
		}

		return false;
	}

	/**
	 * With no picks the button is disabled instead of showing the dialog. The dialog cannot be
	 * cancelled by tapping outside it, so one of its two buttons always runs and clears the flag.
	 */
	public void onGetMixingOrderClick(View view) {

		if (!mixingOrderAlreadyButtonPressed && isAnyProductSelected()) {
			mixingOrderAlreadyButtonPressed = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.tank_mix_guide_alert_title);
			builder.setMessage(Html.fromHtml(getString(R.string.tank_mix_guide_alert_message)));
			builder.setIcon(R.drawable.popup_title_icon);
			builder.setCancelable(false);
			builder.setPositiveButton(getString(R.string.tank_mix_guide_alert_continue_button), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					passMixingGuideObjectsToMixingOrder();
					dialog.dismiss();

					mixingOrderAlreadyButtonPressed = false;
				}
			});

			builder.setNegativeButton(getString(R.string.cancel_alert_text), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					mixingOrderAlreadyButtonPressed = false;
				}
			});
			builder.show();
		}else {
			setMixingOrderButtonStatus(false);
		}


	}

	/**
	 * Product rows are removed before the picks are nulled, then each badge is refreshed to show
	 * zero picks.
	 */
	public void onClearClick(View view) {
		// Remove product rows from all categories
		// Change edit button to edit mode
		// Disable edit mode
		hideProductNames();
		setRightButtonInEditMode();

		// Clear functionality
		for (int index = 0; index < mixingGuides.size(); index++) {
			MixingGuideNew mixingGuide = mixingGuides.get(index);
			if (mixingGuide.selectedProductArray != null) {
				mixingGuide.selectedProductArray = null;
			}
		}

		updateAllViews();
		setMixingOrderButtonStatus(false);
		setClearSelectionButtonStatus(false);
		setEditButtonEnabled(false);
	}

	/**
	 * Besides enabling or disabling, sets the text gray when disabled and white when enabled.
	 */
	private void setMixingOrderButtonStatus(boolean status) {
		if (getView() == null) {
			return;
		}

		Button button = (Button) getView().findViewById(R.id.tank_mix_guide_get_mixing_order);
		button.setEnabled(status);
		if (!status) {
			button.setTextColor(getResources().getColor(R.color.gray));
		}else {
			button.setTextColor(getResources().getColor(R.color.white));
		}
	}

	private void setClearSelectionButtonStatus(boolean status) {
		if (getView() == null) {
			return;
		}

		Button button = (Button) getView().findViewById(R.id.tank_mix_guide_clear);
		button.setEnabled(status);
	}

	/**
	 * Child i of the outer layout is the row for guide i, so each badge is refreshed in place.
	 */
	private void updateAllViews() {
		for (int index = 0; index < mixingGuides.size(); index++) {
			LinearLayout linearLayout = getOuterLayout();
			if (linearLayout != null) {
				View view = linearLayout.getChildAt(index);
				setDataToView(mixingGuides.get(index), view);
			}
		}
	}

	/**
	 * Returns null when the fragment has no view, which callers check before adding or removing
	 * rows.
	 */
	private LinearLayout getOuterLayout() {
		if (getView() == null) {
			return null;
		}

		return (LinearLayout) getView().findViewById(R.id.tank_mix_guide_linearlayout);
	}

	/**
	 * Looks up the category layout inside the row at index; product rows are added to and removed
	 * from this inner layout.
	 */
	private LinearLayout getCategoryLayoutAtIndex(LinearLayout linearLayout, int index) {
		return (LinearLayout) linearLayout.getChildAt(index).findViewById(R.id.tank_mix_guide_category_layout);
	}

	private void passMixingGuideObjectsToMixingOrder() {
		Intent intent = new Intent(getActivity(), MixingOrder.class);

		MixingOrderModel productMixingOrder = new MixingOrderModel();
		productMixingOrder.selectedProductArray = getAllProducts();

		intent.putExtra(MixingOrderModel.class.getSimpleName(), productMixingOrder);
		startActivity(intent);
	}

	/**
	 * Flattens the picks of every category into one list in category order, skipping null or empty
	 * lists.
	 */
	private ArrayList<ProductData> getAllProducts() {
		ArrayList<ProductData> products = new ArrayList<ProductData>();
		for (int i = 0; i < mixingGuides.size(); ++i) {

			if (mixingGuides.get(i).selectedProductArray != null && mixingGuides.get(i).selectedProductArray.size() > 0) {
				products.addAll(mixingGuides.get(i).selectedProductArray);
			}
		}
		return products;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Paired with onEndSession in onStop, so an analytics session spans the time the fragment
		// is started.
		FlurryAgent.onStartSession(getActivity(), getString(R.string.flurry_analytics_application_key));
	}

	@Override
	public void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(getActivity());
	}

	/**
	 * Tag on each product row holding its category index and its position in that category's pick
	 * list; closeButtonClicked updates productIndex after a removal.
	 */
	private class IndexData{
		private int categoryIndex;
		private int productIndex;
	}

}
