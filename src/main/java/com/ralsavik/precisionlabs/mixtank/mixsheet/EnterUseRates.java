/*
 * Lets the user enter a use rate (quantity, unit, and area or volume basis), an EPA registration
 * number and an REI for each product of a mixing order, then saves the result as a mix sheet. The
 * launching intent carries the mix sheet. Its mixingOrderID selects the order and products loaded
 * from SQLite, and one row is inflated per product in formulation order. The intent also serves as
 * the screen's shared state: the order, the products and the mix sheet are written into it as
 * extras and read back by later steps. Saving validates the rows, copies them into the product
 * list and writes the mix sheet locally. It then posts the sheet to the server, or queues a
 * persisted one-off network task, and each of these outcomes ends by opening MixSheetActivity and
 * finishing.
 */
package com.ralsavik.precisionlabs.mixtank.mixsheet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.Task;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralsavik.cmlibrary.RequestData;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.database.SqliteDataManager;
import com.ralsavik.precisionlabs.mixtank.model.ApiSaveMixSheetResponseModel;
import com.ralsavik.precisionlabs.mixtank.newmodel.MixSheetModel;
import com.ralsavik.precisionlabs.mixtank.newmodel.MixingOrderModel;
import com.ralsavik.precisionlabs.mixtank.newmodel.ProductData;
import com.ralsavik.precisionlabs.mixtank.newmodel.ProductRates;
import com.ralsavik.precisionlabs.mixtank.services.GCMService;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.ApplicationConstants;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;
import com.ralsavik.precisionlabs.mixtank.utility.AppUtility;
import com.ralsavik.utility.Utility;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * The rows use their own anonymous editor listeners; the activity's own onEditorAction only
 * returns false.
 */
public class EnterUseRates extends Activity implements TextView.OnEditorActionListener {

    /**
     * Keys of the posted JSON strings; the success and failure callbacks read the request's mix
     * sheet back from postData under MIX_SHEET_KEY.
     */
    public static final String MIX_SHEET_KEY = "mixSheet";
    public static final String PRODUCTS_KEY = "products";
    // The entries of a product row that onSaveInstanceState keeps, in this order.
    private static final int[] ROW_FIELDS = {R.id.enter_quantity_edittext, R.id.select_unit_textview, R.id.select_area_volume_textview, R.id.enter_epa_reg_edittext, R.id.enter_rei_edittext};

