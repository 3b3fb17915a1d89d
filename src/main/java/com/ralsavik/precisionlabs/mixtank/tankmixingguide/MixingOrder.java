/*
 * Shows a saved tank-mix order (its name, its products in formulation order and a precautions
 * badge) and keeps it in step with SQLite and the web service. The working copy of the order lives
 * as a parcelable extra on the activity's own Intent, and nearly every method reads it back
 * through getMixingOrderDataFromIntent and writes changes back with setMixingOrderIntoIntent.
 * Creating or renaming an order saves it locally first, then posts it to saveMixingOrder.php when
 * online or schedules a GcmNetworkManager retry when not. Sharing reloads the order from SQLite,
 * fetches mixing precautions and builds an HTML message, and the bottom button asks whether to
 * open the calculator or go straight to creating a spray log.
 */
package com.ralsavik.precisionlabs.mixtank.tankmixingguide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.Task;
import com.google.gson.Gson;
import com.ralsavik.cmlibrary.RequestData;
import com.ralsavik.control.navbar.NavigationBarControl;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.database.SqliteDataManager;
import com.ralsavik.precisionlabs.mixtank.mixsheet.Calculator;
import com.ralsavik.precisionlabs.mixtank.model.ApiMixingPrecautionsModel;
import com.ralsavik.precisionlabs.mixtank.model.ApiSaveMixingOrderResponseModel;
import com.ralsavik.precisionlabs.mixtank.model.ApiSaveRecipeModel;
import com.ralsavik.precisionlabs.mixtank.newmodel.MixingOrderModel;
import com.ralsavik.precisionlabs.mixtank.newmodel.ProductData;
import com.ralsavik.precisionlabs.mixtank.services.GCMService;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.ApplicationConstants;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.precisionServiceResponse;
import com.ralsavik.precisionlabs.mixtank.spraylog.CreateSprayLog;
import com.ralsavik.precisionlabs.mixtank.utility.AppUtility;
import com.ralsavik.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.XMLReader;

