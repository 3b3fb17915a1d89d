/*
 * Shows the products that belong to one product type in a tappable list. onCreate reads the type
 * name, count and id from the launching Intent and sets the header. If the count is "00" it shows
 * a no-products view; otherwise it requests getProducts.php for that type id. The shared
 * web-service helper calls back onGetProductsSuccess or onGetProductsFailure by name, and a
 * successful parse goes through onGetProductsResponse, which builds one row map per product and
 * binds them to the list. Tapping a row opens ProductDetails with that row's product id, and
 * onStart/onStop bracket a Flurry analytics session.
 */
package com.ralsavik.precisionlabs.mixtank.products;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.flurry.android.FlurryAgent;
import com.ralsavik.cmlibrary.RequestData;
import com.ralsavik.control.navbar.NavigationBarControl;
import com.ralsavik.listview.LHTListView;
import com.ralsavik.listview.ListViewAdapter;
import com.ralsavik.listview.ListViewDataSource;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.model.ApiGetProductsModel;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.precisionServiceResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ProductCategory extends Activity implements AdapterView.OnItemClickListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.products_subcategory);

        NavigationBarControl navbar = (NavigationBarControl) findViewById(R.id.products_subcategory_navbar);
        // Upper-casing with Locale.US keeps the header the same on every device locale, so a
        // Turkish locale, for example, does not turn "i" into a dotted capital.
        String productName = getIntent().getStringExtra(precisionServiceResponse.AGRICULTURAL_PRODUCTS.productTypeName.getTag());
        navbar.setHeaderText(productName.toUpperCase(Locale.US));

        String productCount = getIntent().getStringExtra(precisionServiceResponse.AGRICULTURAL_PRODUCTS.productCount.getTag());
        // The count is compared as the exact string "00", so "0" or "000" does not match and still
        // leads to a web-service request.
        if(productCount.equals("00"))
        {
            View view = View.inflate(this, R.layout.no_more_products_found, null);
            // Index 1 places the no-products view directly after the navbar's first child.
            navbar.addView(view, 1);
        }
        else
        {
            String productId = getIntent().getStringExtra(precisionServiceResponse.AGRICULTURAL_PRODUCTS.productTypeId.getTag());
            callWebserviceWithProductId(productId);
        }
    }

    private void callWebserviceWithProductId(String productTypeId)
    {
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        // The type id is sent under the SELECT_RECIPE_PRODUCT.productTypeId tag, which is not the
        // tag it was read from in the Intent.
        parameters.put(precisionServiceResponse.SELECT_RECIPE_PRODUCT.productTypeId.getTag(), productTypeId);
        parameters.put("key", "YOUR_API_KEY");

        // The success and failure callbacks are named as strings, so onGetProductsSuccess and
        // onGetProductsFailure must stay public and keep these exact names.
        SharedMethod.makeCallToWebService(this,
                this,
                "onGetProductsSuccess",
                "onGetProductsFailure",
                parameters,
                RequestData.RequestType.REQUEST_TYPE_GET,
                RequestData.RequestSourceType.REQUEST_DATA_FROM_CACHE_THEN_REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE,
                "getProducts.php",
                true);
    }

    public void onGetProductsSuccess(RequestData requestData)
    {
        String responseData = requestData.responseData.toString();

        ApiGetProductsModel apiGetProductsModel = SharedMethod.parseResponseData(responseData,
                ApiGetProductsModel.class);

        onGetProductsResponse(apiGetProductsModel);
    }

    public void onGetProductsFailure(RequestData requestData)
    {
        SharedMethod.showAlert(this, "Unable to get data from server ", "Error", R.drawable.popup_alert_icon);
    }

    public void onGetProductsResponse(ApiGetProductsModel apiGetProductsModel)
    {
        // A response whose success flag is false leaves the list empty and shows no alert.
        if(apiGetProductsModel.success) {
            ArrayList<HashMap<String, Object>> dataForListView = new ArrayList<HashMap<String, Object>>();

            for(int index = 0; index < apiGetProductsModel.response.size(); index++) {
                ApiGetProductsModel.Response response = apiGetProductsModel.response.get(index);

                HashMap<String, Object> dataHashMap = new HashMap<String, Object>();
                // Each row keeps productId even though only productName is displayed, because
                // onItemClick reads the id back from the row map.
                dataHashMap.put(precisionServiceResponse.SELECT_RECIPE_PRODUCT.productId.getTag(), response.productId);
                dataHashMap.put(precisionServiceResponse.SELECT_RECIPE_PRODUCT.productName.getTag(), response.productName);
                dataForListView.add(dataHashMap);
            }

            ListViewDataSource dataSource = new ListViewDataSource();

            // fromKeys and toIDs are parallel arrays: the value under fromKeys[i] is written into
            // the view toIDs[i] in each row.
            String[] fromKeys = {precisionServiceResponse.SELECT_RECIPE_PRODUCT.productName.getTag()};
            int[] toIDs = {R.id.subcategory_layout_row_category_name};
            dataSource.setFromKeys(fromKeys);
            dataSource.setToIDs(toIDs);
            dataSource.setData(dataForListView);
            dataSource.setItemLayoutID(R.layout.subcategory_layout_row);
            dataSource.setConstantFooterLayoutID(R.layout.header_footer_view);
            dataSource.setConstantHeaderLayoutID(R.layout.header_footer_view);

            ListViewAdapter adapter = new ListViewAdapter(this, dataSource);

            LHTListView listView = (LHTListView)findViewById(R.id.products_subcategory_listview);
            // The click listener is attached before the adapter is set, so rows are clickable as
            // soon as they appear.
            listView.setOnItemClickListener(this);
            listView.setListViewAdapter(adapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // The item is one of the row maps built in onGetProductsResponse, and its productId is
        // forwarded under the same tag that ProductDetails reads in onCreate.
        HashMap<Object, String> dataMap = (HashMap<Object, String>) adapterView.getAdapter().getItem(position);
        Intent intent = new Intent();
        intent.setClass(this, ProductDetails.class);
        intent.putExtra(precisionServiceResponse.SELECT_RECIPE_PRODUCT.productId.getTag(), dataMap.get(precisionServiceResponse.SELECT_RECIPE_PRODUCT.productId.getTag()));
        startActivity(intent);
    }
    @Override
    protected void onStart()
    {
        super.onStart();
        // Every session started here is ended in onStop.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_analytics_application_key));
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
