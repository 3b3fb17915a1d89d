/*
 * Lists the subcategories of the category chosen earlier, with a badge on each row counting the
 * already selected products in that subcategory. The category and the selection travel in a
 * MixingGuideNew extra on the launching intent. The subcategory list is fetched from the web
 * service, or on recreation rebuilt from the JSON kept in the saved state, and turned into row
 * maps for the custom list view. Tapping a row opens SelectFavoriteProductActivity for results.
 * When it returns, the updated model replaces the intent extra, the tapped row's badge is
 * recomputed, and on back the intent is returned as the result so the caller sees the change.
 */
package com.ralsavik.precisionlabs.mixtank.tankmixingguide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.ralsavik.cmlibrary.RequestData;
import com.ralsavik.control.navbar.NavigationBarControl;
import com.ralsavik.listview.LHTListView;
import com.ralsavik.listview.ListViewAdapter;
import com.ralsavik.listview.ListViewDataSource;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.model.ApiGetSubCategoryModel;
import com.ralsavik.precisionlabs.mixtank.model.SubCategory;
import com.ralsavik.precisionlabs.mixtank.newmodel.MixingGuideNew;
import com.ralsavik.precisionlabs.mixtank.newmodel.ProductData;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.ApplicationConstants;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.precisionServiceResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SelectProductCategory extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Last response serialized to JSON, saved across recreation so the list can be rebuilt without
	 * a network call.
	 */
	private String jsonString;
	/**
	 * Raw list position of the last tapped row, which counts the constant header row.
	 */
	private int lastClickedItemPosition;
	/**
	 * Set once a child activity has returned, and decides whether onBackPressed reports RESULT_OK.
	 */
	private boolean dataChanged;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.subcategory_layout);
		MixingGuideNew mixingGuideModel = getIntent().getParcelableExtra(MixingGuideNew.class.getSimpleName());
		// A fresh start, or a recreation before any response was saved, fetches from the service.
		// Otherwise the list is rebuilt from the JSON saved in onSaveInstanceState without a
		// network call, and any failure there leaves the list empty.
		if (savedInstanceState == null || savedInstanceState.getString("jsonString") == null) {
			makeCallToWebservice(mixingGuideModel);
		} else {
			jsonString = savedInstanceState.getString("jsonString");
			try {
				Gson gson = new Gson();
				ApiGetSubCategoryModel apiGetSubCategoryModel = gson.fromJson(jsonString, ApiGetSubCategoryModel.class);
				ArrayList<HashMap<String, Object>> data = createDataForListView(apiGetSubCategoryModel);
				populateListView(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Locale.US keeps the uppercasing from depending on the device language.
		setNavigationBarText(mixingGuideModel.categoryName.toUpperCase(Locale.US));
	}

	@Override
	public void onBackPressed() {
		if (dataChanged) {
			// The intent holds the model written back in onActivityResult, so the caller receives
			// the updated selection.
			setResult(RESULT_OK, getIntent());
		}
		finish();

		super.onBackPressed();
	}

	private void setNavigationBarText(String categoryName) {
		NavigationBarControl navbar = (NavigationBarControl) findViewById(R.id.agricultural_products_layout_navbar);
		navbar.setHeaderText(categoryName);
	}

	private void makeCallToWebservice(MixingGuideNew mixingGuideModel) {
		HashMap<String, Object> hashMapToBeSent = new HashMap<String, Object>();
		getParametersForWebService(hashMapToBeSent, mixingGuideModel);
		hashMapToBeSent.put("key", "YOUR_API_KEY");
		// The handlers are named by string and must match the public methods below.
		SharedMethod.makeCallToWebService(this, this, "onGetSubCategorySuccess", "onGetSubCategoryFailure", hashMapToBeSent, RequestData.RequestType.REQUEST_TYPE_GET, RequestData.RequestSourceType.REQUEST_DATA_FROM_CACHE_THEN_REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE, "getSubcategories.php", true);
	}

	public void onGetSubCategorySuccess(RequestData requestObject) {
		String data = requestObject.responseData.toString();
		ApiGetSubCategoryModel apiGetSubCategoryModel = SharedMethod.parseResponseData(data, ApiGetSubCategoryModel.class);
		onGetSubCategoryResponse(apiGetSubCategoryModel);
	}

	public void onGetSubCategoryFailure(RequestData requestObject) {
		SharedMethod.showAlert(this, "Unable to get data from server ", "Error", R.drawable.popup_alert_icon);
	}

	private void onGetSubCategoryResponse(ApiGetSubCategoryModel apiGetSubCategoryModel) {
		Gson gson = new Gson();
		// Keeping the parsed model as JSON lets onSaveInstanceState store it for recreation.
		jsonString = gson.toJson(apiGetSubCategoryModel);
		ArrayList<HashMap<String, Object>> data = createDataForListView(apiGetSubCategoryModel);
		populateListView(data);
	}

	private void getParametersForWebService(HashMap<String, Object> hashMapToBeSent, MixingGuideNew mixingGuideModel) {
		hashMapToBeSent.put(precisionServiceResponse.GET_SUBCATEGORIES.categoryId.getTag(), mixingGuideModel.categoryID);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("jsonString", jsonString);
		outState.putInt("lastClickedItemPosition", lastClickedItemPosition);
		outState.putBoolean("dataChanged", dataChanged);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		lastClickedItemPosition = savedInstanceState.getInt("lastClickedItemPosition");
		dataChanged = savedInstanceState.getBoolean("dataChanged");
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void populateListView(ArrayList<HashMap<String, Object>> data) {

		ListViewDataSource source = new ListViewDataSource();
		// Keys map to view IDs by position: image URL to the image, title to the name, badge to
		// the badge view.
		String[] fromKeys = { precisionServiceResponse.GET_SUBCATEGORIES.subcategoryImageUrl.getTag(), "title", "badge" };
		source.setFromKeys(fromKeys);
		source.setToIDs(new int[] { R.id.subcategory_layout_row_category_image, R.id.subcategory_layout_row_category_name, R.id.subcategory_layout_row_badge });
		source.setData(data);
		source.setItemLayoutID(R.layout.product_category_layout_row);
		// Header and footer use the same constant layout, and the header is why list positions are
		// offset by one.
		source.setConstantFooterLayoutID(R.layout.header_footer_view);
		source.setConstantHeaderLayoutID(R.layout.header_footer_view);

		ListViewAdapter adapter = new ListViewAdapter(this, source);
		LHTListView productListView = (LHTListView) findViewById(R.id.agricultural_products_layout_listview);
		productListView.setOnItemClickListener(this);
		productListView.setListViewAdapter(adapter);
	}

	private ArrayList<HashMap<String, Object>> createDataForListView(ApiGetSubCategoryModel apiGetSubCategoryModel) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		// A null response list gives an empty list rather than an error.
		if (apiGetSubCategoryModel.response != null) {
			for (int i = 0; i < apiGetSubCategoryModel.response.size(); i++) {
				ApiGetSubCategoryModel.Response response = apiGetSubCategoryModel.response.get(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(precisionServiceResponse.GET_SUBCATEGORIES.subcategoryId.getTag(), response.subcategoryId);
				map.put("title", response.subcategoryName);
				// For any flavour but the spray guide, a non-empty image URL shows the image and
				// clears the title, so the row shows only the image. The name stays under the
				// subcategoryName tag for launching the next screen.
				if (!ApplicationConstants.FLAVOUR_NAME.equals(ApplicationConstants.SPRAY_GUIDE_FLAVOUR_NAME) && !response.subcategoryImageUrl.equals("")) {
					map.put(precisionServiceResponse.GET_SUBCATEGORIES.subcategoryImageUrl.getTag(), "http://mixguide.example/webservices/" + response.subcategoryImageUrl);
					map.put("title", null);
				}
				map.put(precisionServiceResponse.GET_SUBCATEGORIES.subcategoryName.getTag(), response.subcategoryName);
				map.put(precisionServiceResponse.GET_SUBCATEGORIES.UITypeId.getTag(), response.UITypeId);
				// The model is read again for each row, so badges follow the latest copy written
				// into the intent.
				MixingGuideNew mixingGuideModel = getIntent().getParcelableExtra(MixingGuideNew.class.getSimpleName());
				setdataForBadges(map, mixingGuideModel);
				data.add(map);
			}
		}
		return data;
	}

	private void setdataForBadges(HashMap<String, Object> map, MixingGuideNew mixingGuideModel) {
		// Removing the old badge first means a count of zero leaves no badge rather than a stale
		// one; for example, two selected products in subcategory 7 give the badge "2".
		map.remove("badge");
		int count = getDataForBadge(Integer.parseInt(map.get(precisionServiceResponse.GET_SUBCATEGORIES.subcategoryId.getTag()).toString()), mixingGuideModel);
		if (count > 0) {
			map.put("badge", "" + count);
		}
	}

	private int getDataForBadge(int subCategoryID, MixingGuideNew mixingGuideModel) {
		int count = 0;
		// A null selection counts as zero.
		if (mixingGuideModel.selectedProductArray != null) {
			for (int i = 0; i < mixingGuideModel.selectedProductArray.size(); i++) {
				ProductData productData = mixingGuideModel.selectedProductArray.get(i);
				SubCategory subCategory = productData.subCategory;
				if (subCategory.subCategoryID == subCategoryID) {
					count++;
				}
			}
		}

		return count;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		HashMap<String, Object> itemMap = (HashMap<String, Object>) parent.getAdapter().getItem(position);
		launchSelectRecipeProduct(itemMap);
		// The raw position, including the header row, is kept for onActivityResult.
		lastClickedItemPosition = position;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This is set for every returned result, cancelled ones included, and is cleared only when
		// there is no adapter yet.
		dataChanged = true;

		if (requestCode == ApplicationConstants.RESULT_CODE_AT_MIXING_GUIDE && resultCode == RESULT_OK) {
			MixingGuideNew mixingGuideModel = data.getParcelableExtra(MixingGuideNew.class.getSimpleName());
			// Replacing the extra makes later launches and badge counts use the updated selection.
			getIntent().putExtra(MixingGuideNew.class.getSimpleName(), mixingGuideModel);
			LHTListView listView = (LHTListView) findViewById(R.id.agricultural_products_layout_listview);
			ListViewAdapter listViewAdapter = listView.getListViewAdapter();
			if (listViewAdapter == null) {
				dataChanged = false;
				return;
			}

			// Position is offset by one for the constant header row
			HashMap<String, Object> productMapForClickedItem = (HashMap<String, Object>) listViewAdapter.getVisibleData().get(lastClickedItemPosition - 1);
			setdataForBadges(productMapForClickedItem, mixingGuideModel);

			listView.reloadListView();
		}
	}

	private void launchSelectRecipeProduct(HashMap<String, Object> itemMap) {
		Intent intent = new Intent(SelectProductCategory.this, SelectFavoriteProductActivity.class);
		SubCategory subCategoryObject = new SubCategory();
		subCategoryObject.subCategoryID = Integer.parseInt(itemMap.get(precisionServiceResponse.GET_SUBCATEGORIES.subcategoryId.getTag()).toString());
		// The subcategory ID, name and UI type are read back from the row map built in
		// createDataForListView, so those keys must be present in every row.
		subCategoryObject.subCategoryName = itemMap.get(precisionServiceResponse.GET_SUBCATEGORIES.subcategoryName.getTag()).toString();
		intent.putExtra(MixingGuideNew.class.getSimpleName(), (Parcelable) getIntent().getParcelableExtra(MixingGuideNew.class.getSimpleName()));
		intent.putExtra(SubCategory.class.getSimpleName(), subCategoryObject);
		intent.putExtra("UITypeID",itemMap.get(precisionServiceResponse.GET_SUBCATEGORIES.UITypeId.getTag()).toString());
		// The request code must match the check in onActivityResult.
		startActivityForResult(intent, ApplicationConstants.RESULT_CODE_AT_MIXING_GUIDE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics session bounded by onStart and onStop.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_analytics_application_key));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