    /**
     * Created on the first show by toggleLoader and reused after that.
     */
    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_use_rates);

        // Rows are built here only on a fresh start; after recreation onRestoreInstanceState
        // builds them, so they are never inflated twice.
        if(savedInstanceState == null) {
            // The launching intent must carry the mix sheet extra, because its mixingOrderID picks
            // the order to show.
            int mixingOrderId = getMixSheetModelFromIntent().mixingOrderID;
            createEnterUseRatesView(mixingOrderId);
        }
    }

    /**
     * Loads the order with its products, stores both in the intent, sets the header and inflates
     * one row per product.
     */
    private void createEnterUseRatesView(int mixingOrderId) {
        //DEVELOP VIEW BASED ON THE VALUES
        MixingOrderModel mixingOrderModel = getMixingOrderFromDatabase(mixingOrderId);
        // With no order in the database, the screen stays empty and no order extra is stored.
        if(mixingOrderModel == null) {
            return;
        }
        else {
            setMixingOrderToIntent(mixingOrderModel);
        }

        // Sorting happens before the list is stored and before rows are inflated, so row tag i and
        // products index i name the same product in updateProductAtIndex.
        SharedMethod.arrangeProductsInFormulationOrder(mixingOrderModel.selectedProductArray);
        setProductInIntent(mixingOrderModel.selectedProductArray);

        setMixSheetNameHeader(mixingOrderModel.recipeName);

        //CREATE TABLEVIEW FOR PRODUCT
        createTableViewForProducts(mixingOrderModel.selectedProductArray);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The mix sheet, the two spray log ids and each row's entries are kept; the order and its
        // products are reloaded from the database on restore.
        outState.putParcelable(MixSheetModel.class.getSimpleName(), getMixSheetModelFromIntent());
        // Missing extras are saved as 0, and onRestoreInstanceState puts both ids back into the
        // intent.
        outState.putInt("sprayLogID", getIntent().getIntExtra("sprayLogID", 0));
        outState.putInt("sprayLogServerIdForIntent", getIntent().getIntExtra("sprayLogServerIdForIntent", 0));
        // One array per row, keyed "row0", "row1" and so on, with its entries in ROW_FIELDS order,
        // so index 1 always holds the unit.
        for (int i = 0; i < getParentLayout().getChildCount(); i++) {
            String[] texts = new String[ROW_FIELDS.length];
            for (int f = 0; f < ROW_FIELDS.length; f++)
                texts[f] = ((TextView) getParentLayout().getChildAt(i).findViewById(ROW_FIELDS[f])).getText().toString();
            outState.putStringArray("row" + i, texts);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if(savedInstanceState == null) {
            return;
        }

        //RETRIEVE ALL THE VALUES SAVED ON INSTANCE OF VIEW
        MixSheetModel mixSheetModel = savedInstanceState.getParcelable(MixSheetModel.class.getSimpleName());
        setMixSheetModelToIntent(mixSheetModel);

        // The ids go back into the intent because the save path reads them from there, not from
        // fields.
        getIntent().putExtra("sprayLogID", savedInstanceState.getInt("sprayLogID"));
        getIntent().putExtra("sprayLogServerIdForIntent", savedInstanceState.getInt("sprayLogServerIdForIntent"));

        // Without a mix sheet there is no order id, so no rows are rebuilt and the loop below
        // finds no children.
        if(mixSheetModel == null) {
            return;
        }

        //SHOW DATA ON VIEW
        createEnterUseRatesView(mixSheetModel.mixingOrderID);

        // The rows are new, so the view state restored above missed them; their entries are put
        // back here (the unit first, as a Percent unit sets and disables the area/volume field).
        for (int i = 0; i < getParentLayout().getChildCount(); i++) {
            // Assumes the reloaded order yields the same number of rows as were saved, since each
            // index is looked up by key.
            String[] texts = savedInstanceState.getStringArray("row" + i);
            setTextInSelectUnitView(true, texts[1], i);
            for (int f = 0; f < ROW_FIELDS.length; f++)
                ((TextView) getParentLayout().getChildAt(i).findViewById(ROW_FIELDS[f])).setText(texts[f]);
        }
    }

    private void setMixingOrderToIntent(MixingOrderModel mixingOrderModel) {
        getIntent().putExtra(MixingOrderModel.class.getSimpleName(), mixingOrderModel);
    }

    private MixingOrderModel getMixingOrderFromIntent() {
        return getIntent().getParcelableExtra(MixingOrderModel.class.getSimpleName());
    }

    /**
     * The products are fetched separately by the same id and attached; the result is null when no
     * order has that id.
     */
    private MixingOrderModel getMixingOrderFromDatabase(int mixingOrderId) {
        MixingOrderModel mixingOrderModel = SqliteDataManager.getSharedInstance(EnterUseRates.this).getMixingOrderByID(EnterUseRates.this, mixingOrderId);
        if(mixingOrderModel != null) {
            mixingOrderModel.selectedProductArray = SqliteDataManager.getSharedInstance(EnterUseRates.this).getAllProductByMixingOrderID(EnterUseRates.this, mixingOrderId);
        }
        return mixingOrderModel;
    }

    private void setMixSheetNameHeader(String recipeName) {
        TextView mixSheetNameTextView = (TextView) findViewById(R.id.tank_mix_name_textview);
        mixSheetNameTextView.setText(recipeName);
    }

    /**
     * A null or empty list leaves the container empty, and saving then checks no rows and writes
     * only the mix sheet.
     */
    private void createTableViewForProducts(ArrayList<ProductData> products) {
        if(products == null || products.size() == 0) {
            return;
        }

        LinearLayout parentLayout = (LinearLayout)findViewById(R.id.enter_use_rates_sections_conatiner);

        for (int i=0; i<products.size(); i++) {

            // Inflated without a parent and then added, so the container's child index i matches
            // product index i.
            LinearLayout childView =(LinearLayout) View.inflate(EnterUseRates.this, R.layout.enter_use_rates_product_tableview_layout, null);
            parentLayout.addView(childView);
            // getIndexOfParentOfViewClicked reads this Integer back to find which product a unit
            // or area/volume tap belongs to.
            childView.setTag(i); //TO GET INDEX OF EACH TABLEVIEW

            //SET PRODUCT TEXT VIEW
            setProductNameWithIndexOnChildViewItem(products.get(i).productName, i);

            //LISTENER
            setOnEditorActionListener(childView.findViewById(R.id.enter_quantity_edittext));
        }
    }

    /**
     * Only the quantity field gets this listener, which normalizes the number the user typed.
     */
    private void setOnEditorActionListener(final View view) {
        if(view == null)
            return;
        EditText editText = (EditText)view;
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An empty field or a lone "." is left as it is, and returning true consumes the
                // action.
                if(v.getText().toString().trim().equals("") || v.getText().toString().trim().equals(".")) {
                    return true;
                }
                // The parsed value is rewritten through getValueAccordingToDecimalPoints, and
                // returning false lets the default editor action go on.
                double value = Double.parseDouble(v.getText().toString().trim());
                v.setText(getValueAccordingToDecimalPoints(value));
                return false;
            }
        });
    }

    @SuppressLint("DefaultLocale")
    private String getValueAccordingToDecimalPoints(double value) {
        // A value with a positive fractional part gets two decimals in the US locale, so the
        // separator is always a dot: 2.456 becomes "2.46". A whole value loses its decimals: 3.0
        // becomes "3".
        if(SharedMethod.getDecimalPartOfValue(value) > 0) {
            return String.format(Locale.US, "%.2f", value);
        }
        else {
            // The cast truncates toward zero.
            return (int)value + "";
        }
    }

    private void setProductNameWithIndexOnChildViewItem(String productName, int index) {
        LinearLayout parentLayout = getParentLayout();
        LinearLayout childView = (LinearLayout) parentLayout.getChildAt(index);
        TextView productNameTextView = (TextView) childView.findViewById(R.id.product_name_view);
        // Numbering is one-based, so the first product shows as "1. " followed by its name.
        productNameTextView.setText((index + 1) + ". " + productName);
    }

    public void onSelectUnitClick(View view) {
        // The keyboard is hidden first so it does not cover the popup.
        hideSoftKeyboard(view);

        // Offers the fixed unit list from R.array.unit_array with no icons, and names
        // setTextInSelectUnitView as the callback by string, together with the row index.
        final String[] menuItemList = getResources().getStringArray(R.array.unit_array);
        int[] iconList = new int[menuItemList.length];
        Arrays.fill(iconList, 0);
        int index = getIndexOfParentOfViewClicked((TextView)view);
        // The quantity is normalized here as well, because the editor listener only fires on an
        // editor action and a tap on the unit bypasses it.
        setQuantityAtIndex(index);
        SharedMethod.openSelectMenuPopup(this, true, menuItemList, iconList, "setTextInSelectUnitView", index);
    }

    /**
     * Applies the same normalization as the editor listener, and skips empty or "." text.
     */
    private void setQuantityAtIndex(int index) {
        LinearLayout parentLayout = getParentLayout();
        LinearLayout childView = (LinearLayout) parentLayout.getChildAt(index);
        final EditText v = (EditText)childView.findViewById(R.id.enter_quantity_edittext);
        if(v.getText().toString().trim().equals("") || v.getText().toString().trim().equals(".")) {

        }
        else {
            double value = Double.parseDouble(v.getText().toString().trim());
            v.setText(getValueAccordingToDecimalPoints(value));
        }
    }

    public void onSelectAreaVolumeClick(View view) {
        hideSoftKeyboard(view);
        MixSheetModel mixSheetModel = getMixSheetModelFromIntent();
        // The area/volume menu has exactly two choices: the mix sheet's field size unit, and the
        // per-100 spray volume unit.
        final String[] menuItemList = {mixSheetModel.fieldSizeUnit, getAreaVolume(mixSheetModel.sprayVolumeUnit)};
        int index = getIndexOfParentOfViewClicked((TextView)view);
        setQuantityAtIndex(index);
        int[] iconList = new int[menuItemList.length];
        Arrays.fill(iconList, 0);
        SharedMethod.openSelectMenuPopup(this, false, menuItemList, iconList, "setTextInSelectAreaVolumeView", getIndexOfParentOfViewClicked((TextView)view));
    }

    /**
     * Only the liters tag maps to per 100 liters; any other spray volume unit maps to per 100
     * gallons.
     */
    private String getAreaVolume(String sprayVolumeUnit) {
        if(sprayVolumeUnit.equals(ApplicationConstants.Unit.liters.getTag()))
            return ApplicationConstants.Unit.per100Liters.getTag();
        else
            return ApplicationConstants.Unit.per100Gallons.getTag();
    }

    //UPDATE TEXT ON THE BASIS OF SELECTED UNIT
    public void setTextInSelectUnitView(boolean isUnit, String text, int position) {
        LinearLayout parentLayout = getParentLayout();
        LinearLayout childView = (LinearLayout) parentLayout.getChildAt(position);
        TextView unitTextView = (TextView)childView.findViewById(R.id.select_unit_textview);
        unitTextView.setText(text);

        // The comparison is trimmed and case-insensitive. A Percent unit forces the area/volume
        // field to the per-100 spray volume unit and disables it. Any other unit only re-enables
        // the field and keeps its current text.
        if(text.trim().equalsIgnoreCase("Percent")) {
            setAreaVolumeFieldEnabled(false, childView);
            setVolumeInAreaVolumeField(childView);
        }
        else {
            setAreaVolumeFieldEnabled(true, childView);
        }
    }

    private void setVolumeInAreaVolumeField(LinearLayout childView) {
        TextView unitAreaVolumeTextView = (TextView)childView.findViewById(R.id.select_area_volume_textview);
        unitAreaVolumeTextView.setText(getAreaVolume(getMixSheetModelFromIntent().sprayVolumeUnit));
    }

    private void setAreaVolumeFieldEnabled(boolean isEnabled, LinearLayout childView) {
        TextView unitAreaVolumeTextView = (TextView)childView.findViewById(R.id.select_area_volume_textview);
        unitAreaVolumeTextView.setEnabled(isEnabled);
    }

    /**
     * Called by the area/volume menu; it only sets the text and applies no Percent rule.
     */
    public void setTextInSelectAreaVolumeView(boolean isUnit, String text, int position) {
        LinearLayout parentLayout = getParentLayout();
        LinearLayout childView = (LinearLayout) parentLayout.getChildAt(position);
        TextView unitAreaVolumeTextView = (TextView)childView.findViewById(R.id.select_area_volume_textview);
        unitAreaVolumeTextView.setText(text);
    }


    /**
     * Depends on the row layout nesting: the tapped view's parent's parent must be the tagged row,
     * or the casts fail.
     */
    private int getIndexOfParentOfViewClicked(TextView view) {
        LinearLayout linearParent = (LinearLayout) view.getParent();
        LinearLayout productView = (LinearLayout)linearParent.getParent();
        return (int)productView.getTag();
    }

    private void hideSoftKeyboard(View view) {
        Utility.hideSoftKeyboard(EnterUseRates.this, view.getWindowToken());
    }

    private LinearLayout getParentLayout() {
        return (LinearLayout)findViewById(R.id.enter_use_rates_sections_conatiner);
    }

    private void setProductInIntent(ArrayList<ProductData> products) {
        getIntent().putParcelableArrayListExtra(ProductData.class.getSimpleName(), products);
    }

    private ArrayList<ProductData> getAllProductsFromIntent() {
        return getIntent().getParcelableArrayListExtra(ProductData.class.getSimpleName());
    }

    private MixSheetModel getMixSheetModelFromIntent() {
        return getIntent().getParcelableExtra(MixSheetModel.class.getSimpleName());
    }

    /**
     * Returns false so the default editor handling continues.
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        return false;
    }

    /**
     * Replaces one product's rates, EPA registration and REI in the intent's list. The index must
     * be the row index.
     */
    private void updateProductAtIndex(int index, String quantity, String unit, String areaVolumeUnit, String epaReg, String rei) {
        ArrayList<ProductData> products = getAllProductsFromIntent();
        if(products == null || products.size() == 0) {
            return;
        }

        ProductData data = products.get(index);
        ProductRates rates = new ProductRates();
        // An empty quantity leaves the product unchanged, but callers validate the quantity before
        // calling.
        if(quantity == null || quantity.equals("")) {
            return;
        }
        // The quantity is stored rounded to two decimals by Utility.roundTo2Decimals, after
        // trimming.
        rates.quantity = Utility.roundTo2Decimals(Double.parseDouble(quantity.trim()));
        rates.unit = unit;
        rates.areaVolume = areaVolumeUnit;

        data.epa_reg = epaReg;
        data.rei = rei;
        data.rates = rates;
        products.set(index, data);
        // The changed list is written back so the intent extra holds the update for the local and
        // server saves.
        setProductInIntent(products);
    }

    public void onSaveUseRatesClick(View view) {
        //STORE ALL THE VIEW FIELD VALUES
        prepareProductDataFromView();
    }

    /**
     * Walks the rows in order. The first incomplete row shows an alert and stops the save, though
     * rows before it have already been written into the intent's products.
     */
    private void prepareProductDataFromView() {
        LinearLayout parentLayout = getParentLayout();

        LinearLayout childView;
        for (int i = 0 ; i < parentLayout.getChildCount(); i++) {
            childView = (LinearLayout)parentLayout.getChildAt(i);
            EditText quantityEditText = (EditText) childView.findViewById(R.id.enter_quantity_edittext);
            EditText epaEditText = (EditText) childView.findViewById(R.id.enter_epa_reg_edittext);
            EditText reiEdittext = (EditText) childView.findViewById(R.id.enter_rei_edittext);

            TextView unitTextView = (TextView)childView.findViewById(R.id.select_unit_textview);
            TextView areaVolumeTextView = (TextView) childView.findViewById(R.id.select_area_volume_textview);

            String quantityText = quantityEditText.getText().toString();
            String epaText = epaEditText.getText().toString();
            String reiText = reiEdittext.getText().toString();
            String unitText = unitTextView.getText().toString();
            String areaVolumeText = areaVolumeTextView.getText().toString();

            // EPA registration and REI are optional; quantity, unit and area/volume must each
            // contain more than whitespace.
            if(!isViewFilled(quantityText) || !isViewFilled(unitText) || !isViewFilled(areaVolumeText)) {
                Utility.showAlert(EnterUseRates.this, "", getString(R.string.feedback_popup_incomplete_form), getString(R.string.ok_alert_text), 0);
                return;
            }

            updateProductAtIndex(i, quantityText, unitText, areaVolumeText, epaText, reiText);
        }
        // Reached only when every row passed the check.
        prepareMixSheetModelAndSetIntent();
    }


    private boolean isViewFilled(String text) {
        if(text.trim().equals(""))
            return false;
        return true;
    }

    private void prepareMixSheetModelAndSetIntent() {
        MixSheetModel mixSheetModel = getMixSheetModelFromIntent();
        if(mixSheetModel == null) {
            mixSheetModel = new MixSheetModel();
        }
        // Needs the order extra stored by createEnterUseRatesView; the name is the trimmed recipe
        // name, a space, and the mix sheet name string.
        mixSheetModel.mixSheetName = getMixingOrderFromIntent().recipeName.trim() + " " + getString(R.string.mix_sheet_name) ;
        mixSheetModel.mixSheetCreatedDate = SharedMethod.getCurrentDateTime("yyyy MM dd - hh:mm a");
        // The model's sprayLogID takes the server-side spray log id, while the local "sprayLogID"
        // extra is used later only to link the local spray log.
        mixSheetModel.sprayLogID = getIntent().getIntExtra("sprayLogServerIdForIntent", 0);
        // Zero marks the sheet as not yet synced; a successful server response sets 1.
        mixSheetModel.isSync = 0;
        setMixSheetModelToIntent(mixSheetModel);

        //WRITE TO DATABASE
        saveMixSheetToLocalDatabase(mixSheetModel);

        //CALL TO API TO SAVE ON SERVER
        ArrayList<ProductData> products = getAllProductsFromIntent();
        // The local save just above filled mixSheetID and mixingOrderServerID on this same model,
        // so the check sees the stored order's server id. Offline, or for an order not yet on the
        // server, the sheet is queued instead of posted.
        if(!AppUtility.isInternetAvailable(this) || mixSheetModel.mixingOrderServerID == 0) {
            saveMixSheetScheduleTask(mixSheetModel.mixSheetID, mixSheetModel.sprayLogID);
            startMixSheetActivity();
            return;
        }
        //MAKE CALL TO API
        callToSaveMixSheetOnServer(mixSheetModel, products);
    }

    /**
     * The tag includes the mix sheet id. With setUpdateCurrent(false), a task already scheduled
     * under that tag is kept instead of replaced. The task runs GCMService within 0 to 15 seconds
     * once the network is connected, and is persisted.
     */
    private void saveMixSheetScheduleTask(int mixSheetId, int sprayLogId) {
        Bundle bundle = new Bundle();
        bundle.putInt("mixSheetId", mixSheetId);
        bundle.putInt("sprayLogId", sprayLogId);
        bundle.putString("requestUrl", "http://mixtank.example/webservices/saveMixSheetData.php");

        Task task = new OneoffTask.Builder()
                .setService(GCMService.class)
                .setExecutionWindow(0, 15L)
                .setTag("taskMixSheetDataAdd" + mixSheetId)
                .setUpdateCurrent(false)
                .setExtras(bundle)
                .setRequiredNetwork(Task.NETWORK_STATE_CONNECTED)
                .setRequiresCharging(false)
                .setPersisted(true)
                .build();
        GcmNetworkManager.getInstance(this).schedule(task);
    }

    /**
     * Showing creates the dialog once and reshows it later; hiding dismisses it only while it is
     * showing.
     */
    private void toggleLoader(boolean show) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(EnterUseRates.this);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(R.string.saving_data_message));
                progressDialog.setCancelable(false);
                progressDialog.show();
            } else {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        } else if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void callToSaveMixSheetOnServer(MixSheetModel mixSheetModel, ArrayList<ProductData> products) {
        //MAKE CALL TO API
        HashMap<String, Object> params = getRequestParameters(mixSheetModel, products);
        // Success and failure are delivered to the two methods named by string, each receiving the
        // RequestData with the posted parameters.
        SharedMethod.makeCallToWebService(this, this, "onSaveMixSheetSuccess", "onSaveMixSheetFailure", params, RequestData.RequestType.REQUEST_TYPE_POST, RequestData.RequestSourceType.REQUEST_DATA_FROM_URL, "saveMixSheetData.php", true);
    }

    /**
     * Only the two listed units are URL-encoded before JSON serialization, for example "1,000 ft²"
     * becomes "1%2C000+ft%C2%B2". The passed model is changed in place; the products are encoded
     * in a copy, so the intent's products (saved locally later) keep their units.
     */
    private HashMap<String, Object> getRequestParameters(MixSheetModel mixSheetModel, ArrayList<ProductData> products) {
        Gson gson = new Gson();
        // The round trip through Gson JSON is how the product list is deep-copied.
        products = gson.fromJson(gson.toJson(products), new TypeToken<ArrayList<ProductData>>() {}.getType());

        String fieldSizeUnit = mixSheetModel.fieldSizeUnit;
        if(fieldSizeUnit != null && (fieldSizeUnit.equals("m\u00b2") || fieldSizeUnit.equals("1,000 ft\u00b2"))) {
            mixSheetModel.fieldSizeUnit = URLEncoder.encode(fieldSizeUnit);
        }

        int count = products.size();
        for(int i = 0 ; i < count; i++) {
            // Every product has rates here, because each row passed validation and
            // updateProductAtIndex set them.
            String areaVolume = products.get(i).rates.areaVolume;
            if(areaVolume != null && (areaVolume.equals("m\u00b2") || areaVolume.equals("1,000 ft\u00b2"))) {
                products.get(i).rates.areaVolume = URLEncoder.encode(areaVolume);
            }
        }

        // Serialized after encoding, so the posted JSON carries the encoded field size unit.
        String mixSheet = gson.toJson(mixSheetModel); //Json string
        String productsString = gson.toJson(products); //Json string

        HashMap<String, Object> params = new HashMap<>();

        params.put(MIX_SHEET_KEY, mixSheet);
        params.put(PRODUCTS_KEY, productsString);

        return params;
    }

    ///////////////////////////////////////
    //PROCESS RESPONSE FROM THE API

    public void onSaveMixSheetSuccess(RequestData requestData) {
        String response = requestData.responseData.toString();
        ApiSaveMixSheetResponseModel responseModel = SharedMethod.parseResponseData(response, ApiSaveMixSheetResponseModel.class);
        // The request's mix sheet is recovered from the posted data to get back its local
        // mixSheetID and mixingOrderID.
        String mixSheetJson = requestData.postData.get(MIX_SHEET_KEY).toString();
        MixSheetModel mixSheetRequestModel = SharedMethod.parseResponseData(mixSheetJson, MixSheetModel.class);
        onSaveMixSheetResponse(responseModel, mixSheetRequestModel);
    }

    public void onSaveMixSheetFailure(RequestData requestData) {
        Log.d("RESPONSE_FAIL", "EnterUseRates - onSaveMixSheetFailure: FAIL");

        String mixSheetJson = requestData.postData.get(MIX_SHEET_KEY).toString();
        MixSheetModel mixSheetRequestModel = SharedMethod.parseResponseData(mixSheetJson, MixSheetModel.class);
        // On failure the sheet is queued for a later sync, and the user still moves on to the mix
        // sheet screen.
        saveMixSheetScheduleTask(mixSheetRequestModel.mixSheetID, mixSheetRequestModel.sprayLogID);

        startMixSheetActivity();
    }

    private void onSaveMixSheetResponse(ApiSaveMixSheetResponseModel responseModel, MixSheetModel mixSheetRequestModel) {
        if(responseModel.success) {
            // Only the server's returned model is marked synced before it is stored.
            responseModel.mixSheetModel.isSync = 1;

            saveMixSheetResponseToDatabase(responseModel, mixSheetRequestModel);
        }
        else {
            Log.d("RESPONSE_FAIL", "EnterUseRates - onSaveMixSheetResponse: FAIL");
            AppUtility.showErrorToastAtBottom(EnterUseRates.this, responseModel.message);
            // A rejected save is handled like a failed request: the server message is shown, the
            // sheet is queued, and the screen moves on.
            saveMixSheetScheduleTask(mixSheetRequestModel.mixSheetID, mixSheetRequestModel.sprayLogID);
            startMixSheetActivity();
        }
    }

    private void saveMixSheetResponseToDatabase(ApiSaveMixSheetResponseModel data, MixSheetModel mixSheetRequestModel) {
        MixSheetModel mixSheet = data.mixSheetModel;
        // Copying the local id makes saveMixSheetDataInDatabase update the existing row instead of
        // inserting a second one.
        mixSheet.mixSheetID = mixSheetRequestModel.mixSheetID;
        mixSheet.mixingOrderID = mixSheetRequestModel.mixingOrderID;
        saveMixSheetToLocalDatabase(mixSheet);
        startMixSheetActivity();
    }

    private void saveMixSheetToLocalDatabase(MixSheetModel mixSheet) {
        //FETCH MIXING ORDER ON THE BASIS OF MIXING ORDER ID
        MixingOrderModel mixingOrderModel = SqliteDataManager.getSharedInstance(EnterUseRates.this).getMixingOrderByID(EnterUseRates.this, mixSheet.mixingOrderID);
        // The order's server id is copied onto the sheet when the order exists; otherwise the
        // sheet's own value is kept.
        if(mixingOrderModel != null) {
            mixSheet.mixingOrderServerID = mixingOrderModel.serverID;
        }
        // A new sheet gets the inserted row id, an existing one keeps its id, and an exception
        // yields 0.
        long rowID = saveMixSheetDataInDatabase(mixSheet);
        mixSheet.mixSheetID = (int)rowID;

        // The local spray log is linked only when the intent carries a positive local id.
        int sprayLogID = getIntent().getIntExtra("sprayLogID", 0);
        if(sprayLogID > 0) {
            SqliteDataManager.getSharedInstance(EnterUseRates.this).updateMixSheetIDInSprayLog(EnterUseRates.this, mixSheet, sprayLogID);
        }

        setMixSheetModelToIntent(mixSheet);

        // Saves the intent's products, whose units were not URL-encoded, under the sheet's local
        // id.
        saveMixSheetProductsInDatabase(mixSheet.mixingOrderID, mixSheet.mixSheetID);
    }

    private void saveMixSheetProductsInDatabase(int mixingOrderID, int mixSheetID) {
        ArrayList<ProductData> products = getAllProductsFromIntent();
        SqliteDataManager.getSharedInstance(EnterUseRates.this).saveMixSheetProducts(EnterUseRates.this, products, mixSheetID, mixingOrderID);
    }

    private long saveMixSheetDataInDatabase(MixSheetModel mixSheetModel) {
        try {
            // An id of zero or less means the sheet is not stored yet, so it is inserted and the
            // new row id returned.
            if (mixSheetModel.mixSheetID <= 0) {
                return SqliteDataManager.getSharedInstance(EnterUseRates.this).insertMixSheet(EnterUseRates.this, mixSheetModel, 0);
            } else {
                SqliteDataManager.getSharedInstance(EnterUseRates.this).updateMixSheetDataInDatabase(EnterUseRates.this, mixSheetModel, 0);
                return mixSheetModel.mixSheetID;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    private void setMixSheetModelToIntent(MixSheetModel data) {
        getIntent().putExtra(MixSheetModel.class.getSimpleName(), data);
    }

    private void startMixSheetActivity() {
        Intent intent = new Intent(EnterUseRates.this, MixSheetActivity.class);
        // Reads the sheet the local save stored in the intent, so both its local id and its server
        // id are passed on.
        intent.putExtra("mixSheetID", getMixSheetModelFromIntent().mixSheetID);
        intent.putExtra("mixSheetServerIdForIntent", getMixSheetModelFromIntent().serverID);
        startActivity(intent);
        // Finishing removes this screen, so Back from the mix sheet does not return to the entry
        // form.
        finish();
    }
}
