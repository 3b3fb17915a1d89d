/*
 * Shows a list of agricultural product types from a web service and opens a product category
 * screen for the tapped type. Once the view exists, the side-menu button is wired and a GET
 * request is sent. Its success handler parses the response into a model, turns each entry into a
 * map keyed by the service tags, and hands the list to showListOnView. A second entry point,
 * onDataResponse, builds the same maps from raw JSON. The first list shown creates the adapter;
 * later lists replace the adapter's data in place. A Flurry session runs from the fragment's start
 * to its stop.
 */
package com.ralsavik.precisionlabs.mixtank.products;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.flurry.android.FlurryAgent;
import com.ralsavik.cmlibrary.RequestData;
import com.ralsavik.listview.LHTListView;
import com.ralsavik.listview.ListViewAdapter;
import com.ralsavik.listview.ListViewDataSource;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.model.ApiGetProductTypesModel;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.precisionServiceResponse;
import com.ralsavik.precisionlabs.mixtank.slidebar.SlideMenuActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgriculturalProductsFragment extends Fragment implements AdapterView.OnItemClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.agricultural_products, container,
                false);
    }

    @Override
    public void onViewCreated(View view,  Bundle savedInstanceState) {

        // The button listener is set before the request so the menu works while data loads; both
        // steps rely on getView(), which is available once onCreateView has returned.
        setListButtonListener();
        getDataFromWeb();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Does nothing when there is no view. The click handler casts the host activity to
     * SlideMenuActivity, so this fragment must live in that activity or a tap throws
     * ClassCastException.
     */
    private void setListButtonListener() {

        if (getView() == null) {
            return;
        }

        Button sideMenuButton = (Button) getView().findViewById(
                R.id.leftButton);
        sideMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SlideMenuActivity slideMenu = (SlideMenuActivity) getActivity();
                slideMenu.openDrawer();
            }
        });
    }

    private void getDataFromWeb() {

        // The two strings match the public handler names below and are given to SharedMethod by
        // name, so renaming either method means changing its string too. The source type asks for
        // cached data first, then the URL, with the cache refreshed.
        SharedMethod.makeCallToWebService(getActivity(), this,
                "onGetProductTypesSuccess", "onGetProductTypesFailure", null,
                RequestData.RequestType.REQUEST_TYPE_GET,
                RequestData.RequestSourceType.REQUEST_DATA_FROM_CACHE_THEN_REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE,
                "getProductTypes.php", false);
    }


    /**
     * Turns the raw response into a string and parses it into ApiGetProductTypesModel; checking
     * happens in onGetProductTypesResponse.
     */
    public void onGetProductTypesSuccess(RequestData requestData) {
        final String responseData = requestData.responseData.toString();
        final ApiGetProductTypesModel responseObject = SharedMethod
                .parseResponseData(responseData, ApiGetProductTypesModel.class);
        onGetProductTypesResponse(responseObject);
    }

    public void onGetProductTypesFailure(RequestData requestData) {
        // A failure that comes after the fragment has left its activity shows nothing.
        if (getActivity() != null)
            SharedMethod.showAlert(getActivity(), "Unable to get data from server ", "Error", R.drawable.popup_alert_icon);
    }


    private void onGetProductTypesResponse(ApiGetProductTypesModel apiGetProductTypesModel) {
        // A false success flag and a missing response list end in the same error alert, and the
        // list is left as it was.
        if ((apiGetProductTypesModel.success == false)
                || (apiGetProductTypesModel.response == null)) {
            SharedMethod
                    .showAlert(getActivity(),
                            "Unable to get data from server ", "Error",
                            R.drawable.popup_alert_icon);

        } else {
            ArrayList<HashMap<String, Object>> listData = this.getDataListForListView(apiGetProductTypesModel);
            this.showListOnView(listData);
        }
    }

    /**
     * Builds one map per response entry, in response order, with the id, name and count under
     * their tag keys. An empty response list gives an empty, non-null list, so showListOnView
     * still runs and sets the list to no rows.
     */
    private ArrayList<HashMap<String, Object>> getDataListForListView(ApiGetProductTypesModel apiGetProductTypesModel) {
        ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
        for(ApiGetProductTypesModel.Response obj : apiGetProductTypesModel.response){
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put(precisionServiceResponse.AGRICULTURAL_PRODUCTS.productTypeId.getTag(),obj.productTypeId );
            map.put(precisionServiceResponse.AGRICULTURAL_PRODUCTS.productTypeName.getTag(),obj.productTypeName );
            map.put(precisionServiceResponse.AGRICULTURAL_PRODUCTS.productCount.getTag(),obj.productCount );
            listData.add(map);
        }
        return listData;
    }

    /**
     * Takes raw JSON instead of the parsed model. It returns quietly for a null request or a null
     * body, and shows the error alert for a body that fails SharedMethod.validateJSONObject. The
     * cast requires responseData to be a JSONObject.
     */
    public void onDataResponse(final RequestData requestData) {

        if (requestData == null) {
            return;
        }

        final JSONObject responseData = (JSONObject) requestData.responseData;

        if (responseData == null) {
            return;
        }

        if (SharedMethod.validateJSONObject(responseData) == false) {

            SharedMethod
                    .showAlert(getActivity(),
                            "Unable to get data from server ", "Error",
                            R.drawable.popup_alert_icon);

            return;
        }

        ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
        // This overload returns null when the response array is empty. showListOnView then returns
        // without touching the list, so earlier rows stay on screen.
        listData = this.getDataListForListView(listData, responseData);

        this.showListOnView(listData);
    }

    /**
     * Null data or a missing view ends the call with no change.
     */
    private void showListOnView(ArrayList<HashMap<String, Object>> listData) {

        if (listData == null) {
            return;
        }

        if (this.getView() == null) {
            return;
        }

        LHTListView  listView = (LHTListView) this.getView().findViewById(R.id.agricultural_products_listview);
        // On later calls the existing adapter is kept and only its data is swapped and reloaded,
        // so the click listener and row settings are set up just once.
        if (listView.getListViewAdapter() != null) {
            listView.getListViewAdapter().getDataSource().setData(listData);
            listView.reloadListView();
            return;
        }

        // First call only: build the data source, wrap it in an adapter, register this fragment
        // for row taps and attach the adapter.
        ListViewDataSource dataSource = new ListViewDataSource();
        dataSource = this.setListViewProperties(dataSource, listData);

        ListViewAdapter adapter = new ListViewAdapter(this.getActivity(),
                dataSource);


        listView.setSelectionAfterHeaderView();
        listView.setOnItemClickListener(this);
        listView.setListViewAdapter(adapter);
    }

    /**
     * Pairs fromKeys and toIDs by index: the name tag fills the category name view and the count
     * tag fills the badge view, so both arrays must keep the same order and length. Every row
     * position uses the same selector background, and the header and footer share one layout.
     */
    private ListViewDataSource setListViewProperties(
            ListViewDataSource dataSource,
            ArrayList<HashMap<String, Object>> data) {

        final String[] fromKeys = { precisionServiceResponse.AGRICULTURAL_PRODUCTS.productTypeName.getTag(),
                precisionServiceResponse.AGRICULTURAL_PRODUCTS.productCount.getTag() };
        dataSource.setFromKeys(fromKeys);

        final int[] toIDs = { R.id.subcategory_layout_row_category_name,
                R.id.subcategory_layout_row_badge };
        dataSource.setToIDs(toIDs);
        dataSource.setData(data);
        dataSource.setItemLayoutID(R.layout.product_category_layout_row);
        dataSource.setFirstItemBackgroundID(R.drawable.row_selector);
        dataSource.setLastItemBackgroundID(R.drawable.row_selector);
        dataSource.setMiddleItemBackgroundID(R.drawable.row_selector);
        dataSource.setConstantFooterLayoutID(R.layout.header_footer_view);
        dataSource.setConstantHeaderLayoutID(R.layout.header_footer_view);

        return dataSource;
    }

    /**
     * Reads the array at the response tag and appends a map of id, name and count, each as a
     * string, for every element to listData, then returns it. For example, an array of three
     * objects adds three maps, but an empty array returns null instead of the passed list.
     */
    private ArrayList<HashMap<String, Object>> getDataListForListView(
            ArrayList<HashMap<String, Object>> listData, JSONObject jsonData) {

        final JSONArray productCategoryArray = SharedMethod
                .getJSONArrayFromJSONObjectAtKey(jsonData,
                        precisionServiceResponse.AGRICULTURAL_PRODUCTS.response.getTag());
        if (productCategoryArray.length() < 1) {
            return null;
        }

        for (int index = 0; index < productCategoryArray.length(); index++) {

            final HashMap<String, Object> map = new HashMap<String, Object>();

            final JSONObject categoryObject = SharedMethod
                    .getJSONObjectFromJSONArrayAtIndex(productCategoryArray,
                            index);
            final String productTypeNnameValue = SharedMethod
                    .getStringFromJSONObjectAtKey(categoryObject,
                            precisionServiceResponse.AGRICULTURAL_PRODUCTS.productTypeName.getTag());

            map.put(precisionServiceResponse.AGRICULTURAL_PRODUCTS.productTypeId.getTag(),
                    SharedMethod.getStringFromJSONObjectAtKey(categoryObject,
                            precisionServiceResponse.AGRICULTURAL_PRODUCTS.productTypeId.getTag()));

            map.put(precisionServiceResponse.AGRICULTURAL_PRODUCTS.productTypeName.getTag(),
                    productTypeNnameValue);

            map.put(precisionServiceResponse.AGRICULTURAL_PRODUCTS.productCount.getTag(),
                    SharedMethod.getStringFromJSONObjectAtKey(categoryObject,
                            precisionServiceResponse.AGRICULTURAL_PRODUCTS.productCount.getTag()));

            listData.add(map);
        }

        return listData;
    }

    /**
     * Only sets the application object's isActivityDestroyed flag to true; nothing changes on
     * screen.
     */
    public void precisionButtonClicked(final View view) {
        SharedMethod.getMixtankApplicationObject(getActivity()).isActivityDestroyed = true;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view,
                            final int position, final long id) {
        // The adapter item at the tapped position must be one of the maps built above. Each value
        // goes through toString, so the id and count are sent as strings whichever path built the
        // map.
        final HashMap<String, Object> map = (HashMap<String, Object>) parent
                .getAdapter().getItem(position);
        final Intent intent = new Intent();
        // ProductCategory receives the id, name and count under the same tag keys used in the
        // maps.
        intent.setClass(this.getActivity(), ProductCategory.class);
        intent.putExtra(precisionServiceResponse.AGRICULTURAL_PRODUCTS.productTypeId.getTag(), map.get(
                precisionServiceResponse.AGRICULTURAL_PRODUCTS.productTypeId.getTag()).toString());
        intent.putExtra(precisionServiceResponse.AGRICULTURAL_PRODUCTS.productTypeName.getTag(), map.get(
                precisionServiceResponse.AGRICULTURAL_PRODUCTS.productTypeName.getTag()).toString());
        intent.putExtra(precisionServiceResponse.AGRICULTURAL_PRODUCTS.productCount.getTag(), map.get(
                precisionServiceResponse.AGRICULTURAL_PRODUCTS.productCount.getTag()).toString());

        this.startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starting the session here and ending it in onStop makes each visible period of the
        // fragment one session.
        FlurryAgent.onStartSession(getActivity(), getString(R.string.flurry_analytics_application_key));
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }
}