public class MixingOrder extends Activity implements Html.TagHandler {
    /******************
     * API Request
     **********************/
    public static String MIXING_ORDER_KEY = "mixingOrder";
    public static String USER_ID_KEY = "userID";
    private ProgressDialog progressDialog;
    /**
     * Built once in onCreate after the products are sorted into formulation order, and sent as the
     * productId parameter of every precautions request.
     */
    private String commaSeperatedproductIDs;
    /**
     * True only when the order arrived with a name, so later renames also replace the navigation
     * bar title; a newly created order keeps the generic mixing order title.
     */
    private boolean isChangeNavigationBarText;
    /**
     * Debounce flag for the bottom button, cleared by a delayed Handler callback.
     */
    private boolean buttonPressed;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mixing_order);
        // This call may load the order from SQLite by the "mixingOrderID" extra and cache it on
        // the Intent, so it must come after setContentView because it can hide buttons in the
        // layout.
        MixingOrderModel mixingOrderData = getMixingOrderDataFromIntent();
        if (mixingOrderData == null) {
            return;
        }
        // A null name marks a brand-new order: it gets the current date and time as its name and
        // is saved, then the model is read again because saving stores a copy with the local
        // SQLite ID on the Intent.
        if (mixingOrderData.recipeName == null) {
            String recipeName = SharedMethod.getCurrentDateTime("MMM dd, yyyy - hh:mm a");
            saveRecipe(recipeName);
            mixingOrderData = getMixingOrderDataFromIntent();
            setNavigationBarText(getString(R.string.mixing_order_title));
        } else {
            isChangeNavigationBarText = true;
            setNavigationBarText(mixingOrderData.recipeName);
        }
        setEditTextTypeFace();
        setEditorActionListener();
        // Sorting happens before the ID list and the rows are built, so both the request parameter
        // and the 1-based row numbers follow formulation order.
        SharedMethod.arrangeProductsInFormulationOrder(mixingOrderData.selectedProductArray);
        commaSeperatedproductIDs = SharedMethod.getCommaSeperatedStringOfSelectedProductID(mixingOrderData.selectedProductArray);
        if (mixingOrderData.selectedProductArray != null) {
            setRecipeProductsOnView(mixingOrderData.selectedProductArray);
            setnumberOfProductsView(mixingOrderData.selectedProductArray.size());
            setTableViewChildBackground();
        }
        setColorByAppName();
        setRecipeToView(mixingOrderData.recipeName);
        setShareButtonStatus(mixingOrderData.recipeName);
        // When the caller passed isButtonVisible=false, the navigation bar's right button is
        // hidden for orders that already have a local ID.
        if (!isShareButtonVisible()) {
            setNavigationBarTextPosition();
        }
        // Fires the precautions request whose response fills the badge and stores the count in
        // SQLite.
        extractNumberOfPrecautions();

        Button button = (Button) findViewById(R.id.mixing_order_bottom_button);
        button.setTypeface(SharedMethod.getHelveticaLightTypeFace(this));
    }

    private boolean isShareButtonVisible() {
        return getIntent().getBooleanExtra("isButtonVisible", true);
    }

    private void setEditTextTypeFace() {
        EditText editText = (EditText) findViewById(R.id.mixing_order_recipe_name_editable);
        editText.setTypeface(SharedMethod.getHelveticaLightTypeFace(this));
    }

    //region Recipe Name Function
    private void setEditorActionListener() {
        EditText editText = (EditText) findViewById(R.id.mixing_order_recipe_name_editable);
        // On the keyboard's action key the trimmed text is saved, so a name of only spaces counts
        // as empty; returning false leaves the default editor action to run as well.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                updateRecipeName(v.getText().toString().trim());
                EditText editText = (EditText) findViewById(R.id.mixing_order_recipe_name_editable);
                editText.clearFocus();
                return false;
            }
        });
    }

    /**
     * An empty name is refused with an alert and the field reverts to the stored name. Otherwise
     * the order is marked unsynced (isSync = 0), written to SQLite, then either posted at once or
     * queued as a background task keyed by its local recipe ID.
     */
    private void updateRecipeName(String recipeName) {
        AppUtility.hideSoftKeyboard(this);
        EditText editText = (EditText) findViewById(R.id.mixing_order_recipe_name_editable);
        if (recipeName.equals("")) {
            SharedMethod.showAlert(this, getString(R.string.mixing_order_enter_recipe_name), getString(R.string.appName), R.drawable.popup_alert_icon);
            editText.setText(getMixingOrderDataFromIntent().recipeName);
        } else {
            MixingOrderModel mixingOrderData = getMixingOrderDataFromIntent();
            mixingOrderData.recipeName = recipeName;
            mixingOrderData.isSync = 0;
            saveMixOrderToDatabase(mixingOrderData);
            if (AppUtility.isInternetAvailable(this)) {
                callToSaveMixingOrderOnServer(mixingOrderData);
            } else {
                saveMixingOrderScheduleTask(getMixingOrderDataFromIntent().recipeID);
            }
        }
    }

    /**
     * Wraps the local model in a response wrapper so the same saveMixOrderToSQLite path handles
     * both local saves and server replies; here the wrapped model and the second argument are the
     * same object.
     */
    private void saveMixOrderToDatabase(MixingOrderModel mixingOrderData) {
        ApiSaveMixingOrderResponseModel apiSaveMixingOrderResponseModel = new ApiSaveMixingOrderResponseModel();
        apiSaveMixingOrderResponseModel.mixingOrderModel = mixingOrderData;
        saveMixOrderToSQLite(apiSaveMixingOrderResponseModel, mixingOrderData);
    }
    //endregion

    //region Precaution Functions
    private void extractNumberOfPrecautions() {
        HashMap<String, Object> requestData = new HashMap<>();
        requestData.put("productId", commaSeperatedproductIDs);
        // Asks the URL first and updates the cache, falling back to cached data if the request
        // fails. The handler names are passed as strings, so renaming onPrecautionSuccess or
        // onPrecautionFailure means changing these strings too.
        SharedMethod.makeCallToWebService(this, this, "onPrecautionSuccess",
                "onPrecautionFailure", requestData, RequestData.RequestType.REQUEST_TYPE_GET, RequestData.RequestSourceType.REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE_IF_FAIL_THEN_REQUEST_DATA_FROM_CACHE, "getMixingPrecautions.php", true);
    }

    public void onPrecautionSuccess(RequestData requestData) {
        String responseData = requestData.responseData.toString();
        ApiMixingPrecautionsModel responseObject = SharedMethod.parseResponseData(responseData, ApiMixingPrecautionsModel.class);
        onPrecautionResponse(responseObject);
    }

    public void onPrecautionFailure(RequestData requestData) {
    }

    /**
     * Shows the precaution count on the badge and writes the same count into the stored order.
     */
    public void onPrecautionResponse(ApiMixingPrecautionsModel apiMixingPrecautionsModel) {
        int precautionCount = SharedMethod.getNumberOfPrecautions(this, apiMixingPrecautionsModel);
        setNumberOfPrecautionsOnView(precautionCount);
        replaceMixingOrderPrecautionsInDatabase(precautionCount);
    }

    private void setMixingOrderIntoIntent(MixingOrderModel mixingOrder) {
        getIntent().putExtra(MixingOrderModel.class.getSimpleName(), mixingOrder);
    }

    /**
     * Sets the count on the order model from the Intent and updates that row in SQLite; the row is
     * found through the model, so a recipe ID must already be set.
     */
    private void replaceMixingOrderPrecautionsInDatabase(int precationCount) {
        MixingOrderModel mixingOrderModel = getMixingOrderDataFromIntent();
        mixingOrderModel.precautionCount = precationCount;
        SqliteDataManager.getSharedInstance(this).updateMixingOrder(this, mixingOrderModel);
    }

    private void setNumberOfPrecautionsOnView(int numberOfPrecautions) {
        // A count of zero or less leaves the badge view in its layout state.
        if (numberOfPrecautions <= 0) {
            return;
        }
        View view = findViewById(R.id.mixing_order_product_precaution);
        view.setVisibility(View.VISIBLE);
        TextView textView = (TextView) view.findViewById(R.id.precautions_badge);
        String numberOfPrecautionsString = numberOfPrecautions + "";
        textView.setText(numberOfPrecautionsString);
    }
    //endregion

    private void saveRecipe(String recipeName) {
        saveRecipeInDatabase(recipeName);
        setShareButtonStatus(recipeName);
        setRecipeToView(recipeName);
        //Flurry Events
        SharedMethod.logEventToFlurry(ApplicationConstants.MIXING_ORDER_CREATED_EVENT);
        logProductEventToFlurry(getMixingOrderDataFromIntent());
    }

    private void setColorByAppName() {
        // Only in the spray guide flavour: product labels turn white and the count background gets
        // alpha 51 of 255, about 20% opacity.
        if (ApplicationConstants.FLAVOUR_NAME.equals(ApplicationConstants.SPRAY_GUIDE_FLAVOUR_NAME)) {
            TextView textView = (TextView) findViewById(R.id.mixing_order_products_textview);
            textView.setTextColor(getResources().getColor(R.color.white));
            textView = (TextView) findViewById(R.id.mixing_order_product_count_textview);
            textView.setTextColor(getResources().getColor(R.color.white));
            View view = findViewById(R.id.mixing_order_product_count);
            view.getBackground().setAlpha(51);
        }
    }

    /**
     * Tapping the name row moves focus into the name field only while the order has no name yet.
     */
    public void onMixNameRowClick(View view) {
        MixingOrderModel mixingOrder = getMixingOrderDataFromIntent();
        if (mixingOrder.recipeName == null) {
            Utility.transferFocusToEditTextFromView(view, (EditText) findViewById(R.id.mixing_order_recipe_name_editable), this);
        }
    }

    private void setNavigationBarTextPosition() {
        // An ID of 0 means the order came in as a parcelable rather than by database ID, and the
        // button is left alone.
        int recipeID = getIntent().getIntExtra("mixingOrderID", 0);
        if (recipeID > 0) {
            NavigationBarControl navigationBarControl = ((NavigationBarControl) findViewById(R.id.mixing_order_navbar));
            navigationBarControl.isRightButtonHidden = true;
            navigationBarControl.reload();
        }
    }

    private void setNavigationBarText(String title) {
        NavigationBarControl navigationBarControl = ((NavigationBarControl) findViewById(R.id.mixing_order_navbar));
        navigationBarControl.setHeaderText(title);
    }

    /**
     * Prefers the parcelable on the Intent. If none is there, the order and its products are
     * loaded from SQLite by "mixingOrderID", cached on the Intent so later calls skip the
     * database, and the share and spray log buttons are hidden unless "navigation_key" is true.
     */
    private MixingOrderModel getMixingOrderDataFromIntent() {
        MixingOrderModel mixingOrder = getIntent().getParcelableExtra(MixingOrderModel.class.getSimpleName());
        if (mixingOrder == null) {
            int recipeID = getIntent().getIntExtra("mixingOrderID", 0);
            mixingOrder = SqliteDataManager.getSharedInstance(this).getMixingOrderByID(this, recipeID);
            mixingOrder.selectedProductArray = SqliteDataManager.getSharedInstance(this).getAllProductByMixingOrderID(this, recipeID);
            setMixingOrderIntoIntent(mixingOrder);
            if (!getIntent().getBooleanExtra("navigation_key", false)) {
                hideShareButton();
                hideSprayLogButton();
            }
        }
        return mixingOrder;
    }

    protected void onResume() {
        super.onResume();
    }

    private void hideSprayLogButton() {
        ((Button) findViewById(R.id.mixing_order_bottom_button)).setVisibility(View.GONE);
    }

    private void hideShareButton() {
        ((Button) findViewById(R.id.rightButton)).setVisibility(View.GONE);
    }

    /**
     * The share button is enabled only once the order has a name.
     */
    private void setShareButtonStatus(String recipeName) {
        Button button = (Button) findViewById(R.id.rightButton);
        if (recipeName == null) {
            button.setEnabled(false);
        } else {
            button.setEnabled(true);
        }
    }

    /**
     * Inflates one row per product, numbered from 1; a product's sub-category name is shown when
     * it has one, otherwise its category name.
     */
    private void setRecipeProductsOnView(ArrayList<ProductData> products) {
        if (products != null) {
            for (int index = 0; index < products.size(); index++) {
                View view = View.inflate(this, R.layout.mixing_order_row, null);
                ProductData product = products.get(index);
                if (product.subCategory != null) {
                    setProductDataToView(index + 1, product.productName, product.subCategory.subCategoryName, view);
                } else {
                    setProductDataToView(index + 1, product.productName, products.get(index).categoryName, view);
                }

                setTextWidth(view);
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.mixing_order_product_formulation);
                linearLayout.addView(view);
            }
        }
    }

    private void setRecipeToView(String recipeName) {
        EditText editText = (EditText) findViewById(R.id.mixing_order_recipe_name_editable);
        editText.setText(recipeName);
    }

    private void setnumberOfProductsView(int size) {
        TextView textView = (TextView) findViewById(R.id.mixing_order_product_count_textview);
        textView.setText(size + "");
    }

    /**
     * Hides the bottom divider of the last row, which is the only row when there is one; with no
     * rows getChildAt returns null and nothing changes.
     */
    private void setTableViewChildBackground() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.mixing_order_product_formulation);
        View view;
        if (linearLayout.getChildCount() == 1) {
            view = linearLayout.getChildAt(0);
        } else {
            view = linearLayout.getChildAt(0);
            view = linearLayout.getChildAt((linearLayout.getChildCount() - 1));
        }
        if (view == null) {
            return;
        }
        view.findViewById(R.id.mixing_order_horizontal_divider).setVisibility(View.GONE);
    }

    /**
     * Splits the screen width less 70dp between the product name (70%) and the category (30%). For
     * a 360dp screen: 360 - 70 = 290dp, so the name gets 203dp and the category 87dp, each
     * converted back to pixels.
     */
    private void setTextWidth(View view) {
        int screenWidthInPixel = getWindowManager().getDefaultDisplay().getWidth();
        float screenWidthIndp = Utility.getDpFromPixel(this, screenWidthInPixel) - 70;
        TextView textView = (TextView) view.findViewById(R.id.mixing_order_product_name);
        textView.setWidth((int) Utility.getPixelFromDp(this, (float) (screenWidthIndp * 0.7)));
        textView = (TextView) view.findViewById(R.id.mixing_order_product_category);
        textView.setWidth((int) Utility.getPixelFromDp(this, (float) (screenWidthIndp * 0.3)));
    }

    private void setProductDataToView(int productNumber, String productName, String categoryName, View view) {
        TextView textView = (TextView) view.findViewById(R.id.mixing_order_product_number);
        textView.setText(productNumber + "");
        textView = (TextView) view.findViewById(R.id.mixing_order_product_name);
        textView.setText(productName);
        textView = (TextView) view.findViewById(R.id.mixing_order_product_category);
        textView.setText(categoryName);
    }

    public void onMixingPrecautionsClick(View view) {
        // The precautions screen gets the same formulation-ordered comma-separated product IDs
        // used for the badge request.
        Intent intent = new Intent(this, MixingPrecaution.class);
        intent.putExtra("selectedProductIDs", commaSeperatedproductIDs);
        startActivity(intent);
    }

    //region Share Button
    public void onShareButtonClick(View view) {
        // Sharing needs a network connection and a server ID. The order is reread from SQLite
        // because a server reply may have stored a serverID there since the Intent copy was made;
        // a serverID of 0 means the order has not been saved on the server yet.
        if (!SharedMethod.isNetworkAvailable(this)) {
            Utility.showAlert(this, getString(R.string.alert_text), getString(R.string.no_internet_connection), getString(R.string.ok_alert_text), 0);
            return;
        }
        MixingOrderModel mixingOrderData = getMixingOrderDataFromIntent();
        mixingOrderData = SqliteDataManager.getSharedInstance(this).getMixingOrderByID(this, mixingOrderData.recipeID);
        if (mixingOrderData.serverID == 0) {
            Utility.showAlert(this, getString(R.string.alert_text), getString(R.string.data_syncing_in_process), getString(R.string.ok_alert_text), 0);
            return;
        }
        setMixingOrderDataToIntent(mixingOrderData);
        getMixingPrecautions(commaSeperatedproductIDs);
    }

    /**
     * Puts back both the parcelable and the "mixingOrderID" extra, so a later database fallback in
     * getMixingOrderDataFromIntent would load the same order; a null model is ignored.
     */
    private void setMixingOrderDataToIntent(MixingOrderModel mixingOrderData) {
        if (mixingOrderData == null) {
            return;
        }
        getIntent().putExtra(MixingOrderModel.class.getSimpleName(), mixingOrderData);
        getIntent().putExtra("mixingOrderID", mixingOrderData.recipeID);
    }

    /**
     * GET request to saveRecipe.php with the device ID, the product ID list and the name, served
     * from cache first and then refreshed from the URL.
     */
    private void sendRecipeToServer(String recipeName) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put(precisionServiceResponse.GET_RECIPE.deviecid.getTag(), SharedMethod.getDeviceID(this));
        parameters.put(precisionServiceResponse.GET_RECIPE.products.getTag(), commaSeperatedproductIDs);
        parameters.put(precisionServiceResponse.GET_RECIPE.recipeName.getTag(), recipeName);
        SharedMethod.makeCallToWebService(this, this, "onSaveRecipeSuccess", "onSaveRecipeFailure", parameters, RequestData.RequestType.REQUEST_TYPE_GET, RequestData.RequestSourceType.REQUEST_DATA_FROM_CACHE_THEN_REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE, "saveRecipe.php", true);
    }

    public void onSaveRecipeSuccess(RequestData requestData) {
        String responseData = requestData.responseData.toString();
        ApiSaveRecipeModel responseObject = SharedMethod.parseResponseData(responseData, ApiSaveRecipeModel.class);
        onSaveRecipeResponse(responseObject);
    }

    public void onSaveRecipeFailure(RequestData requestData) {
    }

    /**
     * Starts the precautions fetch that leads to the share menu, then stores the first returned
     * recipe ID as the order's serverID on the Intent and in SQLite; an empty or null response
     * list leaves the order unchanged.
     */
    public void onSaveRecipeResponse(ApiSaveRecipeModel apiSaveRecipeModel) {
        getMixingPrecautions(commaSeperatedproductIDs);
        if (apiSaveRecipeModel.response != null && apiSaveRecipeModel.response.size() > 0) {
            ApiSaveRecipeModel.Response response = apiSaveRecipeModel.response.get(0);
            MixingOrderModel mixingOrderData = getMixingOrderDataFromIntent();
            mixingOrderData.serverID = response.recipeID;
            setMixingOrderIntoIntent(mixingOrderData);
            SqliteDataManager.getSharedInstance(this).updateMixingOrder(this, mixingOrderData);
        }
    }

    private void getMixingPrecautions(String productIds) {
        HashMap<String, Object> requestData = new HashMap<>();
        requestData.put("productId", productIds);
        SharedMethod.makeCallToWebService(this, this, "onMixingPrecautionSuccess",
                "onMixingPrecautionFailure", requestData, RequestData.RequestType.REQUEST_TYPE_GET, RequestData.RequestSourceType.REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE_IF_FAIL_THEN_REQUEST_DATA_FROM_CACHE, "getMixingPrecautions.php", true);
    }

    public void onMixingPrecautionSuccess(RequestData requestData) {
        String responseData = requestData.responseData.toString();
        ApiMixingPrecautionsModel responseObject = SharedMethod.parseResponseData(responseData, ApiMixingPrecautionsModel.class);
        onMixingPrecautionResponse(responseObject);
    }

    public void onMixingPrecautionFailure(RequestData requestData) {
    }

    /**
     * Builds the share body: the email intro, the bold recipe name and a line-break string
     * together form a format string, which String.format fills with the formatted precautions and
     * the footer before the share menu opens with the order's serverID.
     */
    public void onMixingPrecautionResponse(ApiMixingPrecautionsModel apiMixingPrecautionsModel) {
        String formattedMixingPrecautions = SharedMethod.getFormattedMixingPrecautions(this, apiMixingPrecautionsModel, true);
        replaceMixingOrderPrecautionsInDatabase(SharedMethod.getNumberOfPrecautions(this, apiMixingPrecautionsModel));
        MixingOrderModel mixingOrderData = getMixingOrderDataFromIntent();
        String mixOrderFormattedName = getMixOrderFormattedName(mixingOrderData);
        mixOrderFormattedName = getString(R.string.mixing_order_email_content) + mixOrderFormattedName + getString(R.string.mixing_order_with_br);
        String messageFormat = String.format(mixOrderFormattedName, formattedMixingPrecautions, getString(R.string.mixing_order_email_footer));
        SharedMethod.openShareMenuForSaveTankMix(messageFormat, this, mixingOrderData.serverID);
    }

    private String getMixOrderFormattedName(MixingOrderModel mixingOrderData) {
        String mixOrderString = "<br><br><font face=\"Arial, Helvetica, sans-serif\" color=\"#000000\" size=\"14\" style=\"color: #000000; font-family: Arial, Helvetica, sans-serif; font-weight:bold; font-size: 14px;\"><b>";
        // The name becomes part of a format string, so each percent sign is doubled: "50% Mix"
        // becomes "50%% Mix", which String.format prints back as "50% Mix".
        return mixOrderString + mixingOrderData.recipeName.replace("%", "%%") + "</b></font> ";
    }
    //endregion

    public void onBottomButtonClick(View view) {
        // Taps arriving before the delayed reset runs (SharedMethod.DOUBLE_TAPPING_DURATION ms)
        // are ignored, so only one dialog opens; the Handler is created on the main thread, so the
        // reset also runs there.
        if (buttonPressed)
            return;
        buttonPressed = true;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                buttonPressed = false;
            }
        }, SharedMethod.DOUBLE_TAPPING_DURATION);
        createSprayLogClicked();
    }

    private void createSprayLogClicked() {
        showEnterUseRatesAlert();
    }

    /**
     * The spray log screen gets both the local recipe ID and the server ID of the order.
     */
    private void startCreateSprayLogActivity() {
        MixingOrderModel mixingOrderData = getMixingOrderDataFromIntent();
        Intent intent = new Intent(this, CreateSprayLog.class);
        intent.putExtra("mixingOrderID", mixingOrderData.recipeID);
        intent.putExtra("mixingOrderServerIdForIntent", mixingOrderData.serverID);
        startActivity(intent);
    }

    /**
     * The dialog cannot be cancelled, so one of its two buttons must be chosen: "yes" opens the
     * calculator and keeps this screen, while "no" opens the spray log and finishes this activity.
     */
    private void showEnterUseRatesAlert() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(R.string.enter_use_rates_alert_title));
        alertDialog.setMessage(getString(R.string.enter_use_rates_alert_text));
        alertDialog.setCancelable(false);
        alertDialog.setButton2(getString(R.string.yes_alert_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startCalculatorActivity();
            }
        });
        alertDialog.setButton(getString(R.string.no_alert_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startCreateSprayLogActivity();
                finish();
            }
        });
        alertDialog.show();
    }

    private void startCalculatorActivity() {
        MixingOrderModel mixingOrderData = getMixingOrderDataFromIntent();
        Intent intent = new Intent(this, Calculator.class);
        intent.putExtra("mixingOrderID", mixingOrderData.recipeID);
        intent.putExtra("mixingOrderServerIdForIntent", mixingOrderData.serverID);
        startActivity(intent);
    }

    /**
     * Logs one product usage event per selected product, each with a single entry mapping the
     * category name to the product name.
     */
    private void logProductEventToFlurry(MixingOrderModel mixingOrderModel) {
        if (mixingOrderModel.selectedProductArray != null) {
            for (int jIndex = 0; jIndex < mixingOrderModel.selectedProductArray.size(); jIndex++) {
                ProductData productData = mixingOrderModel.selectedProductArray.get(jIndex);
                Map<String, String> productNameWithCategory = new HashMap<String, String>();
                productNameWithCategory.put(productData.categoryName, productData.productName);
                SharedMethod.logEventToFlurry(ApplicationConstants.PRODUCT_USAGE_EVENT, productNameWithCategory);
            }
        }
    }

    /**
     * Stamps the name and a creation time in the same "MMM dd, yyyy - hh:mm a" format, marks the
     * order unsynced, saves it locally, then posts it or queues a retry. The retry reads the ID
     * from the Intent because saveMixOrderToSQLite stores the inserted row's ID there.
     */
    private void saveRecipeInDatabase(String recipeName) {
        MixingOrderModel mixingOrderModel = getMixingOrderDataFromIntent();
        mixingOrderModel.recipeName = recipeName;
        mixingOrderModel.mixCreatedDate = SharedMethod.getCurrentDateTime("MMM dd, yyyy - hh:mm a");
        mixingOrderModel.isSync = 0;
        saveMixOrderToDatabase(mixingOrderModel);
        if (AppUtility.isInternetAvailable(this)) {
            callToSaveMixingOrderOnServer(mixingOrderModel);
        } else {
            saveMixingOrderScheduleTask(getMixingOrderDataFromIntent().recipeID);
        }
    }

    //region Background Task
    private void saveMixingOrderScheduleTask(int mixOrderID) {
        // Orders without a local ID (0 or less) are not queued.
        if (mixOrderID <= 0)
            return;
        Bundle bundle = new Bundle();
        bundle.putInt("mixOrderId", mixOrderID);
        bundle.putString("requestUrl", "http://service.example/webservices/saveMixingOrder.php");
        // A one-off task for GCMService, run within 0 to 5 seconds once a network is connected and
        // kept across reboots. The tag includes the order ID, and with setUpdateCurrent(false) a
        // pending task with the same tag is kept rather than replaced, so repeated saves of one
        // order queue it once.
        Task task = new OneoffTask.Builder().setService(GCMService.class)
                .setExecutionWindow(0, 5)
                .setTag("taskMixingOrderAdd" + mixOrderID)
                .setUpdateCurrent(false)
                .setExtras(bundle)
                .setRequiredNetwork(Task.NETWORK_STATE_CONNECTED)
                .setRequiresCharging(false)
                .setPersisted(true)
                .build();
        GcmNetworkManager.getInstance(this).schedule(task);
    }
    //endregion

    private void toggleLoader(boolean show) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(R.string.saving_data_message));
                progressDialog.setCancelable(false);
                progressDialog.show();
            } else if (!progressDialog.isShowing())
                progressDialog.show();
        } else {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    //region Network call
    private void callToSaveMixingOrderOnServer(MixingOrderModel mixingOrderModel) {
        // POSTs the order as JSON with the user ID, straight from the URL with no cache; the same
        // parameter map comes back as requestData.postData in both handlers.
        HashMap<String, Object> parameters = getRequestParameters(mixingOrderModel);
        SharedMethod.makeCallToWebService(this, this, "onSaveMixingOrderSuccess", "onSaveMixingOrderFailure",
                parameters, RequestData.RequestType.REQUEST_TYPE_POST, RequestData.RequestSourceType.REQUEST_DATA_FROM_URL, "saveMixingOrder.php", true);
    }

    private HashMap<String, Object> getRequestParameters(MixingOrderModel mixingOrderModel) {
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put(USER_ID_KEY, SharedMethod.getUserID(this));
        requestMap.put(MIXING_ORDER_KEY, new Gson().toJson(mixingOrderModel));
        return requestMap;
    }

    public void onSaveMixingOrderSuccess(RequestData requestData) {
        String responseData = requestData.responseData.toString();
        ApiSaveMixingOrderResponseModel responseObject = SharedMethod.parseResponseData(responseData, ApiSaveMixingOrderResponseModel.class);
        HashMap<String, Object> requestParams = requestData.postData;
        // The reply may not carry the local recipe ID, so the posted JSON is parsed back into a
        // model to find which local row to update.
        MixingOrderModel mixingOrderModel = SharedMethod.parseResponseData((String) requestParams.get(MIXING_ORDER_KEY), MixingOrderModel.class);
        onSaveMixingOrderResponse(responseObject, mixingOrderModel);
    }

    /**
     * Logs the failure, recovers the local order ID from the posted JSON and queues the background
     * retry.
     */
    public void onSaveMixingOrderFailure(RequestData requestData) {
        int responseCode = requestData.responseCode;
        String error = requestData.error;
        Log.d("RESPONSE_FAIL", "MixingOrder - onSaveMixingOrderFailure: " + error + " Code: " + responseCode);
        HashMap<String, Object> postData = requestData.postData;
        String mixingOrderJsonString = (String) postData.get(MIXING_ORDER_KEY);
        MixingOrderModel mixingOrderModel = SharedMethod.parseResponseData(mixingOrderJsonString, MixingOrderModel.class);
        saveMixingOrderScheduleTask(mixingOrderModel.recipeID);
    }

    private void onSaveMixingOrderResponse(ApiSaveMixingOrderResponseModel responseModel, MixingOrderModel mixingOrderModel) {
        // On success the server's copy is marked synced (isSync = 1) and saved over the local row;
        // on a reported failure the server message is shown, a retry is queued and the screen
        // closes.
        if (responseModel.success) {
            responseModel.mixingOrderModel.isSync = 1;
            saveMixOrderToSQLite(responseModel, mixingOrderModel);
        } else {
            Log.d("RESPONSE_FAIL", "MixingOrder - onSaveMixingOrderResponse: FAIL");
            AppUtility.showErrorToastAtBottom(this, responseModel.message);
            saveMixingOrderScheduleTask(mixingOrderModel.recipeID);
            onBackPressed();
        }
    }
    //endregion

    private void saveMixOrderToSQLite(ApiSaveMixingOrderResponseModel responseModel, MixingOrderModel mixingOrderModel) {
        // A recipe ID of 0 or less means a new order: the insert's returned row ID becomes its
        // recipe ID. Otherwise the local ID is copied onto the model being saved so the update
        // hits the existing row. Either way that model becomes the Intent copy.
        if (mixingOrderModel.recipeID <= 0) {
            responseModel.mixingOrderModel.recipeID = SqliteDataManager.getSharedInstance(this).insertMixingOrder(this, responseModel.mixingOrderModel);
        } else {
            responseModel.mixingOrderModel.recipeID = mixingOrderModel.recipeID;
            SqliteDataManager.getSharedInstance(this).updateMixingOrder(this, responseModel.mixingOrderModel);
            if (isChangeNavigationBarText)
                setNavigationBarText(responseModel.mixingOrderModel.recipeName);
        }
        setMixingOrderIntoIntent(responseModel.mixingOrderModel);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 5 from a returned activity shows the twitter post message.
        if (resultCode == 5) {
            SharedMethod.showAlert(this, getString(R.string.twitter_post_message), null, 0);
        }
    }

    //region Utilities

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Lets Html.fromHtml calls that use this activity as the tag handler pass tags that Html
        // does not handle to SharedMethod.
        SharedMethod.handleTag(this, opening, tag, output);
    }

    protected void onStart() {
        super.onStart();
        // Each Flurry session opened here is closed in onStop, so analytics events are logged only
        // while the screen is visible.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_analytics_application_key));
    }

    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Finishes the activity directly, and onSaveMixingOrderResponse calls it to close the screen
     * when the server reports a failed save.
     */
    public void onBackPressed() {
        finish();
    }
    //endregion
}
