package com.ralsavik.precisionlabs.mixtank.utility;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ralsavik.precisionlabs.mixtank.database.SqliteDataManager;
import com.ralsavik.precisionlabs.mixtank.model.ApiGetAllMixSheetModel;
import com.ralsavik.precisionlabs.mixtank.model.ApiSaveSprayLogRequestModel;
import com.ralsavik.precisionlabs.mixtank.newmodel.MixSheetModel;
import com.ralsavik.precisionlabs.mixtank.newmodel.MixingOrderModel;
import com.ralsavik.precisionlabs.mixtank.newmodel.ProductData;
import com.ralsavik.precisionlabs.mixtank.newmodel.SprayLogModel;
import com.ralsavik.utility.Utility;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers that copy server mix data into the local SQLite store, convert spray logs between
 * the API and local models, and wrap keyboard, network and number checks.
 */
public class AppUtility {

    public static void showErrorToastAtBottom(Context context, String message) {
        // Intentionally does nothing.
    }

    public static void showToastAtBottom(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * This method parse ApiGetAllMixSheetModel data and insert/update it into local database.
     * @param context - Current context object on which this method is called
     * @param apiGetAllMixSheetModel - ApiGetAllMixSheetModel object contains all put into local database
     */
    public static void parseAndInsertMixSheetData(Context context, ApiGetAllMixSheetModel apiGetAllMixSheetModel, int isSync) {
        // Each order is stored first so that its local ID can be stamped on its mix sheets and
        // spray logs. A null response list throws NullPointerException.
        for (MixingOrderModel orderModel : apiGetAllMixSheetModel.response) {

            //- Insert mixing order record
            int iLocalOrderID = AppUtility.insertOrUpdateMixOrder(context, orderModel);

            //- Create an hashmap to hold MixSheet ServerID, this is being used to insert Spray logs with correct MixSheetID
            HashMap<Integer, Integer> map = new HashMap<>();

            //- Call insertOrUpdateMixSheet method to insert or update MixSheets data
            if(orderModel.mixSheets != null) {
                for (MixSheetModel mixSheetModel : orderModel.mixSheets) {
                    orderModel.isSync = isSync;
                    mixSheetModel.isSync = isSync;
                    AppUtility.insertOrUpdateMixSheet(context, orderModel, iLocalOrderID, map, mixSheetModel);
                }
            }

            //- Call insertOrUpdateSprayLogs method to insert or update spray log data
            if(orderModel.apiSprayLogs != null) {
                // A spray log whose mixSheetID matches no sheet of this order is stored with
                // mixSheetID 0.
                for (ApiSaveSprayLogRequestModel saveSprayLogRequestModel : orderModel.apiSprayLogs) {
                    saveSprayLogRequestModel.isSync = isSync;
                    AppUtility.insertOrUpdateSprayLogs(context, iLocalOrderID, map, saveSprayLogRequestModel);
                }
            }
        }
    }


    /**
     * This method is responsible to insert or update MixingOrderModel.
     * It also checks new records by using serverID.
     * @param context - context object, from where method is called
     * @param orderModel - orderModel to be inserted
     */
    private static int insertOrUpdateMixOrder(Context context, MixingOrderModel orderModel) {

        // A positive serverID is looked up so that a re-sent order updates its stored row. A zero
        // or negative serverID always inserts a new row.
        int lastInsertOrderID;

        if (orderModel.serverID > 0) {
            MixingOrderModel mixingOrderModel = SqliteDataManager.getSharedInstance(context).getMixingOrderByServerID(context, orderModel.serverID);
            if (mixingOrderModel == null) {
                lastInsertOrderID = SqliteDataManager.getSharedInstance(context).insertMixingOrder(context, orderModel);
            } else {
                SqliteDataManager.getSharedInstance(context).updateMixingOrderByServerID(context, orderModel);
                lastInsertOrderID = mixingOrderModel.recipeID;
            }
        } else {
            lastInsertOrderID = SqliteDataManager.getSharedInstance(context).insertMixingOrder(context, orderModel);
        }

        return lastInsertOrderID;
    }


    /**
     * This method is responsible to insert or update MixSheetModel.
     * It also checks new records by using serverID.
     * @param context - context object, from where method is called
     * @param orderModel - orderModel belongs to mixSheet which is to be inserted
     * @param iLatestInsertedOrderID - ID that is inserted latest, is used to insert for linking in MixSheet
     * @param map - Hashmap object to store MixSheet serverID against localID, that is used to link with spray log while insertion
     * @param mixSheetModel - mixSheetModel to be inserted
     */
    private static void insertOrUpdateMixSheet(Context context, MixingOrderModel orderModel, int iLatestInsertedOrderID, HashMap<Integer, Integer> map, MixSheetModel mixSheetModel) {

        //- Set Latest inserted MixingOrderID with MixSheet
        mixSheetModel.mixingOrderID = iLatestInsertedOrderID;

        // Insert MixSheet record and store last ID inserted
        int iInsertMixSheetID;
        // This lookup runs for every sheet, but its result is only used when serverID is positive.
        MixSheetModel localdata = SqliteDataManager.getSharedInstance(context).getMixSheetDataByServerID(context, mixSheetModel.serverID);
        if (mixSheetModel.serverID > 0) {
            if (localdata == null) {
                iInsertMixSheetID = (int) SqliteDataManager.getSharedInstance(context).insertMixSheet(context, mixSheetModel, mixSheetModel.isDeleted);
            } else {
                SqliteDataManager.getSharedInstance(context).updateMixSheetDataByServerID(context, mixSheetModel);
                // The sheet is read again after the update so that the local mixSheetID comes from
                // the stored row.
                localdata = SqliteDataManager.getSharedInstance(context).getMixSheetDataByServerID(context, mixSheetModel.serverID);
                iInsertMixSheetID = localdata.mixSheetID;
            }
        } else {
            // A zero or negative serverID always inserts a new sheet.
            iInsertMixSheetID = (int) SqliteDataManager.getSharedInstance(context).insertMixSheet(context, mixSheetModel, mixSheetModel.isDeleted);
        }

        // The map is keyed by serverID. Sheets without a positive server ID share keys, so the
        // last one inserted wins.
        map.put(mixSheetModel.serverID, iInsertMixSheetID);

        List<ProductData> products = mixSheetModel.products;
        // Products are saved only after the sheet has a local ID, because they are linked by
        // iInsertMixSheetID.
        SqliteDataManager.getSharedInstance(context).saveMixSheetProducts(context,products,iInsertMixSheetID,0);
    }


    /**
     * This method is responsible to insert or update SprayLogModel.
     * It also checks new records by using serverID.
     * @param context - context object, from where method is called
     * @param iLatestInsertedOrderID - ID that is inserted latest, is used to insert with SprayLog
     * @param map - Hashmap object which holds MixSheet serverID against localID, that is used to link with spray log
     * @param sprayLogModel - sprayLogModel to be inserted
     */
    private static void insertOrUpdateSprayLogs(Context context, int iLatestInsertedOrderID, HashMap<Integer, Integer> map, ApiSaveSprayLogRequestModel sprayLogModel) {

        // Parse API Model into Local SQLite model, assign values and insert record into SQLite
        SprayLogModel localModel = AppUtility.getParsedSprayLogModel(sprayLogModel);
        localModel.isSync = sprayLogModel.isSync;
        localModel.mixingOrderID = iLatestInsertedOrderID;
        // mixSheetServerID holds the API mixSheetID (see getParsedSprayLogModel).
        Integer iFetchMixSheetID = map.get(localModel.mixSheetServerID);
        localModel.mixSheetID = (iFetchMixSheetID != null ? iFetchMixSheetID : 0);

        // Check already existing spray log records
        if (localModel.serverID > 0) {
            // With a positive serverID, the log is updated when already stored and inserted
            // otherwise. A zero or negative serverID always inserts.
            SprayLogModel exists = SqliteDataManager.getSharedInstance(context).getSprayLogByServerID(context, localModel.serverID);
            if (exists == null) {
                SqliteDataManager.getSharedInstance(context).insertSprayLog(context, localModel);
            } else {
                SqliteDataManager.getSharedInstance(context).updateSprayLogByServerID(context, localModel);
            }
        } else {
            SqliteDataManager.getSharedInstance(context).insertSprayLog(context, localModel);
        }
    }


    /**
     * This method parse API object model into Local SQLite model
     * @param sprayLogModel - API spray log model
     * @return - SQLite type spray log model, or null if sprayLogModel is null
     */
    public static SprayLogModel getParsedSprayLogModel(ApiSaveSprayLogRequestModel sprayLogModel) {

        // A null input gives a null result, and callers must handle it.
        if(sprayLogModel == null){
            return null;
        }

        SprayLogModel sprayModel = new SprayLogModel();
        sprayModel.sprayLogID = sprayLogModel.sprayLogID;
        sprayModel.serverID = sprayLogModel.serverID;
        sprayModel.duration = sprayLogModel.duration;
        sprayModel.latitude = sprayLogModel.latitude;
        sprayModel.longitude = sprayLogModel.longitude;
        // The API mixingOrderID and mixSheetID are server IDs. They go into the *ServerID fields,
        // and the caller assigns the local IDs.
        sprayModel.mixingOrderServerID = sprayLogModel.mixingOrderID;
        sprayModel.mixSheetServerID = sprayLogModel.mixSheetID;
        sprayModel.locationName = sprayLogModel.locationName;
        sprayModel.notes = sprayLogModel.notes;
        // The date accepts two patterns. The start, last start and stop times also accept the
        // seconds pattern that createApiSprayLogModel writes.
        sprayModel.dateObject = getFormattedDate(sprayLogModel.date);
        sprayModel.startTimeObject = getSprayLogFormattedDate(sprayLogModel.startTime);
        sprayModel.lastStartTimeObject = getSprayLogFormattedDate(sprayLogModel.lastStartTime);
        sprayModel.stopTimeObject = getSprayLogFormattedDate(sprayLogModel.stopTime);
        sprayModel.temperature = sprayLogModel.temperature;
        sprayModel.condition = sprayLogModel.condition;
        sprayModel.windDirection = sprayLogModel.windDirection;
        sprayModel.windSpeed = sprayLogModel.windSpeed;
        sprayModel.sprayInterval = sprayLogModel.sprayInterval;
        sprayModel.isDeleted = sprayLogModel.isDeleted;

        return sprayModel;
    }

    private static Date getFormattedDate(String value) {
        // Patterns are tried in order, and the next one is tried only when the previous yields
        // null. Null is returned when no pattern matches.
        Date returnDate = Utility.convertFormattedStringInDate(value, "yyyy MM dd - hh:mm a");
        if (returnDate == null) {
            returnDate = Utility.convertFormattedStringInDate(value, "MMM dd, yyyy - hh:mm a");
        }
        return returnDate;
    }

    private static Date getSprayLogFormattedDate(String value) {
        Date returnDate = Utility.convertFormattedStringInDate(value, "yyyy MM dd - hh:mm a");
        if (returnDate == null) {
            returnDate = Utility.convertFormattedStringInDate(value, "MMM dd, yyyy - hh:mm a");
        }
        if (returnDate == null) {
            returnDate = Utility.convertFormattedStringInDate(value, "dd-MM-yyyy hh:mm:ss a");
        }
        return returnDate;
    }


    /**
     * This method create an api request model and return back, it is being used for background upload of data in API
     * @param sprayLogModel - SQLite Spray type log model
     * @return API save spray log model object
     */
    public static ApiSaveSprayLogRequestModel createApiSprayLogModel(SprayLogModel sprayLogModel) {

        // Returns null for null input. The local sprayLogID and isDeleted are not copied, and
        // mixingOrderID and mixSheetID carry the server IDs.
        ApiSaveSprayLogRequestModel apiSprayLogModel = null;
        if (sprayLogModel != null) {
            apiSprayLogModel = new ApiSaveSprayLogRequestModel();
            apiSprayLogModel.duration = sprayLogModel.duration;
            apiSprayLogModel.latitude = sprayLogModel.latitude;
            apiSprayLogModel.longitude = sprayLogModel.longitude;
            apiSprayLogModel.mixingOrderID = sprayLogModel.mixingOrderServerID;
            apiSprayLogModel.serverID = sprayLogModel.serverID;
            apiSprayLogModel.locationName = sprayLogModel.locationName;
            apiSprayLogModel.notes = sprayLogModel.notes;
            apiSprayLogModel.date = Utility.convertDateObjectInFormat(sprayLogModel.dateObject, "MMM dd, yyyy - hh:mm a");
            // Each of these formats is one that getParsedSprayLogModel accepts, so a log survives
            // the round trip. hh with a is a 12-hour clock, and the AM/PM marker is needed to read
            // the hour back.
            apiSprayLogModel.startTime = Utility.convertDateObjectInFormat(sprayLogModel.startTimeObject, "dd-MM-yyyy hh:mm:ss a");
            apiSprayLogModel.lastStartTime = Utility.convertDateObjectInFormat(sprayLogModel.lastStartTimeObject, "dd-MM-yyyy hh:mm:ss a");
            apiSprayLogModel.stopTime = Utility.convertDateObjectInFormat(sprayLogModel.stopTimeObject, "dd-MM-yyyy hh:mm:ss a");
            apiSprayLogModel.temperature = sprayLogModel.temperature;
            apiSprayLogModel.condition = sprayLogModel.condition;
            apiSprayLogModel.windDirection = sprayLogModel.windDirection;
            apiSprayLogModel.windSpeed = sprayLogModel.windSpeed;
            apiSprayLogModel.sprayInterval = sprayLogModel.sprayInterval;
            apiSprayLogModel.mixSheetID = sprayLogModel.mixSheetServerID;
            apiSprayLogModel.isSync = sprayLogModel.isSync;
        }
        return apiSprayLogModel;
    }


    /**
     * This method hide keyboard from any currently using screen, public so that can be access from any activity/fragment
     *
     * @param context - Current context object on which this method is called
     */
    public static void hideSoftKeyboard(Context context) {
        AppUtility.toggleSoftKeyboard(context, null, false);
    }


    /**
     * This method hide keyboard from any specified EditText, public so that can be access from any activity/fragment
     *
     * @param context - Current context object on which this method is called
     * @param editText - EditText object which needs to hide keyboard
     */
    public static void hideSoftKeyboard(Context context, EditText editText) {
        AppUtility.toggleSoftKeyboard(context, editText, false);
    }


    /**
     * This method shows keyboard for the specified EditText, public so that can be access from any activity/fragment
     *
     * @param context - Current context object on which this method is called
     * @param editText - EditText object which needs to show keyboard
     */
    public static void showSoftKeyboard(Context context, EditText editText) {
        AppUtility.toggleSoftKeyboard(context, editText, true);
    }


    /**
     * This method works as bridge between two main public show and hide keyboard functions
     * @param context - Any context object
     * @param view - View object that may be EditText and others any one that can interact with keyboard
     * @param toShow - boolean type variable, decides whether we have to show keyboard or hide it
     */
    private static void toggleSoftKeyboard(Context context, View view, boolean toShow) {

        if (context == null) {
            return;
        }

        if (view == null) {
            // When no view is given, context must be an Activity; any other Context throws
            // ClassCastException here.
            view = ((Activity) context).getCurrentFocus();
        }

        // With no focused view there is no keyboard to show or hide.
        if (view == null) {
            return;
        }

        /** Get an instance of the InputMethodManager **/
        InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        /** If InputMethod Service is not available then this null check also prevent app crash **/
        if (inputMgr == null) {
            return;
        }

        if (toShow) {

            // Focus is requested first because the input method attaches to the focused view.
            view.requestFocus();
            inputMgr.showSoftInput(view, InputMethodManager.SHOW_FORCED);

        } else {

            // The token is null when the view is not attached to a window.
            IBinder windowToken = view.getWindowToken();

            if (windowToken == null) {
                return;
            }

            /** Hide the soft keyboard **/
            inputMgr.hideSoftInputFromWindow(windowToken, 0);

            /** Make EditText don't focusable **/
            view.clearFocus();
        }
    }


    /**
     * This method returns true if Internet connection is available
     * @param context - Any Context object that is calling this method
     * @return boolean value
     */
    @SuppressWarnings("SimplifiableIfStatement")
    public static boolean isInternetAvailable(Context context) {
        // Returns false when there is no active network or when it is not available or not
        // connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected());
    }


    public static String getVersionCode() {
        // Pads to two digits: 16 gives "16", and a single-digit value such as 7 would give "07".
        return String.format(Locale.ENGLISH, "%02d", 16);
    }


    /**
     * Blocks the calling thread until ping exits, so it should run off the main thread. Any
     * exception, including interruption, yields false.
     */
    public static boolean isInternetWorking(){
        boolean success = false;
        try {
            // A single successful ping means the Internet is reachable
            Process ipProcess = Runtime.getRuntime().exec("ping -c 1 www.google.com");
            // ping exits with 0 only when a reply was received.
            success = (ipProcess.waitFor() == 0);
        } catch (Exception e) {
            LHTLogger.instance().error("Alex", "AppUtility", "isConnected", e.getMessage(), Arrays.toString(e.getStackTrace()), false);
        }
        return success;
    }


    /**
     * Formats with DecimalFormat and parses the result back. For example, 3.14159 with "0.00"
     * gives 3.14. DecimalFormat rounds HALF_EVEN, so 2.5 with "0" gives 2. The symbols are US
     * ones, so the text parses in every locale.
     */
    public static double roundDecimals(double d, String pattern) {
        return Double.valueOf(new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(d));
    }


    /**
     * Matches digits with an optional fractional part. "12" and "12.5" match; "-1", ".5", "12."
     * and "" do not. A null value throws NullPointerException.
     */
    public static boolean isNumber(String value) {
        return value.matches("\\d+(\\.\\d+)?");
    }
}
