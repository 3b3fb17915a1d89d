/*
 * Lets the user pick products for one category, or one subcategory, of a mixing guide, mark
 * favorites, and return the picks as the activity result. onCreate requests products by category
 * or subcategory ID, and onGetProductsResponse fills the all-products list, pre-checking products
 * already in the intent's MixingGuideNew. A radio group switches between that list and a favorites
 * list built from the stored FavoriteProduct, and checkList carries the checked rows across each
 * switch. Star clicks edit favoriteProduct and save it at once. onDoneClick writes the checked
 * rows back into the intent's MixingGuideNew and finishes with RESULT_OK.
 */
package com.ralsavik.precisionlabs.mixtank.tankmixingguide;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.flurry.android.FlurryAgent;
import com.ralsavik.cmlibrary.RequestData;
import com.ralsavik.control.navbar.NavigationBarControl;
import com.ralsavik.listview.LHTListView;
import com.ralsavik.listview.ListViewAdapter;
import com.ralsavik.listview.ListViewDataSource;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.model.ApiGetProductsModel;
import com.ralsavik.precisionlabs.mixtank.model.ApiGetProductsModel.Response;
import com.ralsavik.precisionlabs.mixtank.model.FavoriteProduct;
import com.ralsavik.precisionlabs.mixtank.model.PreserveObjectManager;
import com.ralsavik.precisionlabs.mixtank.model.Product;
import com.ralsavik.precisionlabs.mixtank.model.SubCategory;
import com.ralsavik.precisionlabs.mixtank.newmodel.MixingGuideNew;
import com.ralsavik.precisionlabs.mixtank.newmodel.ProductData;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.ApplicationConstants;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.precisionServiceResponse.SELECT_RECIPE_PRODUCT;
import com.ralsavik.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SelectFavoriteProductActivity extends Activity implements AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * Rows checked in whichever list was last shown. It is rebuilt on each products response and
     * captured from the outgoing list on every tab switch, so the incoming list starts with the
     * same checks.
     */
    private ArrayList<HashMap<String, Object>> checkList;
    /**
     * Row-map key under which each row keeps the drawable ID of its star, active or inactive,
     * bound to the row's favourite button.
     */
    private final String FAVORITE_KEY = "favorite_key";
    /**
     * Favorites loaded from storage in onCreate. It may be null until the first star is added, and
     * it is saved again after each star change through updateFavourites.
     */
    private FavoriteProduct favoriteProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_favorite_product_layout);
        checkList = new ArrayList<HashMap<String, Object>>();
        MixingGuideNew mixingGuideModel = getIntent().getParcelableExtra(MixingGuideNew.class.getSimpleName());
        // The UITypeID extra only decides whether a subcategory is in play: when it is present,
        // the subcategory ID is sent, otherwise the guide's category ID is.
        if(getUITypeFromIntent() != null) {
            SubCategory subCategory = getIntent().getParcelableExtra(
                    SubCategory.class.getSimpleName());
            makeCallToWebservice(SELECT_RECIPE_PRODUCT.subcategoryId.getTag(),
                    subCategory.subCategoryID);
        }else {
            makeCallToWebservice(SELECT_RECIPE_PRODUCT.categoryId.getTag(), mixingGuideModel.categoryID);
        }
        // Upper-casing with Locale.US keeps the header the same whatever the device's language.
        setNavigationBarText(" "+getString(R.string.select_text) + " " + mixingGuideModel.categoryName.toUpperCase(Locale.US));
        // Done stays disabled until a row is tapped; onItemClick enables it and nothing disables
        // it again.
        setDoneButtonEnabled(false);
        setTabChangeListener();

        // The stored favorites are read after the request starts; getFavoriteProductIndex treats a
        // null value as having no favorites.
        favoriteProduct = PreserveObjectManager.getAllFavoriteProducts(this);

    }
    private String getUITypeFromIntent() {
        return getIntent().getStringExtra("UITypeID");
      }
    
    private void setDoneButtonEnabled(boolean doneButtonStatus) {
        Button button = (Button) findViewById(R.id.rightButton);
        button.setEnabled(doneButtonStatus);
    }
    private void setNavigationBarText(String headerText) {
        NavigationBarControl navigationBarControl = (NavigationBarControl) findViewById(R.id.select_product_navbar);
        navigationBarControl.setHeaderText(headerText);
    }

    private void makeCallToWebservice(String key, int id) {

        HashMap<String, Object> parameters = getParametersForWebService(key, id);
        parameters.put("key", "YOUR_API_KEY");
        // The success and failure handlers are named here as strings, so these names and the
        // public methods below must be kept in step.
        SharedMethod.makeCallToWebService(this, this, "onGetProductsSuccess", "onGetProductsFailure", parameters,
                RequestData.RequestType.REQUEST_TYPE_GET, RequestData.RequestSourceType.REQUEST_DATA_FROM_CACHE_THEN_REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE, 
                "getProducts.php", true);
    }

    /**
     * Builds a one-entry map, for example {categoryId-tag: 12}, to which the caller adds the key
     * parameter.
     */
    private HashMap<String, Object> getParametersForWebService(String key, int id) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(key, id);
        return data;
    }

    /**
     * The raw response is turned into a string and parsed into ApiGetProductsModel before the
     * shared response handler runs.
     */
    public void onGetProductsSuccess(RequestData requestData) {
        String responseData = requestData.responseData.toString();
        ApiGetProductsModel responseObject = SharedMethod.parseResponseData(responseData,
                ApiGetProductsModel.class);
        onGetProductsResponse(responseObject);
    }

    /**
     * On failure, only an alert is shown, and the list keeps whatever an earlier response put
     * there.
     */
    public void onGetProductsFailure(RequestData requestData) {
        SharedMethod.showAlert(this, "Unable to get data from server ", "Error", R.drawable.popup_alert_icon);
    }

    /**
     * A response with success false changes nothing. Otherwise the rows are built, the selection
     * limit is set, and a new adapter replaces any earlier one on the all-products list.
     */
    public void onGetProductsResponse(ApiGetProductsModel apiGetProductsModel) {
        if (apiGetProductsModel.success) {
            // The cached list and then the fresh one both come here: the picks are checked anew each time.
            checkList.clear();
            // To check if API returned an empty list
            if(apiGetProductsModel.response.size() > 0 && apiGetProductsModel.response.get(0) == null){
                // When the first element is null, a "no products" view is inserted into the
                // navigation bar at child index 1, and the method returns before any list is
                // built.
                View view = View.inflate(SelectFavoriteProductActivity.this, R.layout.no_more_products_found, null);
                NavigationBarControl navigationBarControl = (NavigationBarControl) findViewById(R.id.select_product_navbar);
                navigationBarControl.addView(view, 1);
                return;
            }

            ArrayList<HashMap<String, Object>> dataForListView = new ArrayList<HashMap<String, Object>>();
            String header = "";
            for (int i = 0; i < apiGetProductsModel.response.size(); i++) {
                Response response = apiGetProductsModel.response.get(i);

                HashMap<String, Object> dataHashMap = new HashMap<String, Object>();

                dataHashMap.put(SELECT_RECIPE_PRODUCT.productId.getTag(), response.productId);
                dataHashMap.put(SELECT_RECIPE_PRODUCT.productName.getTag(), response.productName);
                dataHashMap.put(SELECT_RECIPE_PRODUCT.formulationOrder.getTag(), response.formulationOrder);
                // Product IDs are read back through toString and parseInt, so an ID stored as
                // Integer or String gives the same int.
                if (getFavoriteProductIndex(Integer.parseInt(dataHashMap.get(SELECT_RECIPE_PRODUCT.productId.getTag()).toString())) != -1) {
                    dataHashMap.put(FAVORITE_KEY, R.drawable.favorite_star_active);
                }else {
                    dataHashMap.put(FAVORITE_KEY, R.drawable.favorite_star_inactive);
                }
                dataForListView.add(dataHashMap);
                // Pre-checks rows whose product ID already appears in the guide's
                // selectedProductArray, so reopening the screen shows earlier picks.
                if (isProductAlreadySelected(Integer.parseInt(dataHashMap.get(SELECT_RECIPE_PRODUCT.productId.getTag()).toString()))) {
                    checkList.add(dataHashMap);
                }
            }

            // set the DataSource of ListView
            ListViewDataSource dataSource = new ListViewDataSource();
            // Column keys and view IDs pair by position: name to the name label, "header" to the
            // section header, and the star drawable to the favourite button.
            String[] fromKeys = {SELECT_RECIPE_PRODUCT.productName.getTag(), "header", FAVORITE_KEY};
            dataSource.setFromKeys(fromKeys);
            dataSource.setToIDs(new int[] {R.id.select_product_product_name, R.id.select_product_header_layout, R.id.favourite});
            dataSource.setItemLayoutID(R.layout.select_product_row_fav);
            dataSource.setSectionHeaderLayoutID(R.layout.header_row_for_list_view);
            dataSource.setItemClickableInternally(true);

            // Get SubCategory and UITypeID if received from intent
            SubCategory subCategory = getIntent().getParcelableExtra(SubCategory.class.getSimpleName());
            String UITypeID = getIntent().getStringExtra("UITypeID");

            // UITypeID "1" yields one header, the subcategory name, on the first row only, and no
            // search. Any other case gets letter sections, search and fast scrolling.
            if(UITypeID != null && UITypeID.equals("1")){
                dataForListView = Utility.sortArrayListOfHashMapForKey(dataForListView, SELECT_RECIPE_PRODUCT.productName.getTag(), true);
                HashMap<String, Object> dataHashMap = dataForListView.get(0);
                dataHashMap.put("header", subCategory.subCategoryName);
            }else {
                dataForListView = Utility.sortArrayListOfHashMapForKey(dataForListView, SELECT_RECIPE_PRODUCT.productName.getTag(), true);
                for(int i = 0; i < dataForListView.size(); i++) {
                    HashMap<String, Object> dataHashMap = dataForListView.get(i);
                    // A row gets a header only when its first letter differs from the previous
                    // row's. For the sorted names Apex, Axle and Bolt, Apex gets "A", Axle gets
                    // none, and Bolt gets "B".
                    if(!dataHashMap.get(SELECT_RECIPE_PRODUCT.productName.getTag()).toString().substring(0, 1).equals(header)) {
                        dataHashMap.put("header", dataHashMap.get(SELECT_RECIPE_PRODUCT.productName.getTag()).toString().substring(0, 1));
                    }
                    header = dataHashMap.get(SELECT_RECIPE_PRODUCT.productName.getTag()).toString().substring(0, 1);
                }
                dataSource.setSearchEnable(true);
                dataSource.setSearchKey(SELECT_RECIPE_PRODUCT.productName.getTag());

            }

            // Product ID is the unique key, which lets the check state in checkList match rows
            // even when the row maps are rebuilt.
            dataSource.setUniqueKey(SELECT_RECIPE_PRODUCT.productId.getTag());
            dataSource.setData(dataForListView);
            dataSource.setCheckable(true);
            dataSource.setCheckMarkViewID(R.id.select_product_checkmark);
            dataSource.setCheckLimitReachedCallback("productSelectionLimitReached");
            dataSource.setCheckmarkType(ListViewDataSource.CHECKMARK.LIMITED_CHECKMARK);
            // The limit depends on how many picks other subcategories already use; see
            // getCheckMarkLimit.
            dataSource.setCheckMarkLimit(getCheckMarkLimit());
            dataSource.setSelectedDataList(checkList);
            dataSource.setButtonID(R.id.favourite);
            dataSource.setButtonClickCallback("onFavoriteButtonClicked");
            dataSource.setFastScrollingEnabled(true);

            LHTListView listView = getAllProductListView();

            listView.setOnItemClickListener(this);
            ListViewAdapter adapter = new ListViewAdapter(this, dataSource);
            listView.setListViewAdapter(adapter);
        }
    }

    /**
     * Scans the guide from the intent for the product ID, stopping at the first match. It also
     * stamps the guide's category name on each product it visits.
     */
    private boolean isProductAlreadySelected(int productID) {
        MixingGuideNew mixingGuide = getIntent().getParcelableExtra(
                MixingGuideNew.class.getSimpleName());

        if (mixingGuide.selectedProductArray != null) {
            for (int index = 0; index < mixingGuide.selectedProductArray.size(); index++) {
                ProductData product = mixingGuide.selectedProductArray.get(index);
                product.categoryName = mixingGuide.categoryName;
                if (product.productID == productID) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The result is the guide's total selection count minus the picks of other subcategories. With
     * a total of 5 and 3 earlier picks, 1 of them in this subcategory: count = 1 - 3 = -2, so the
     * limit is 3. Without a subcategory, or with no earlier picks, the limit is the full total.
     */
    private int getCheckMarkLimit() {
        MixingGuideNew mixingGuide = getIntent().getParcelableExtra(
                MixingGuideNew.class.getSimpleName());
        SubCategory subCategory = getIntent().getParcelableExtra(
                SubCategory.class.getSimpleName());

        int total_count = mixingGuide.totalNumberOfSelections;

        if (mixingGuide.selectedProductArray != null) {

            int count = 0;
            if (subCategory != null) {

                for (int index = 0; index < mixingGuide.selectedProductArray.size(); index++) {
                    ProductData product = mixingGuide.selectedProductArray.get(index);
                    SubCategory subCategoryAlreadyAdded = product.subCategory;
                    if (subCategoryAlreadyAdded.subCategoryID == subCategory.subCategoryID) {
                        count++;
                    }
                }
                // Subtracting the list size turns the match count into minus the number of picks
                // outside this subcategory; those picks survive Done and keep using up the total.
                count = count - mixingGuide.selectedProductArray.size();
            }

            total_count = mixingGuide.totalNumberOfSelections + count;
        }
        return total_count;
    }

    /**
     * Reads the checks from the list now shown. The updated guide goes back in the same intent
     * that started this screen.
     */
    public void onDoneClick(View view) {

        LHTListView listView = getCurrentlySelectedListview();
        updateSelectedProductsIntoIntent(listView);
        setResult(RESULT_OK, getIntent());
        finish();

    }

    private LHTListView getCurrentlySelectedListview() {
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.favorite_radio_grp);

        // Any checked button other than all-products counts as the favorites tab.
        if (radioGroup.getCheckedRadioButtonId() == R.id.all_products_id) {
            return getAllProductListView();
        } else {
            return getMyFavoriteProductListView();
        }
    }

    /**
     * Replaces this screen's share of the picks and keeps the rest. For example, with [A in sub 1,
     * B in sub 2] on a sub 2 screen and C and D checked, the result is [A, C, D]. The guide is
     * then put back into the intent.
     */
    private void updateSelectedProductsIntoIntent(LHTListView listView) {

        // Get Mixing Guide model from intent
        MixingGuideNew mixingGuideModel = getIntent().getParcelableExtra(MixingGuideNew.class.getSimpleName());

        ArrayList<HashMap<String, Object>> listViewData = listView.getAllSelectedItems();
        ArrayList<ProductData> selectedProductsList = mixingGuideModel.selectedProductArray;
        SubCategory subCategory = getIntent().getParcelableExtra(SubCategory.class.getSimpleName());

        // Remove previously selected products of this subcategory (all of them without a subcategory)
        if (selectedProductsList != null) {
            // With no subcategory on screen, every earlier pick is dropped, because this screen
            // owns the whole category.
            removeAllProductFromSelectedProducts(selectedProductsList, subCategory);
        }

        // update the selectedProductsList
        for (int index = 0; index < listViewData.size(); index++) {

            // The list is created only when at least one row is checked and there was no earlier
            // list.
            if (selectedProductsList == null) {
                selectedProductsList = new ArrayList<ProductData>();
            }

            HashMap<String, Object> selectDataHashMap = listViewData.get(index);
            ProductData productOject = new ProductData();
            productOject.productName = (String) selectDataHashMap.get(SELECT_RECIPE_PRODUCT.productName.getTag());
            productOject.productID = Integer.parseInt((selectDataHashMap.get(SELECT_RECIPE_PRODUCT.productId.getTag())
                    .toString()));
            productOject.formulationOrder = Integer.parseInt((selectDataHashMap.get(SELECT_RECIPE_PRODUCT.formulationOrder.getTag())
                    .toString()));
            // Each new pick records this screen's subcategory, which may be null. Later calls use
            // it to find which picks to replace.
            productOject.subCategory = subCategory;
            selectedProductsList.add(productOject);
        }

        // An empty selection is stored as null, the same form as when nothing was ever picked.
        if (selectedProductsList != null && selectedProductsList.size() == 0) {
            selectedProductsList = null;
        }

        mixingGuideModel.selectedProductArray = selectedProductsList;

        setCategoryNameToProducts(mixingGuideModel);

        getIntent().putExtra(MixingGuideNew.class.getSimpleName(), mixingGuideModel);

    }

    /**
     * Every pick, including those kept from other subcategories, gets the guide's category name.
     */
    private void setCategoryNameToProducts(MixingGuideNew mixingGuideModel) {
        if (mixingGuideModel == null) {
            return;
        }

        if (mixingGuideModel.selectedProductArray != null && mixingGuideModel.selectedProductArray.size() > 0) {
            int arraySize = mixingGuideModel.selectedProductArray.size();
            for (int index = 0; index < arraySize; index++) {
                mixingGuideModel.selectedProductArray.get(index).categoryName = mixingGuideModel.categoryName;
            }
        }
    }

    /**
     * When subCategory is null, the list is cleared and the loop below then runs zero times.
     * Otherwise the loop runs backward so that removing an entry does not shift indexes still to
     * be checked.
     */
    private void removeAllProductFromSelectedProducts(ArrayList<ProductData> selectedProductsList, SubCategory subCategory) {

        if (subCategory == null) {
            selectedProductsList.clear();
        }

        for (int index = selectedProductsList.size() - 1; index >= 0; index--) {

            ProductData product = selectedProductsList.get(index);
            SubCategory sub_Category = product.subCategory;

            if (subCategory.subCategoryID == sub_Category.subCategoryID) {
                selectedProductsList.remove(index);
            }
        }
    }

    /**
     * Named as the list's check-limit callback and shown when a check would pass
     * getCheckMarkLimit.
     */
    public void productSelectionLimitReached() {
        SharedMethod.showAlert(this, getString(R.string.select_product_error_message), null, 0);
    }

    @Override
    public boolean onSearchRequested() {
        // The keyboard always opens on the all-products list, since only that list is set up for
        // search, and it does so even while the favorites tab is showing.
        LHTListView listView = getAllProductListView();
        listView.openKeyBoard();
        return super.onSearchRequested();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any row tap enables Done; the tap can also be one that clears the last check.
        setDoneButtonEnabled(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics session opened here is closed in onStop, so the two stay paired per
        // visible period.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_analytics_application_key));
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    private void setTabChangeListener() {
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.favorite_radio_grp);
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Before switching, the outgoing list's checks are copied into checkList, and the incoming
        // list is refreshed with them and with the current stars.
        if (checkedId == R.id.all_products_id) {
            updateCheckList(getMyFavoriteProductListView());
            ArrayList<Product> products = getProductsOfCategory(favoriteProduct, getSubCategoryFromIntent());
            reloadAllProductList(products);
            showAllProductsList();
        } else if (checkedId == R.id.my_favorites_id) {
            LHTListView listView = getMyFavoriteProductListView();
            // The keyboard is hidden because the search field belongs to the all-products list,
            // which is about to be hidden.
            Utility.hideSoftKeyboard(this, listView.getWindowToken());

            updateCheckList(getAllProductListView());

            // The favorites list is rebuilt from stored favorites matching this screen's
            // subcategory, so stars set on the other tab show up.
            reloadMyFavoriteProductList(getProductsOfCategory(favoriteProduct, getSubCategoryFromIntent()));
            showMyFavoriteProductsList();
        }
    }

    private SubCategory getSubCategoryFromIntent() {
        return getIntent().getParcelableExtra(SubCategory.class.getSimpleName());
    }

    /**
     * Star callback named in both data sources. On the all-products list it toggles the favorite
     * in place; on the favorites list it slides the row out, then removes it from favorites and
     * from the list.
     */
    public void onFavoriteButtonClicked(final int position, View view) {

        final LHTListView listView = getCurrentlySelectedListview();
        final ListViewAdapter adapter = listView.getListViewAdapter();

        if(listView.getId() == R.id.all_product_listview) {
            HashMap<String, Object> data = adapter.getItem(position);
            int drawableID = R.drawable.favorite_star_active;

            // The Product is built before the lookup so its name can be logged on both the
            // favorite and the unfavorite path.
            Product product = createProductObject(data);
            int index = getFavoriteProductIndex(Integer.parseInt(data.get(SELECT_RECIPE_PRODUCT.productId.getTag()).toString()));
            if(index != -1) {
                favoriteProduct.products.remove(index);
                drawableID = R.drawable.favorite_star_inactive;
                logProductIntoFlurry(ApplicationConstants.UNFAVORITE, product.productName);
            }else {
                // The favorites object is created on the first star when none was stored.
                if(favoriteProduct == null) {
                    favoriteProduct = new FavoriteProduct();
                    favoriteProduct.products = new ArrayList<Product>();

                }
                favoriteProduct.products.add(product);
                logProductIntoFlurry(ApplicationConstants.FAVORITE, product.productName);

            }

            // The drawable is set on the view and in the row map, so the star stays correct after
            // the row is recycled.
            view.setBackgroundResource(drawableID);
            data.put(FAVORITE_KEY, drawableID);
            adapter.updateData(position, data);
            updateFavourites();
        }else {
            // The star's grandparent is taken as the row, and it slides right by its own width
            // over 300 ms before removal.
            View parentView = (View) view.getParent().getParent();
            Animation anim = new TranslateAnimation(0, parentView.getWidth(), 0, 0);
            anim.setDuration(300);

            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The row and its favorite index are read again when the animation ends, so
                    // removal uses the data as it stands then.
                    HashMap<String, Object> data = adapter.getItem(position);
                    int index = getFavoriteProductIndex(Integer.parseInt(data.get(SELECT_RECIPE_PRODUCT.productId.getTag()).toString()));
                    favoriteProduct.products.remove(index);

                    // The row is removed from the source data, and the visible data is reset to it
                    // before the list is redrawn.
                    adapter.getDataSource().getData().remove(position);
                    adapter.setVisibleData(adapter.getDataSource().getData());
                    adapter.notifyDataSetChanged();

                    updateFavourites();
                    logProductIntoFlurry(ApplicationConstants.UNFAVORITE, data.get(SELECT_RECIPE_PRODUCT.productName.getTag()).toString());

                }
            });
            parentView.startAnimation(anim);
        }
    }

    /**
     * Logs one event whose single entry maps the FAVORITE or UNFAVORITE key to the product name.
     */
    private void logProductIntoFlurry(String key, String productName) {
        Map<String, String> product = new HashMap<String, String>();
        product.put(key, productName);
        SharedMethod.logEventToFlurry(ApplicationConstants.FAVORITE_EVENT, product);
    }

    /**
     * The stored favorites are replaced whole, by removing and then adding. Nothing is written
     * while favoriteProduct is still null.
     */
    private void updateFavourites() {

        if(favoriteProduct != null) {
            PreserveObjectManager.removeFavoriteProduct(this);
            PreserveObjectManager.addFavoriteProduct(this, favoriteProduct);
        }
    }

    /**
     * Returns the index of the first favorite with this product ID, or -1 when there are no
     * favorites or no match.
     */
    private int getFavoriteProductIndex(int productID) {

        if(favoriteProduct != null && favoriteProduct.products != null ) {

            for(int i=0; i < favoriteProduct.products.size(); i++) {
                Product product  = favoriteProduct.products.get(i);
                if(product.productID == productID) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * The Product carries this screen's subcategory, which is null without one, and
     * getProductsOfCategory later filters on it.
     */
    private Product createProductObject(HashMap<String, Object> data) {
        Product product = new Product();
        product.productName = (String) data.get(SELECT_RECIPE_PRODUCT.productName.getTag());
        product.productID = Integer.parseInt((data.get(SELECT_RECIPE_PRODUCT.productId.getTag())
                .toString()));
        product.formulationOrder = Integer.parseInt((data.get(SELECT_RECIPE_PRODUCT.formulationOrder.getTag())
                .toString()));
        SubCategory subCategory = getIntent().getParcelableExtra(
                SubCategory.class.getSimpleName());
        product.subCategory = subCategory;
        return product;
    }

    private LHTListView getAllProductListView() {
        return (LHTListView) findViewById(R.id.all_product_listview);
    }

    private LHTListView getMyFavoriteProductListView() {
        return (LHTListView) findViewById(R.id.my_favourite_product_listview);
    }

    /**
     * Takes the checked rows from the given list, which is the list being left on a tab switch.
     */
    private void updateCheckList(LHTListView listView) {
        checkList = listView.getAllSelectedItems();
    }


    /**
     * The first visit creates the favorites adapter. Later visits reuse its data list in place,
     * clearing and refilling it, and update its checked rows.
     */
    private void reloadMyFavoriteProductList(ArrayList<Product> products) {
        LHTListView listView = getMyFavoriteProductListView();

        if(listView.getAdapter() == null) {
            ArrayList<HashMap<String, Object>> favoriteDataList = new ArrayList<HashMap<String, Object>>();
            favoriteDataList = prepareDataForFavoriteList(products, favoriteDataList);
            createMyFavoriteList(favoriteDataList, checkList);
        }else {
            ListViewAdapter adapter = listView.getListViewAdapter();
            adapter.getDataSource().setSelectedDataList(checkList);
            ArrayList<HashMap<String, Object>> data = adapter.getDataSource().getData();
            data.clear();
            prepareDataForFavoriteList(products, data);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills the given list and returns the sorted result. Null products leave it unchanged. Every
     * row shows an active star and has no "header" key, so the favorites list has no sections.
     */
    private ArrayList<HashMap<String, Object>> prepareDataForFavoriteList(ArrayList<Product> products, ArrayList<HashMap<String, Object>> dataForListView) {

        if(products == null) {
            return dataForListView;
        }

        for (int i = 0; i < products.size(); i++) {
            HashMap<String, Object> dataHashMap = new HashMap<String, Object>();
            Product product = products.get(i);
            dataHashMap.put(SELECT_RECIPE_PRODUCT.productId.getTag(), product.productID);
            dataHashMap.put(SELECT_RECIPE_PRODUCT.productName.getTag(), product.productName);
            dataHashMap.put(SELECT_RECIPE_PRODUCT.formulationOrder.getTag(), product.formulationOrder);
            dataHashMap.put(FAVORITE_KEY, R.drawable.favorite_star_active);
            dataForListView.add(dataHashMap);
        }

        return Utility.sortArrayListOfHashMapForKey(dataForListView, SELECT_RECIPE_PRODUCT.productName.getTag(), true);
    }

    /**
     * Same row layout, check limit and star callback as the all-products list, but without section
     * headers, search or fast scrolling.
     */
    private void createMyFavoriteList(ArrayList<HashMap<String, Object>> dataForListView, ArrayList<HashMap<String, Object>> checkList) {

        ListViewDataSource dataSource = new ListViewDataSource();

        String[] fromKeys = {SELECT_RECIPE_PRODUCT.productName.getTag(), "header", FAVORITE_KEY};
        dataSource.setFromKeys(fromKeys);

        dataSource.setToIDs(new int[] {R.id.select_product_product_name, R.id.select_product_header_layout, R.id.favourite});
        dataSource.setItemLayoutID(R.layout.select_product_row_fav);
        dataSource.setData(dataForListView);
        dataSource.setCheckable(true);
        dataSource.setCheckMarkViewID(R.id.select_product_checkmark);
        dataSource.setCheckLimitReachedCallback("productSelectionLimitReached");
        dataSource.setCheckmarkType(ListViewDataSource.CHECKMARK.LIMITED_CHECKMARK);
        dataSource.setCheckMarkLimit(getCheckMarkLimit());
        dataSource.setSelectedDataList(checkList);
        dataSource.setButtonID(R.id.favourite);
        dataSource.setButtonClickCallback("onFavoriteButtonClicked");
        dataSource.setUniqueKey(SELECT_RECIPE_PRODUCT.productId.getTag());
        dataSource.setItemClickableInternally(true);

        LHTListView listView = getMyFavoriteProductListView();
        listView.setOnItemClickListener(this);
        ListViewAdapter adapter = new ListViewAdapter(this, dataSource);
        listView.setListViewAdapter(adapter);
    }

    private void reloadAllProductList(ArrayList<Product> products) {
        LHTListView listView = getAllProductListView();
        ListViewAdapter adapter = listView.getListViewAdapter();
        // Before the products response arrives, the all-products list has no adapter and there is
        // nothing to refresh.
        if(adapter == null){
            return;
        }
        adapter.getDataSource().setSelectedDataList(checkList);
        ArrayList<HashMap<String, Object>> data = adapter.getDataSource().getData();
        ArrayList<HashMap<String, Object>> visibleData = adapter.getVisibleData();
        // Stars are recomputed from favoriteProduct, because stars may have been removed on the
        // favorites tab.
        reloadFavorites(data, visibleData);

        adapter.setVisibleData(visibleData);
        adapter.getDataSource().setData(data);
        adapter.notifyDataSetChanged();
    }

    /**
     * Refreshes stars in the full data and in the visible rows. The visible rows can be fewer, so
     * only indexes inside them are touched.
     */
    private void reloadFavorites(ArrayList<HashMap<String, Object>> data, ArrayList<HashMap<String, Object>> visibleData) {

        for(int i = 0; i < data.size(); i++) {

            HashMap<String, Object> dataHashMap = setFavorite(data.get(i));
            data.set(i, dataHashMap);

            if(i < visibleData.size()) {
                dataHashMap = setFavorite(visibleData.get(i));
                visibleData.set(i, dataHashMap);
            }
        }
    }

    /**
     * Changes the given map in place and returns that same map.
     */
    private HashMap<String, Object> setFavorite(HashMap<String, Object> dataHashMap) {
        if (getFavoriteProductIndex(Integer.parseInt(dataHashMap.get(SELECT_RECIPE_PRODUCT.productId.getTag()).toString())) != -1) {
            dataHashMap.put(FAVORITE_KEY, R.drawable.favorite_star_active);
        }else {
            dataHashMap.put(FAVORITE_KEY, R.drawable.favorite_star_inactive);
        }

        return dataHashMap;
    }

    /**
     * Both lists are in one layout; switching tabs only swaps which one is visible.
     */
    private void showMyFavoriteProductsList() {
        ListView favListView = (ListView) findViewById(R.id.my_favourite_product_listview);
        favListView.setVisibility(View.VISIBLE);
        ListView allProductListView = (ListView) findViewById(R.id.all_product_listview);
        allProductListView.setVisibility(View.GONE);
    }

    private void showAllProductsList() {
        ListView favListView = (ListView) findViewById(R.id.my_favourite_product_listview);
        favListView.setVisibility(View.GONE);
        ListView allProductListView = (ListView) findViewById(R.id.all_product_listview);
        allProductListView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns null, not an empty list, when nothing matches. A favorite counts only if both its
     * subcategory ID and its subcategory name match, or if neither it nor the screen has a
     * subcategory.
     */
    private  ArrayList<Product> getProductsOfCategory(FavoriteProduct favoriteProducts, SubCategory subCategory ) {

        ArrayList<Product> categoryFavoriteProduct = null;

        if(favoriteProducts == null ||  favoriteProducts.products == null || favoriteProducts.products.size() == 0) {
            return categoryFavoriteProduct;
        }

        for(int i = 0; i < favoriteProducts.products.size(); i++) {
            Product product = favoriteProducts.products.get(i);
            if(product.subCategory == null || subCategory == null ? product.subCategory == subCategory
                    : product.subCategory.subCategoryID == subCategory.subCategoryID && product.subCategory.subCategoryName.equals(subCategory.subCategoryName)) {
                // The list is created only on the first match, which is why no match gives null.
                if(categoryFavoriteProduct == null){
                    categoryFavoriteProduct = new ArrayList<Product>();
                }
                categoryFavoriteProduct.add(product);
            }
        }

        return categoryFavoriteProduct;
    }
}
