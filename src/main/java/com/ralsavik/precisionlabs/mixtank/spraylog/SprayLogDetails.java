/*
 * Shows one recorded spray log as a stack of mostly read-only sections, lets the user edit its
 * stop time and notes, and saves, shares or prints it. The working SprayLogModel is kept in the
 * launching Intent as a Parcelable extra. getSprayLogDataModelObjectFromIntent loads it from the
 * database by "sprayLogID" when it is missing, and each edit is written back with
 * setSprayLogDataModelOjectInIntent, so later reads see it. setUpSprayLogDetailsView builds the
 * sections and records the first stop time and notes as a baseline; on back, that baseline is
 * compared with the model to decide whether to offer a save. A save writes to SQLite first, then
 * either posts the log as JSON or schedules a one-off GcmNetworkManager task carrying its local
 * ID. Sharing by email first fetches mixing precautions from a web service and composes the HTML
 * mail in the success callback.
 */
package com.ralsavik.precisionlabs.mixtank.spraylog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.Task;
import com.google.gson.Gson;
import com.ralsavik.cmlibrary.RequestData;
import com.ralsavik.control.navbar.NavigationBarControl;
import com.ralsavik.listviewinpopup.LHTListViewInPopup;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.database.SqliteDataManager;
import com.ralsavik.precisionlabs.mixtank.mixsheet.Calculator;
import com.ralsavik.precisionlabs.mixtank.mixsheet.MixSheetActivity;
import com.ralsavik.precisionlabs.mixtank.mixsheet.MixSheetCalculationManager;
import com.ralsavik.precisionlabs.mixtank.model.ApiMixingPrecautionsModel;
import com.ralsavik.precisionlabs.mixtank.model.ApiSaveSprayLogRequestModel;
import com.ralsavik.precisionlabs.mixtank.model.ApiSaveSprayLogResponseModel;
import com.ralsavik.precisionlabs.mixtank.newmodel.MixSheetModel;
import com.ralsavik.precisionlabs.mixtank.newmodel.MixingOrderModel;
import com.ralsavik.precisionlabs.mixtank.newmodel.ProductData;
import com.ralsavik.precisionlabs.mixtank.newmodel.SprayLogModel;
import com.ralsavik.precisionlabs.mixtank.services.GCMService;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.ApplicationConstants;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedView;
import com.ralsavik.precisionlabs.mixtank.slidebar.SlideMenuActivity;
import com.ralsavik.precisionlabs.mixtank.tankmixingguide.MixingOrder;
import com.ralsavik.precisionlabs.mixtank.utility.AppUtility;
import com.ralsavik.precisionlabs.mixtank.utility.GenerateBitmapFromView;
import com.ralsavik.textview.LHTTextView;
import com.ralsavik.utility.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.xml.sax.XMLReader;

/**
 * Activity for one spray log. It is also the TagHandler for the share email's HTML and the dismiss
 * listener of the stop-time picker, so closing the picker hides the keyboard.
 */
public class SprayLogDetails extends Activity implements DialogInterface.OnDismissListener, Html.TagHandler {
    /**
     * Dialog ID given to showDialog; onCreateDialog builds the time picker for it and
     * onPrepareDialog refreshes it before each showing.
     */
    private final int TIME_DIALOG_ID = 0;
    /**
     * Seconds in 24 hours. In updateStopTimeOnView, a stop time this far or further past the last
     * start is moved back onto the start's date.
     */
    private final long secondInADay = 86400;
    /**
     * Key of the JSON spray log in the POST parameters. onSaveSprayLogFailure reads the same key
     * back from postData, so both uses must agree.
     */
    private String SPRAY_LOG = "sprayLog";
    /**
     * True when the last start and the stop fall on the same day of month. It decides whether a
     * picked stop time keeps the stop's date or is placed on the day after the start.
     */
    private boolean isCurrentDateModification;
    /**
     * Stop time and notes as first shown. isUserHasChangeAnyDetailsOnPage compares the model with
     * these to decide whether back asks to save.
     */
    private Date initialStopTime;
    private String initialNotes;

    /**
     * Seconds sprayed before the last start, that is, total duration minus the last interval. A
     * new stop time yields partialDuration plus the new last interval.
     */
    private long partialDuration;

    /**
     * Set while a picked time is applied and cleared 10 ms later, so a second onTimeSet arriving
     * in that window is ignored.
     */
    private boolean isUpdateInProgress;
    /**
     * Debounce flag for the share button, cleared after SharedMethod.DOUBLE_TAPPING_DURATION.
     */
    private boolean buttonPressed;
    private ProgressDialog progressDialog;
    /**
     * Share popup, kept as a field so its item listener can dismiss it after handling a choice.
     */
    private LHTListViewInPopup builder;
    private NavigationBarControl rootView;
    /**
     * Mix sheet products filled by createProductRowView; printing shows the product header only
     * when this list is non-empty.
     */
    private ArrayList<ProductData> productsData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spray_log_base);

        // With saved state, onRestoreInstanceState rebuilds the sections instead, so building here
        // only on a fresh start keeps them from being added twice.
        if(savedInstanceState == null) {
            SprayLogModel sprayLog = getSprayLogDataModelObjectFromIntent();
            if (sprayLog != null) {
                // Coordinates are rounded to six decimals before display; onRestoreInstanceState
                // repeats the same rounding.
                sprayLog.latitude = AppUtility.roundDecimals(sprayLog.latitude, "#.######");
                sprayLog.longitude = AppUtility.roundDecimals(sprayLog.longitude, "#.######");
                setUpSprayLogDetailsView(sprayLog);
            }
        }
    }

    /**
     * Returns the mix sheet from the Intent, or loads it by the "mixSheetID" int extra (0 when
     * absent) and caches it in the Intent so later calls skip the database.
     */
    private MixSheetModel getMixSheetDataFromIntent() {
        MixSheetModel mixSheetModel = getIntent().getParcelableExtra(MixSheetModel.class.getSimpleName());
        if(mixSheetModel == null) {
            int mixSheetId = getIntent().getIntExtra("mixSheetID", 0);
            mixSheetModel = SqliteDataManager.getSharedInstance(this).getMixSheetDataByID(this, mixSheetId);
            setMixSheetDataIntoIntent(mixSheetModel);
        }
        return mixSheetModel;
    }

    private void setMixSheetDataIntoIntent(MixSheetModel mixSheetModel) {
        getIntent().putExtra(MixSheetModel.class.getSimpleName(), mixSheetModel);
    }

    /**
     * Set up the view with data of spray log
     *
     * @param sprayLog model object with data
     */
    private void setUpSprayLogDetailsView(SprayLogModel sprayLog) {
        // Sections go into the container in a fixed order: mix sheet, create-mix-sheet, date and
        // time, location, weather, notes, then product lists. Later code looks views up by ID
        // inside this container, so it depends on these rows being present.
        if (sprayLog == null)
            return;
        /** Make a copy of editable field data so as to compare while setting up the data
         * & if values are changed, do add those changes into the database
         * Editable fields are These should be notes, stopTime */
        keepEditableDataForTrackingChanges();
        setDataOnHeaderView(sprayLog.locationName);
        // Duration is held in seconds and formatted by Utility for the date and time section.
        String sprayDurationInFormat = getSprayDurationInTimeFormat(sprayLog.duration);
        LinearLayout sectionContainer = (LinearLayout)findViewById(R.id.spray_log_sections_conatiner);

        // MixSheet
        View view = SharedView.getMixSheetSection(this);
        sectionContainer.addView(view);
        // CreateMixSheetSection
        view = SharedView.getCreateMixSheetSection(this);
        sectionContainer.addView(view);
        // Date section
        if (sprayLog.dateObject != null && sprayLog.startTimeObject != null && sprayLog.stopTimeObject != null) {
            // The date and time section is added only when the date, start and stop are all set.
            sectionContainer.addView(SharedView.getDateAndTimeSection(this,sprayLog.dateObject, sprayLog.startTimeObject,
                    sprayLog.stopTimeObject, sprayLog.sprayInterval, sprayDurationInFormat));
        }
        // A latitude or longitude of exactly 0 is shown as N/A.
        sectionContainer.addView(SharedView.getLocationRow(this, sprayLog.locationName, getLatOrLongInString(sprayLog.latitude), getLatOrLongInString(sprayLog.longitude)));
        // Weather section
        if(SharedMethod.isUserPurchasedWeatherFeature(this)) {
            // The weather row is added only for users who bought the feature. It is made
            // display-only: the sync row is invisible, the checkbox and hover view are gone, and
            // the pin and label are shown.
            sectionContainer.addView(SharedView.getWeatherInfoRow(this, sprayLog.windSpeed, sprayLog.windDirection, sprayLog.temperature, sprayLog.condition));
            LinearLayout syncWeather = (LinearLayout) sectionContainer.findViewById(R.id.syncWeather);
            CheckBox weatherCheckBox = (CheckBox) sectionContainer.findViewById(R.id.enable_disable_checkbox);
            LHTTextView weatherLabel = (LHTTextView) sectionContainer.findViewById(R.id.weather_label);
            ImageView weatherPinView = (ImageView) sectionContainer.findViewById(R.id.weather_pin_view);
            View hoverView = sectionContainer.findViewById(R.id.hover_view);
            syncWeather.setVisibility(View.INVISIBLE);
            weatherCheckBox.setVisibility(View.GONE);
            weatherPinView.setVisibility(View.VISIBLE);
            weatherLabel.setVisibility(View.VISIBLE);
            hoverView.setVisibility(View.GONE);
        }
        sectionContainer.addView(SharedView.getNotesRow(this, sprayLog.notes));

        // Nozzle row
        LHTTextView textView = (LHTTextView) sectionContainer.findViewById(R.id.spray_text_nozzle_data);
        MixSheetModel mixSheetModel = getMixSheetDataFromIntent();
        View productView = createProductRowView(mixSheetModel);
        if(productView != null) {
            sectionContainer.addView(productView);
            // The nozzle text is the mix sheet's nozzle, or N/A when there is no mix sheet or no
            // nozzle value.
            String nozzleText = mixSheetModel != null && mixSheetModel.nozzle != null ? mixSheetModel.nozzle : getString(R.string.na);
            if(textView != null) {
                textView.setText(nozzleText);
            }
            // createProductRowView tags its view true when there is no mix sheet or the sheet has
            // no products. Only then is the mixing order's own product list added in its place.
            boolean isProductNotExist = (boolean) productView.getTag();
            if (isProductNotExist) {
                View sprayProductList = createSprayProductRowView(mixSheetModel);
                sectionContainer.addView(sprayProductList);
            }
        }
        // Example: duration 3600 s, last start 10:00:00 and stop 10:20:00 give a last interval of
        // 1200 s, so partialDuration is 2400 s.
        if (sprayLog.stopTimeObject != null && sprayLog.lastStartTimeObject != null) {
            long lastIntervalDuration = (sprayLog.stopTimeObject.getTime() - sprayLog.lastStartTimeObject.getTime()) / 1000;
            partialDuration = sprayLog.duration - lastIntervalDuration;
        }
        /**
         * if startTime.getdate() and stopTime.getdate() are equal,
         * we will allow user to change stopTime of recorded spray log only on the same date
         */
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        // One Calendar is reused. If the last start is null it still holds the current time, and
        // if the stop is null it keeps the last start's time. Only the day-of-month field is
        // compared: a start on the 5th at 23:00 and a stop on the 6th at 01:00 give false.
        if (sprayLog.lastStartTimeObject != null)
            calendar.setTime(sprayLog.lastStartTimeObject);
        int lastStartDate = calendar.get(Calendar.DATE);
        if (sprayLog.stopTimeObject != null)
            calendar.setTime(sprayLog.stopTimeObject);
        int stopDate = calendar.get(Calendar.DATE);
        if (lastStartDate == stopDate)
            isCurrentDateModification = true;
        else
            isCurrentDateModification = false;

        // Scrolls back to the top in a posted runnable, which runs after the sections added above.
        final ScrollView scrollView = (ScrollView) findViewById(R.id.spray_log_scroll_view);
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        }, 10);

        // When the Intent has the boolean extra "sprayLog" set to true, the mix sheet row loses
        // its arrow and cannot be clicked.
        if(!isMixSheetRowClickable()) {
            hideMixSheetRowArrow();
            disableMixSheetRow();
        }
    }

    /**
     * Builds the list of the mixing order's products, used when the mix sheet has none. The count
     * badge is hidden when there is nothing to count, and a filled list is returned with
     * visibility GONE.
     */
    private View createSprayProductRowView(MixSheetModel mixSheetModel) {
        View view = LayoutInflater.from(this).inflate(R.layout.product_spray_log_list, null);
        if (mixSheetModel == null) {
            view.findViewById(R.id.mixing_order_product_count).setVisibility(View.GONE);
            return view;
        }

        MixingOrderModel orderModel = getMixingOrderDataFromDatabase(mixSheetModel.mixingOrderID);

        if (orderModel != null && orderModel.selectedProductArray != null && orderModel.selectedProductArray.size() > 0) {
            setRecipeProductsOnView(view, orderModel.selectedProductArray);
            setnumberOfProductsView(view, orderModel.selectedProductArray.size());
            view.setVisibility(View.GONE);
            return view;
        }
        view.findViewById(R.id.mixing_order_product_count).setVisibility(View.GONE);
        return view;
    }

    /**
     * Loads the mixing order and its products by local ID and caches the result in the Intent
     * under MixingOrderModel's simple name.
     */
    private MixingOrderModel getMixingOrderDataFromDatabase(int recipeID) {
        MixingOrderModel mixingOrder = SqliteDataManager.getSharedInstance(this).getMixingOrderByID(this, recipeID);

        mixingOrder.selectedProductArray = SqliteDataManager.getSharedInstance(this).getAllProductByMixingOrderID(this, recipeID);
        setMixingOrderIntoIntent(mixingOrder);
        return mixingOrder;
    }

    private void setnumberOfProductsView(View view, int size) {
        TextView textView = (TextView) view.findViewById(R.id.mixing_order_product_count_textview);
        textView.setText("" + size);
    }

    /**
     * Adds one mixing_order_row per product. The category column shows the subcategory name when
     * one is set, otherwise the category name.
     */
    private void setRecipeProductsOnView(View parent, ArrayList<ProductData> products) {
        if (products != null) {
            for (int index = 0; index < products.size(); index++) {
                View view = View.inflate(this, R.layout.mixing_order_row, null);
                ProductData product = products.get(index);
                if (product.subCategory != null) {
                    setProductDataToView(index, product.productName, product.subCategory.subCategoryName, view);
                } else {
                    setProductDataToView(index, product.productName, products.get(index).categoryName, view);
                }
                setTextWidth(view);
                LinearLayout linearLayout = (LinearLayout) parent.findViewById(R.id.mixing_order_product_formulation);
                linearLayout.addView(view);
            }
        }
    }

    /**
     * Rows are numbered from 1, so index 0 shows "1".
     */
    private void setProductDataToView(int productNumber, String productName, String categoryName, View view) {
        TextView textView = (TextView) view.findViewById(R.id.mixing_order_product_number);
        productNumber += 1;
        textView.setText("" + productNumber);

        TextView nameTextView = (TextView) view.findViewById(R.id.mixing_order_product_name);
        nameTextView.setText(productName);

        textView = (TextView) view.findViewById(R.id.mixing_order_product_category);
        textView.setText(categoryName);
    }

    /**
     * Splits the width left after 70 dp between the name (70%) and the category (30%). Example: a
     * 360 dp screen leaves 290 dp, giving 203 dp and 87 dp, which are converted back to pixels.
     */
    private void setTextWidth(View view) {
        int screenWidthInPixel = getWindowManager().getDefaultDisplay().getWidth();
        float screenWidthIndp = Utility.getDpFromPixel(this, screenWidthInPixel);

        screenWidthIndp = screenWidthIndp - 70;

        TextView textView = (TextView) view.findViewById(R.id.mixing_order_product_name);
        textView.setWidth((int) Utility.getPixelFromDp(this, (float) (screenWidthIndp * 0.7)));

        textView = (TextView) view.findViewById(R.id.mixing_order_product_category);
        textView.setWidth((int) Utility.getPixelFromDp(this, (float) (screenWidthIndp * 0.3)));
    }

    private void setMixingOrderIntoIntent(MixingOrderModel mixingOrder) {
        getIntent().putExtra(MixingOrderModel.class.getSimpleName(), mixingOrder);
    }

    /**
     * Builds the mix sheet product table and tags the view with a Boolean that
     * setUpSprayLogDetailsView casts to boolean. The tag is false when rows were added, and true
     * with the header row hidden when there is no mix sheet or no products.
     */
    private View createProductRowView(MixSheetModel mixSheetModel) {
        View view = LayoutInflater.from(this).inflate(R.layout.product_list_layout, null);
        if(mixSheetModel == null) {
            view.findViewById(R.id.product_specification_top_row_layout).setVisibility(View.GONE);
            view.setTag(true);
            return view;
        }
        // Stored in the field so printDocument can tell whether any products exist.
        productsData = getProductsForMixSheet(mixSheetModel.mixSheetID);
        if (productsData != null && productsData.size() > 0){
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.product_view_section_container);
            for (int index = 0; index < productsData.size(); index++) {
                ProductData productDataObj = productsData.get(index);

                LinearLayout rowLayout = (LinearLayout) View.inflate(this, R.layout.product_specification_layout_mix_sheet_screen, null);
                setTextInTextView((TextView) rowLayout.findViewById(R.id.product_name_textview), productDataObj.productName);
                setTextInTextView((TextView) rowLayout.findViewById(R.id.textview_rate), MixSheetCalculationManager.getFormattedRateForProduct(this, productDataObj));

                // This call fills in the per-field and per-tank amounts on the product, so those
                // values must be read after it.
                MixSheetCalculationManager.setValuesInPerLoadAndPerFieldsOfProduct(this, productDataObj, mixSheetModel);
                setTextInTextView((TextView) rowLayout.findViewById(R.id.textview_perfield), productDataObj.perField);
                setTextInTextView((TextView) rowLayout.findViewById(R.id.textview_pertank), productDataObj.perTank);
                // The EPA registration falls back to epa_reg when epaReg is null. Null or empty
                // text then shows N/A through setTextInTextView.
                setTextInTextView((TextView) rowLayout.findViewById(R.id.textview_epa_reg), productDataObj.epaReg != null ? productDataObj.epaReg : productDataObj.epa_reg);
                setTextInTextView((TextView) rowLayout.findViewById(R.id.textview_rei), productDataObj.rei);

                linearLayout.addView(rowLayout);
                productsData.set(index, productDataObj);

            }
            // A filled table is also returned with visibility GONE.
            view.setVisibility(View.GONE);
            view.setTag(false);
            return view;
        }
        view.findViewById(R.id.product_specification_top_row_layout).setVisibility(View.GONE);
        view.setTag(true);
        return view;
    }

    /**
     * Null views are skipped.
     */
    private void setTextInTextView(TextView textView, String text) {
        if(textView == null)
            return;
        Log.d("TEXT_VIEW_ID", "setTextInTextView: " + textView.getId());
        Log.d("TEXT_VIEW_ID", "R.id.nozzle_unit: 2131296702");
        // For the nozzle field the font shrinks with text length: more than 12 characters gives
        // size 12, 7 to 12 characters gives 16, and shorter text keeps the layout's size.
        if(textView.getId() == R.id.nozzle_used_upper) {
            if(text.length() > 12) {
                textView.setTextSize(12);
            } else if(text.length() > 6) {
                textView.setTextSize(16);
            }
        } else if(textView.getId() == R.id.textview_epa_reg || textView.getId() == R.id.textview_rei) {
            // The EPA and REI fields show N/A in place of null or empty text.
            if(text == null || text.isEmpty()) {
                text = getString(R.string.na);
            }
        }
        textView.setText(text);
    }

    private void hideMixSheetRowArrow() {
        ImageView arrow = (ImageView) findViewById(R.id.spray_log_mix_sheet_row_arrow);
        arrow.setVisibility(View.GONE);
    }

    /**
     * Makes the row unclickable and disables the name field, so it cannot be focused or edited.
     */
    private void disableMixSheetRow() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.spray_log_base_mix_sheet);
        layout.setClickable(false);
        EditText editText = (EditText) findViewById(R.id.spray_log_mix_sheet_name_row);
        editText.setEnabled(false);
        editText.setClickable(false);
    }

    /**
     * False only when the launching Intent has the boolean extra "sprayLog" set to true.
     */
    private boolean isMixSheetRowClickable() {
        return !getIntent().getBooleanExtra("sprayLog", false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the current Intent model, which carries any stop time picked so far.
        outState.putParcelable(SprayLogModel.class.getSimpleName(), getSprayLogDataModelObjectFromIntent());
        // The baseline of change tracking, so the rebuilt screen still sees those edits as changes.
        outState.putSerializable("initialStopTime", initialStopTime);
        outState.putString("initialNotes", initialNotes);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState == null)
            return;
        SprayLogModel sprayLog = savedInstanceState.getParcelable(SprayLogModel.class.getSimpleName());
        if (sprayLog != null) {
            sprayLog.latitude = AppUtility.roundDecimals(sprayLog.latitude, "#.######");
            sprayLog.longitude = AppUtility.roundDecimals(sprayLog.longitude, "#.######");
            // Stored back in the Intent so every later getSprayLogDataModelObjectFromIntent call
            // sees the restored model.
            setSprayLogDataModelOjectInIntent(sprayLog);
            setUpSprayLogDetailsView(sprayLog);
            // The baseline is restored only after setUpSprayLogDetailsView, because that call
            // overwrites it from the current model. Restoring it earlier would make edits made
            // before rotation look unchanged.
            initialStopTime = (Date) savedInstanceState.getSerializable("initialStopTime");
            initialNotes = savedInstanceState.getString("initialNotes");
        }
    }

    private String getLatOrLongInString(double latOrLong) {
        // Exactly 0 is treated as no coordinate.
        if (latOrLong == 0)
            return "N/A";
        else
            return latOrLong + "";
    }

    /**
     * Mix recipe name by local mixing order ID; onResume passes 0 when there is no spray log.
     */
    private String getRecipeName(int mixingOrderId) {
        return SqliteDataManager.getSharedInstance(this).getMixRecipeNameWithId(this, mixingOrderId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utility.hideSoftKeyboard(this);
        // fetch the updated sprayLog object from database
        SprayLogModel sprayLog = getSprayLogDataModelObjectFromIntent();
        // The Intent must carry "activityName", because equals is called on its value here, in
        // updateStopTimeOnView and in the back handler.
        boolean isCallingFromSprayTimer = false;
        // Both rows are looked up before the branch. When the screen is opened from SprayTimer and
        // the log has no mix sheet, neither row's visibility is changed.
        View mixSheetBase = findViewById(R.id.spray_log_base_mix_sheet);
        View createMixSheet = findViewById(R.id.create_mix_sheet_view);
        // From SprayTimer the intent model is kept as is, because its edits are not yet in the
        // database. From anywhere else it is reloaded by ID so changes made on other screens show
        // up; the stop time edited here (and the duration it gives) is not saved yet, so it stays.
        if (getIntent().getStringExtra("activityName").equals(SprayTimer.class.getSimpleName())) {
            isCallingFromSprayTimer = true;
            hideMixSheetRowArrow();
            disableMixSheetRow();
        } else {
            SprayLogModel editedSprayLog = sprayLog;
            // If the row no longer exists, the null result is stored in the Intent and the mix
            // name falls back to ID 0.
            sprayLog = SqliteDataManager.getSharedInstance(this).getSprayLogByID(this, sprayLog.sprayLogID);
            if (sprayLog != null) {
                sprayLog.stopTimeObject = editedSprayLog.stopTimeObject;
                sprayLog.duration = editedSprayLog.duration;
            }
        }

        setSprayLogDataModelOjectInIntent(sprayLog);
        // A positive mixSheetID shows the mix sheet row with its name. Otherwise the
        // create-mix-sheet row is shown, except when opened from SprayTimer.
        if (sprayLog != null && sprayLog.mixSheetID > 0) {
            mixSheetBase.setVisibility(View.VISIBLE);
            createMixSheet.setVisibility(View.GONE);
            TextView textView = (TextView) findViewById(R.id.spray_log_mix_sheet_name_row);
            textView.setTypeface(SharedMethod.getHelveticaLightTypeFace(this));
            textView.setText(SqliteDataManager.getSharedInstance(this).getMixSheetNameByID(this, sprayLog.mixSheetID));
        } else if (!isCallingFromSprayTimer) {
            mixSheetBase.setVisibility(View.GONE);
            createMixSheet.setVisibility(View.VISIBLE);
        }
        // get mix name from database
        showMixNameOnRow(getRecipeName(sprayLog != null ? sprayLog.mixingOrderID : 0));
    }

    /**
     * On click of location name row
     */
    public void onLocationNameRowClick(View view) {

    }

    /**
     * Reads the Intent model rather than the setup argument, so the baseline is whatever the
     * Intent holds at that moment.
     */
    private void keepEditableDataForTrackingChanges() {
        SprayLogModel sprayLogData = getSprayLogDataModelObjectFromIntent();
        initialNotes = sprayLogData.notes;
        initialStopTime = sprayLogData.stopTimeObject;
    }

    /**
     * Whole seconds from start to stop; each time is truncated from milliseconds first, so
     * 10:00:00.900 to 10:00:01.100 gives 1. The result is negative when stop is earlier.
     */
    private long getDateDiff(Date startDate, Date stopDate) {
        long startTimeSec = startDate.getTime() / 1000;
        long stopTimeSec = stopDate.getTime() / 1000;
        return stopTimeSec - startTimeSec;
    }

    private String getSprayDurationInTimeFormat(long duration) {
        return Utility.convertSecondsIntoHH_MM_SS(duration);
    }

    /**
     * Set the location name on the header view
     *
     * @param locationName location name
     */
    private void setDataOnHeaderView(String locationName) {
        NavigationBarControl navigationBarControl = (NavigationBarControl) findViewById(R.id.spray_log_navbar);
        TextView headerText = (TextView) navigationBarControl.findViewById(R.id.headerText);
        headerText.setText(locationName);
    }

    /**
     * Show the mix name for the row with current mix id
     */
    private void showMixNameOnRow(String recipeName) {
        TextView mixNameTextView = (TextView) findViewById(R.id.spray_log_mix_name_row_mix_name);
        mixNameTextView.setTypeface(SharedMethod.getHelveticaLightTypeFace(this));
        mixNameTextView.setText(recipeName);
    }

    /**
     * Takes focus off the notes field before another screen opens.
     */
    private void clearFocus() {
        EditText editText = (EditText) findViewById(R.id.spray_log_notes);
        editText.clearFocus();
    }

    /**
     * Opens the mixing order with isButtonVisible false, passing both the local and the server
     * mixing order IDs from the model.
     */
    public void onMixNameRowClicked(View view) {
        clearFocus();
        Intent intent = new Intent(this, MixingOrder.class);
        intent.putExtra("isButtonVisible", false);
        intent.putExtra("mixingOrderID", getSprayLogDataModelObjectFromIntent().mixingOrderID);
        intent.putExtra("mixingOrderServerIdForIntent", getSprayLogDataModelObjectFromIntent().mixingOrderServerID);
        startActivity(intent);
    }

    /**
     * Starts the calculator to create a mix sheet for this log, passing the local and server IDs
     * of the log and of its mixing order.
     */
    public void onCreateMixSheetClicked(View view) {
        clearFocus();
        Intent intent = new Intent(this, Calculator.class);
        SprayLogModel sprayLog = getSprayLogDataModelObjectFromIntent();
        intent.putExtra("sprayLogID", sprayLog.sprayLogID);
        intent.putExtra("sprayLogServerIdForIntent", sprayLog.serverID);
        intent.putExtra("mixingOrderID", sprayLog.mixingOrderID);
        intent.putExtra("mixingOrderServerIdForIntent", sprayLog.mixingOrderServerID);
        startActivity(intent);
    }

    /**
     * Opens the linked mix sheet in MixSheetActivity with the mixSheet flag set and the log's
     * mixSheetID.
     */
    public void onMixNameSheetRowClicked(View view) {
        Intent intent = new Intent(this, MixSheetActivity.class);
        intent.putExtra("mixSheet", true);
        intent.putExtra("mixSheetID", getSprayLogDataModelObjectFromIntent().mixSheetID);
        intent.putExtra("mixSheetServerIdForIntent", getSprayLogDataModelObjectFromIntent().serverID);
        startActivity(intent);
    }

    /**
     * The Intent-held model is the single working copy. When it is absent, it is loaded by the
     * "sprayLogID" int extra (0 when absent) and cached; a null database result is returned as
     * null.
     */
    private SprayLogModel getSprayLogDataModelObjectFromIntent() {
        SprayLogModel modelOject = getIntent().getParcelableExtra(SprayLogModel.class.getSimpleName());
        if(modelOject == null) {
            int sprayLogID = getIntent().getIntExtra("sprayLogID", 0);
            modelOject = SqliteDataManager.getSharedInstance(this).getSprayLogByID(this, sprayLogID);
            setSprayLogDataModelOjectInIntent(modelOject);
        }
        return modelOject;
    }

    public void onWeatherUpgradeRowClicked(View view) {
    }

    /**
     * On click of stop time change this attribute
     * Show the timer picker dialog for the stop time
     */
    public void onStopTimeRowClicked(View view) {
        // Managed dialog: onCreateDialog builds the picker once, and onPrepareDialog resets it to
        // the current stop time before each showing.
        showDialog(TIME_DIALOG_ID);
    }

    /**
     * Applies a picked hour and minute to the stop time; seconds and milliseconds stay from the
     * previous stop time. Nothing changes when the last start is null.
     */
    private void updateStopTimeOnView(int hourOfDay, int minute) {
        SprayLogModel sprayLog = getSprayLogDataModelObjectFromIntent();

        Calendar newStopTimeCalendarObj = Calendar.getInstance(Locale.ENGLISH);
        if (sprayLog.stopTimeObject != null)
            newStopTimeCalendarObj.setTime(sprayLog.stopTimeObject);

        if(sprayLog.lastStartTimeObject == null)
            return;
        /**
         * if isCurrentDateModification == false, move the stop date to the day after the start date
         */
        if(!isCurrentDateModification) {
            // Places the stop on the day after the last start; a start on the 5th at 23:00 gives
            // the 6th before hour and minute are set.
            Calendar startTimeCalenderObj = Calendar.getInstance(Locale.ENGLISH);
            startTimeCalenderObj.setTime(sprayLog.lastStartTimeObject);
            newStopTimeCalendarObj.set(startTimeCalenderObj.get(Calendar.YEAR), startTimeCalenderObj.get(Calendar.MONTH), startTimeCalenderObj.get(Calendar.DATE));
            newStopTimeCalendarObj.add(Calendar.DATE, 1);
        }
        newStopTimeCalendarObj.set(Calendar.HOUR_OF_DAY, hourOfDay);
        newStopTimeCalendarObj.set(Calendar.MINUTE, minute);

        // A same-day stop must not be earlier than the last start, and when opened from SprayTimer
        // it must not be in the future. Either alert returns without changing the model.
        if(isCurrentDateModification) {
            if (!isStopTimeGreaterThanStartTime(sprayLog.lastStartTimeObject, newStopTimeCalendarObj.getTime())) {
                showInvalidTimeAlert(getString(R.string.spray_log_time_error_alert_content));
                return;
            }
            if (getIntent().getStringExtra("activityName").equals(SprayTimer.class.getSimpleName()) && isStopTimeGreaterThanCurrentTime(newStopTimeCalendarObj)) {
                showInvalidTimeAlert(getString(R.string.spray_log_time_error_alert_content1));
                return;
            }
        } else {
            // if stopTime.getDate() becomes (startTime.getTime() + 24hr),
            // we will treat this case as if stopTime.getDate() == startTime.getDate()
            long duration = getDateDiff(sprayLog.lastStartTimeObject, newStopTimeCalendarObj.getTime());
            Calendar startTimeCalenderObj = Calendar.getInstance(Locale.ENGLISH);
            startTimeCalenderObj.setTime(sprayLog.lastStartTimeObject);

            // Example with a start on the 5th at 23:00: picking 00:30 gives the 6th at 00:30, 1.5
            // hours later, so it stays. Picking 23:30 gives 24.5 hours, so it moves back to the
            // 5th at 23:30, and later picks are treated as same-day.
            if (duration >= secondInADay) {
                newStopTimeCalendarObj.set(startTimeCalenderObj.get(Calendar.YEAR), startTimeCalenderObj.get(Calendar.MONTH), startTimeCalenderObj.get(Calendar.DATE));
                isCurrentDateModification = true;
            } else {
                // Same date as set above, set again explicitly; Calendar rolls a DATE of
                // last-day-plus-one over into the next month.
                newStopTimeCalendarObj.set(startTimeCalenderObj.get(Calendar.YEAR), startTimeCalenderObj.get(Calendar.MONTH), startTimeCalenderObj.get(Calendar.DATE) + 1);
            }
        }
        // Total duration is the earlier intervals plus the new last one; partialDuration 2400 and
        // a last interval of 1800 s give 4200 s.
        long duration = getDateDiff(sprayLog.lastStartTimeObject, newStopTimeCalendarObj.getTime());
        sprayLog.duration = partialDuration + duration;
        sprayLog.stopTimeObject = newStopTimeCalendarObj.getTime();
        // Written back to the Intent so the back handler, onResume and onSaveInstanceState see the
        // new stop time and duration.
        setSprayLogDataModelOjectInIntent(sprayLog);

        if (sprayLog.stopTimeObject != null) {
            TextView stopTimeTextView = (TextView) findViewById(R.id.spray_log_date_and_time_stop_time);
            // Shown in 12-hour form with seconds and AM/PM.
            stopTimeTextView.setText(Utility.convertDateObjectInFormat(sprayLog.stopTimeObject, "hh:mm:ss a"));
        }
        TextView sprayDuratinText = (TextView) findViewById(R.id.spray_log_date_and_time_spray_duration);
        sprayDuratinText.setText(getSprayDurationInTimeFormat(sprayLog.duration));
    }

    /**
     * True only when the stop time is strictly after the current time.
     */
    private boolean isStopTimeGreaterThanCurrentTime(Calendar stopTimeCalendarObj) {
        Calendar CurrentTimeCalendarObj = Calendar.getInstance(Locale.ENGLISH);
        if(stopTimeCalendarObj.after(CurrentTimeCalendarObj))
            return true;
        return false;
    }

    /**
     * Show appropriate alert for invalid time input
     *
     * @param content Alert content
     */
    private void showInvalidTimeAlert(String content) {
        // Show Alert dialog to enter a valid time i.e. time > startTime
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(R.string.spray_log_time_error_alert_title));
        alertDialog.setMessage(content);
        alertDialog.setIcon(R.drawable.popup_alert_icon);
        alertDialog.setCancelable(false);
        alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Return true if "stopTime >= startTime"
     * otherwise return false
     *
     * @param lastStartTime startTime of the spray log instance
     * @param stopTime      stopTime of the spray log instance
     * @return  true if "stopTime >= startTime"
     **/
    private boolean isStopTimeGreaterThanStartTime(Date lastStartTime, Date stopTime) {
        // Equal times count as valid, so a zero-length last interval is accepted.
        return lastStartTime.compareTo(stopTime) <= 0;
    }

    private void setSprayLogDataModelOjectInIntent(SprayLogModel sprayLogData) {
        getIntent().putExtra(SprayLogModel.class.getSimpleName(), sprayLogData);
    }

    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Only the first call in each 10 ms window updates the stop time; the flag is cleared
            // by a runnable posted on the picker view.
            if (!isUpdateInProgress) {
                isUpdateInProgress = true;
                updateStopTimeOnView(hourOfDay, minute);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isUpdateInProgress = false;
                    }
                }, 10);
            }
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case TIME_DIALOG_ID:
                // The 0:00 start value is replaced in onPrepareDialog; false selects the 12-hour
                // picker.
                return new TimePickerDialog(this, mTimeSetListener, 0, 0, false);
        }
        return null;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        if (dialog instanceof TimePickerDialog) {
            // Needs a non-null stop time; the picker opens at its hour and minute.
            Date stopTime = getSprayLogDataModelObjectFromIntent().stopTimeObject;
            ((TimePickerDialog) dialog).updateTime(stopTime.getHours(), stopTime.getMinutes());
            // when the dialog is dismissed
            dialog.setOnDismissListener(this);
        }
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Hides the keyboard after the time picker closes.
        Utility.hideSoftKeyboard(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press is handled, and the notes are copied into the
        // model before any branch.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            String callingActivity = getIntent().getStringExtra("activityName");
            addNotesToSprayLogDataObject();
            // From SprayTimer nothing is saved here: result code 2 returns the Intent, holding the
            // edited model, to the caller.
            if (callingActivity.equals(SprayTimer.class.getSimpleName())) {
                setResult(2, getIntent());
                finish();
            } else if (isUserHasChangeAnyDetailsOnPage())
                showAlert();
            else
                finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Changed when the stop time is null or differs from the baseline (Date.equals compares
     * milliseconds), or when the notes differ, with null on both sides counting as equal. Blank
     * notes were turned into null, so clearing notes counts only when the baseline had notes.
     */
    private boolean isUserHasChangeAnyDetailsOnPage() {
        SprayLogModel sprayLogData = getSprayLogDataModelObjectFromIntent();
        if ((sprayLogData.stopTimeObject == null || !sprayLogData.stopTimeObject.equals(initialStopTime))) {
            return true;
        } else if (sprayLogData.notes != null) {
            if (sprayLogData.notes.equals(initialNotes)) {
                return false;
            } else {
                return true;
            }
        } else if (initialNotes != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks whether to save. OK stores the log locally with isSync 0, then uploads it or schedules
     * a background upload; Cancel drops the edits and finishes.
     */
    private void showAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getSprayLogDataModelObjectFromIntent().locationName);
        builder.setMessage(R.string.spray_log_time_save_changes_alert);
        builder.setIcon(R.drawable.popup_alert_icon);
        builder.setCancelable(false);

        builder.setPositiveButton(getString(R.string.ok_alert_text),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        addNotesToSprayLogDataObject();
                        SprayLogModel sprayLogFromIntent = getSprayLogDataModelObjectFromIntent();
                        ApiSaveSprayLogRequestModel apiSaveSprayLogRequestModel = AppUtility.createApiSprayLogModel(sprayLogFromIntent);
                        apiSaveSprayLogRequestModel.sprayLogID = sprayLogFromIntent.sprayLogID;
                        ApiSaveSprayLogResponseModel apiSaveSprayLogResponseModel = new ApiSaveSprayLogResponseModel();
                        apiSaveSprayLogResponseModel.sprayLogModel = apiSaveSprayLogRequestModel;
                        apiSaveSprayLogResponseModel.sprayLogModel.isSync = 0;
                        // Passing null keeps the ID from the request model. An ID of 0 or less
                        // inserts and returns the new row ID; otherwise the row is updated and -2
                        // is returned, so the existing ID is kept.
                        int rowID = saveSprayLogToDatabase(apiSaveSprayLogResponseModel, null);
                        if (rowID != -2) {
                            apiSaveSprayLogRequestModel.sprayLogID = rowID;
                        }
                        // if server mixingOrder id or mixSheet id not present then only schedule sprayLog
                        if (AppUtility.isInternetAvailable(SprayLogDetails.this) && (sprayLogFromIntent.mixingOrderServerID != 0 && (sprayLogFromIntent.mixSheetID == 0 || sprayLogFromIntent.mixSheetServerID != 0))) {
                            // On this path the screen is finished from onSaveSprayLogResponse or
                            // onSaveSprayLogFailure, not here.
                            callToSaveSprayLogData(apiSaveSprayLogRequestModel);
                        } else {
                            scheduleSprayLogTask(apiSaveSprayLogRequestModel.sprayLogID);
                        }
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel_alert_text),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Leaves without writing anything, dropping the picked stop time and
                        // notes.
                        finish();
                    }
                });
        builder.show();
    }

    /**
     * Schedules the upload, then closes the screen.
     */
    private void scheduleSprayLogTask(int sprayLogID) {
        Bundle bundle = new Bundle();
        setSprayLogSaveSchedule(bundle, sprayLogID);
        finish();
    }

    /**
     * Converts the API model back to a SprayLogModel and takes mixingOrderID and mixSheetID from
     * the Intent model. When a request model is given, its sprayLogID replaces the parsed one.
     */
    private int saveSprayLogToDatabase(ApiSaveSprayLogResponseModel responseModel, ApiSaveSprayLogRequestModel apiSaveSprayLogRequestModel) {
        SprayLogModel sprayLogModel = AppUtility.getParsedSprayLogModel(responseModel.sprayLogModel);
        // adding data to sync locally
        SprayLogModel sprayLogFromIntent = getSprayLogDataModelObjectFromIntent();
        sprayLogModel.mixingOrderID = sprayLogFromIntent.mixingOrderID;
        sprayLogModel.mixSheetID = sprayLogFromIntent.mixSheetID;
        sprayLogModel.isSync = responseModel.sprayLogModel.isSync;
        if (apiSaveSprayLogRequestModel != null) {
            sprayLogModel.sprayLogID = apiSaveSprayLogRequestModel.sprayLogID;
        }
        return saveSprayLogToLocalDatabase(sprayLogModel);
    }

    /**
     * Returns the inserted row ID for a new log (ID 0 or less), or -2 after updating an existing
     * one.
     */
    private int saveSprayLogToLocalDatabase(SprayLogModel sprayLogModel) {

        if (sprayLogModel.sprayLogID <= 0) {
            return SqliteDataManager.getSharedInstance(this).insertSprayLog(this, sprayLogModel);
        } else {
            SqliteDataManager.getSharedInstance(this).updateSprayLog(this, sprayLogModel);
            return -2;
        }
    }

    /**
     * Notes are trimmed, and blank text is stored as null so it compares equal to a missing
     * baseline.
     */
    private void addNotesToSprayLogDataObject() {
        SprayLogModel sprayLog = getSprayLogDataModelObjectFromIntent();

        EditText editText = (EditText) findViewById(R.id.spray_log_notes);
        String notes = editText.getText().toString().trim();
        if (notes.equals("")) {
            sprayLog.notes = null;
        } else {
            sprayLog.notes = notes;
        }
        setSprayLogDataModelOjectInIntent(sprayLog);
    }

    public void onShareSprayLogButtonClicked(View view) {
        // Ignores taps until DOUBLE_TAPPING_DURATION has passed since the last accepted one.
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
        openShareMenu();
    }

    private void shareSprayLogViaEmail() {
        addNotesToSprayLogDataObject();
        SprayLogModel sprayLog = getSprayLogDataModelObjectFromIntent();
        shareSprayLog(sprayLog);
    }

    /**
     * Item positions follow the arrays: 0 is email and 1 is print.
     */
    private void openShareMenu() {
        SharedMethod.logSharingIntoFlurry(ApplicationConstants.SHARE_TYPE, ApplicationConstants.SPRAY_LOG);
        builder = new LHTListViewInPopup(this);
        builder.setTitle(R.string.share_title);
        builder.setIcon(R.drawable.popup_title_icon);
        int[] icons = {R.drawable.email_icon, R.drawable.print_icon};
        String texts[] = {getString(R.string.share_email), getString(R.string.print)};
        builder.setCustomItems(this, icons, texts, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        shareSprayLogViaEmail();
                        break;
                    case 1:
                        printDocument();
                        break;
                }
                builder.dismiss();
            }
        });

        builder.show();
    }

    @SuppressLint("InflateParams")
    public void printDocument() {
        // A separate copy of the layout is inflated into rootView with its drawing cache on;
        // onPostExecute switches that cache off again.
        rootView = (NavigationBarControl) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.spray_log_base, null);
        rootView.setDrawingCacheEnabled(true);
        new AsyncTask<Void, Bitmap, Bitmap>() {
            ProgressDialog progress;

            // Shows the nozzle row and product containers before the capture so the printed bitmap
            // includes them. The product header is shown only when the mix sheet has products.
            protected void onPreExecute() {
                progress = new ProgressDialog(SprayLogDetails.this);
                progress.setMessage("Printing... ");
                progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progress.setIndeterminate(true);
                progress.show();
                View mainContainer = findViewById(R.id.spray_log_sections_conatiner);
                mainContainer.findViewById(R.id.spray_log_nozzle_row).setVisibility(View.VISIBLE);
                mainContainer.findViewById(R.id.product_list_layout_container).setVisibility(View.VISIBLE);
                View productSprayContainer = mainContainer.findViewById(R.id.product_spray_container);
                if (productSprayContainer != null) {
                    productSprayContainer.setVisibility(View.VISIBLE);
                }

                if (productsData != null && productsData.size() > 0) {
                    mainContainer.findViewById(R.id.productTextView).setVisibility(View.VISIBLE);
                } else {
                    mainContainer.findViewById(R.id.productTextView).setVisibility(View.GONE);
                }
            }

            @Override
            protected Bitmap doInBackground(Void... params) {
                // The background step only waits 50 ms and returns no bitmap; onPostExecute builds
                // the bitmap on the UI thread.
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap mixSheetBitmap) {
                super.onPostExecute(mixSheetBitmap);
                // After the capture and the print call, the same views are hidden again; this list
                // must match the one in onPreExecute.
                progress.dismiss();
                // The views are captured here, on the UI thread that lays them out.
                mixSheetBitmap = GenerateBitmapFromView.getBitmapFromView(findViewById(R.id.spray_log_sections_conatiner));
                GenerateBitmapFromView.doPhotoPrint(mixSheetBitmap, "Printing SprayLog", SprayLogDetails.this);
                rootView.setDrawingCacheEnabled(false);
                View mainContainer = findViewById(R.id.spray_log_sections_conatiner);
                mainContainer.findViewById(R.id.spray_log_nozzle_row).setVisibility(View.GONE);
                mainContainer.findViewById(R.id.product_list_layout_container).setVisibility(View.GONE);
                mainContainer.findViewById(R.id.productTextView).setVisibility(View.GONE);
                View productSprayContainer = mainContainer.findViewById(R.id.product_spray_container);
                if (productSprayContainer != null) {
                    productSprayContainer.setVisibility(View.GONE);
                }
            }

            public ArrayList<Bitmap> splitBitmap(Bitmap picture) {
                ArrayList<Bitmap> bitmaps = new ArrayList<>();
                Bitmap bMapScaled = Bitmap.createScaledBitmap(picture, 1230, picture.getHeight(), true);
                int divide = (int) Math.ceil(picture.getHeight() / 1920.0);
                for (int i = 0; i < divide; i++) {
                    Bitmap bitmap = Bitmap.createBitmap(bMapScaled, 0, i * 1920, 1230, picture.getHeight() - (i * 1920));
                    bitmaps.add(bitmap);
                }
                return bitmaps;
            }
        }.execute();
    }

    /**
     * The email is built asynchronously. This only requests mixing precautions for the products of
     * the log's mixing order, and onMixingPrecautionSuccess composes and sends the mail.
     */
    protected void shareSprayLog(SprayLogModel sprayLog) {
        SharedMethod.logSharingIntoFlurry(ApplicationConstants.SHARE_TYPE, ApplicationConstants.SPRAY_LOG);
        getMixingPrecautions(SharedMethod.getCommaSeperatedProductIDs(SqliteDataManager.getSharedInstance(this).getAllProductByMixingOrderID(this, sprayLog.mixingOrderID)));
    }

    /**
     * Get mixing precautions for the sprayLog's mixing order
     *
     * @param productIds comma separated product IDs
     */
    private void getMixingPrecautions(String productIds) {
        // The callbacks are passed as method-name strings, so onMixingPrecautionSuccess and
        // onMixingPrecautionFailure must stay public and keep these names.
        HashMap<String, Object> requestData = new HashMap<>();
        requestData.put("productId", productIds);
        SharedMethod.makeCallToWebService(this, this, "onMixingPrecautionSuccess", "onMixingPrecautionFailure", requestData, RequestData.RequestType.REQUEST_TYPE_GET, RequestData.RequestSourceType.REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE_IF_FAIL_THEN_REQUEST_DATA_FROM_CACHE, "getMixingPrecautions.php", true);
    }

    /**
     * Success callback for the mixing precaution API
     *
     * @param request Request data object of the request
     */
    public void onMixingPrecautionSuccess(RequestData request) {
        String responseData = request.responseData.toString();
        ApiMixingPrecautionsModel responseObject = SharedMethod.parseResponseData(responseData, ApiMixingPrecautionsModel.class);
        onMixingPrecautionResponse(responseObject);
    }

    /**
     * Fail callback for the mixing precaution API
     */
    public void onMixingPrecautionFailure(RequestData request) {
    }

    /**
     * Also stores the number of precautions on the mixing order in the database before composing
     * the email.
     */
    public void onMixingPrecautionResponse(ApiMixingPrecautionsModel apiMixingPrecautionsModel) {
        SprayLogModel sprayLog = getSprayLogDataModelObjectFromIntent();
        String formattedMixingPrecautions = SharedMethod.getFormattedMixingPrecautions(this, apiMixingPrecautionsModel, true);
        // update mixing precautions count in mixing orders table
        SqliteDataManager.getSharedInstance(this).updateMixingPrecautions(this, sprayLog.mixingOrderID, SharedMethod.getNumberOfPrecautions(this, apiMixingPrecautionsModel));
        String recipeName = getRecipeName(sprayLog.mixingOrderID);
        String sprayLogDetails = SharedMethod.getSprayLogDetails(this, sprayLog, recipeName);
        String emailBodyContent = String.format(getString(R.string.my_spray_logs_emali_body), sprayLogDetails, formattedMixingPrecautions, getString(R.string.my_spray_logs_email_footer));
        // With a linked mix sheet, the body uses the template that puts the mix sheet details
        // ahead of the spray log details, replacing the plain body.
        if (sprayLog.mixSheetID > 0) {
            MixSheetModel mixSheet = SqliteDataManager.getSharedInstance(this).getMixSheetDataByID(this, sprayLog.mixSheetID);
            String mixSheetDetails = SharedMethod.getMixSheetShareDetails(this, mixSheet, getProductsForMixSheet(sprayLog.mixSheetID), recipeName, true);
            emailBodyContent = String.format(getString(R.string.my_spray_logs_emali_body_with_mix_sheet), mixSheetDetails, sprayLogDetails, formattedMixingPrecautions, getString(R.string.my_spray_logs_email_footer));
        }
        // No recipients are preset; fromHtml hands unknown tags to this activity's handleTag.
        SharedMethod.sendHtmlEmail(this, new String[]{}, String.format(getString(R.string.my_spray_logs_emali_subject), sprayLog.locationName), Html.fromHtml(emailBodyContent, null, this));
    }

    /**
     * Get the products array to add at the end of share details
     *
     * @param mixSheetId ID of the mix sheet
     * @return ArrayList<ProductData> products array
     */
    private ArrayList<ProductData> getProductsForMixSheet(int mixSheetId) {
        // The products are passed through arrangeProductsInFormulationOrder before they are
        // returned.
        ArrayList<ProductData> productsData = SqliteDataManager.getSharedInstance(this).getMixSheetProducts(this, mixSheetId);
        SharedMethod.arrangeProductsInFormulationOrder(productsData);
        return productsData;
    }

    public void doneButtonClicked(View view) {
        // Notes are copied into the model, which is handed to SlideMenuActivity; nothing is
        // written to the database here.
        SharedMethod.logEventToFlurry(ApplicationConstants.SPRAY_LOG_CREATED_EVENT);
        addNotesToSprayLogDataObject();
        Intent intent = new Intent(this, SlideMenuActivity.class);
        intent.putExtra(SprayLogModel.class.getSimpleName(), getSprayLogDataModelObjectFromIntent());
        // SINGLE_TOP with CLEAR_TOP reuses an existing instance and removes the activities above
        // it. tabIndex 4 makes that instance show the spray logs tab.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        SharedMethod.getMixtankApplicationObject(this).tabIndex = 4;
        startActivity(intent);
        finish();
    }

    /**
     * Method to hide/show progress dialog
     */
    private void toggleLoader(boolean show) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(SprayLogDetails.this);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(R.string.loading_data_message));
                progressDialog.setCancelable(false);
                progressDialog.show();
            } else if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Posts the whole model as JSON under SPRAY_LOG. Without connectivity it schedules the
     * background task instead and leaves the screen open.
     */
    private void callToSaveSprayLogData(ApiSaveSprayLogRequestModel requestModel) {
        if (AppUtility.isInternetAvailable(this)) {
            HashMap<String, Object> parameters = getRequestParameters(requestModel);
            SharedMethod.makeCallToWebService(this, this, "onSaveSprayLogSuccess", "onSaveSprayLogFailure", parameters, RequestData.RequestType.REQUEST_TYPE_POST, RequestData.RequestSourceType.REQUEST_DATA_FROM_URL, "saveSprayLog.php", true);
        } else {
            Bundle bundle = new Bundle();
            setSprayLogSaveSchedule(bundle, requestModel.sprayLogID);
        }
    }

    /**
     * Builds a one-off task for GCMService that runs within 0 to 5 seconds once a network is
     * connected and is kept across reboots. The tag includes the local ID, and
     * setUpdateCurrent(false) keeps an already scheduled task with that tag rather than replacing
     * it.
     */
    private void setSprayLogSaveSchedule(Bundle bundle, int sprayLogId) {
        bundle.putString("requestUrl", "http://api.example/webservices/saveSprayLog.php");
        bundle.putInt("sprayLogId", sprayLogId);
        Task task = new OneoffTask.Builder().setService(GCMService.class).setExecutionWindow(0L, 5L).setTag("taskSprayLogAdd" + sprayLogId).setUpdateCurrent(false).setExtras(bundle).setRequiredNetwork(Task.NETWORK_STATE_CONNECTED).setRequiresCharging(false).setPersisted(true).build();
        GcmNetworkManager.getInstance(SprayLogDetails.this).schedule(task);
        Log.e("OFFLINE_SYNC", "SprayLogDetail_setSprayLogSaveSchedule Called TAG: taskSprayLogAdd" + sprayLogId);
    }

    private HashMap<String, Object> getRequestParameters(ApiSaveSprayLogRequestModel requestModel) {
        // Gson serializes the request model into a single JSON string, which is the only POST
        // parameter.
        Gson gson = new Gson();
        String jsonString = gson.toJson(requestModel);
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put(SPRAY_LOG, jsonString);

        return requestMap;
    }

    /**
     * Success callback for the saveSprayLog API
     *
     * @param request Request data object of the request
     */
    public void onSaveSprayLogSuccess(RequestData request) {
        onSaveSprayLogResponse(request);
    }

    /**
     * Fail callback for the save spray log API
     *
     * @param request Request data object of the request
     */
    public void onSaveSprayLogFailure(RequestData request) {
        // Recovers the local ID from the JSON that was sent, schedules a retry and finishes the
        // screen.
        Log.d("RESPONSE_FAIL", "SprayLogDetails - onSaveSprayLogFailure: FAIL");
        HashMap<String, Object> postData = request.postData;
        String sprayLogJsonString = (String) postData.get(SPRAY_LOG);
        ApiSaveSprayLogRequestModel apiSaveSprayLogRequestModel = SharedMethod.parseResponseData(sprayLogJsonString, ApiSaveSprayLogRequestModel.class);
        scheduleSprayLogTask(apiSaveSprayLogRequestModel.sprayLogID);
    }

    /**
     * Handle the response of the saveSprayLog API
     *
     * @param request Request data object of the request
     */
    private void onSaveSprayLogResponse(RequestData request) {
        // A null response is handled as a failure.
        if (request.responseData == null) {
            onSaveSprayLogFailure(request);
            return;
        }
        String response = request.responseData.toString();
        ApiSaveSprayLogResponseModel responseModel = SharedMethod.parseResponseData(response, ApiSaveSprayLogResponseModel.class);
        // On success the server's version is stored with the local IDs from the Intent model and
        // isSync 1, so the same local row is updated. Otherwise a retry is scheduled and the
        // server's message is shown.
        if (responseModel.success) {
            SprayLogModel sprayLogModel = AppUtility.getParsedSprayLogModel(responseModel.sprayLogModel);
            SprayLogModel intentSprayLogModel = getSprayLogDataModelObjectFromIntent();
            sprayLogModel.mixSheetID = intentSprayLogModel.mixSheetID;
            sprayLogModel.sprayLogID = intentSprayLogModel.sprayLogID;
            sprayLogModel.mixingOrderID = intentSprayLogModel.mixingOrderID;
            sprayLogModel.isSync = 1;
            SqliteDataManager.getSharedInstance(this).updateSprayLog(this, sprayLogModel);
        } else {
            Log.d("RESPONSE_FAIL", "SprayLogDetails - onSaveSprayLogResponse: FAIL");
            onSaveSprayLogFailure(request);
            AppUtility.showErrorToastAtBottom(this, responseModel.message);
        }
        finish();
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Handles the tags that Html.fromHtml does not handle itself, by delegating to
        // SharedMethod.
        SharedMethod.handleTag(this, opening, tag, output);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Flurry session starts here and ends in onStop, so the two calls are paired.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_analytics_application_key));
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
