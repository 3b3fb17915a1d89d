/*
 * Runs background sync tasks that push locally stored mixing orders, mix sheets and spray logs to
 * a server and apply the server's reply to the local SQLite store. onRunTask picks a handler by a
 * substring of the task tag. Each add handler loads the local row by the id in the task extras,
 * purges or skips rows flagged as locally deleted, and otherwise posts a form-encoded body through
 * sendPostRequest to the URL carried in the extras. A JSON reply with success true is routed by
 * the same tag through handleResponse, which writes server ids back into local rows. Order between
 * tasks comes from rescheduling: a mix sheet waits for its order's server id, and a spray log
 * waits for its sheet's and its order's, ids that only a parent's success handler writes. Any
 * network, HTTP or parse failure returns RESULT_RESCHEDULE so the scheduler runs the task again
 * later.
 */
package com.ralsavik.precisionlabs.mixtank.services;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.google.gson.Gson;
import com.ralsavik.precisionlabs.mixtank.database.SqliteDataManager;
import com.ralsavik.precisionlabs.mixtank.model.ApiSaveMixSheetResponseModel;
import com.ralsavik.precisionlabs.mixtank.model.ApiSaveMixingOrderResponseModel;
import com.ralsavik.precisionlabs.mixtank.model.ApiSaveSprayLogRequestModel;
import com.ralsavik.precisionlabs.mixtank.model.ApiSaveSprayLogResponseModel;
import com.ralsavik.precisionlabs.mixtank.newmodel.MixSheetModel;
import com.ralsavik.precisionlabs.mixtank.newmodel.MixingOrderModel;
import com.ralsavik.precisionlabs.mixtank.newmodel.ProductData;
import com.ralsavik.precisionlabs.mixtank.newmodel.SprayLogModel;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;
import com.ralsavik.precisionlabs.mixtank.spraylog.SprayTimer;
import com.ralsavik.precisionlabs.mixtank.tankmixingguide.MixingOrder;
import com.ralsavik.precisionlabs.mixtank.utility.AppUtility;
import com.ralsavik.precisionlabs.mixtank.utility.LHTLogger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GCMService extends GcmTaskService
{

    /**
     * Sent as the "key" parameter of every request body, because getRequestDataStringFromHashMap
     * adds it, and replaced by "****" before the body is logged.
     */
    private static final String API_KEY = "YOUR_API_KEY";

    /**
     * Charset name shared by the URL encoding of the body and the URL decoding of the log copy.
     */
    private final String UTF_8 = "UTF-8";

    public GCMService()
    {
        super();
    }

    @Override
    public void onInitializeTasks()
    {
        super.onInitializeTasks();
    }

    @Override
    public int onRunTask(TaskParams taskParams)
    {

        tempLog("OFFLINE_SYNC", "OnRunTask  " + taskParams.getTag());

        // A tag that matches none of the branches leaves this value, so the scheduler treats the
        // task as done and does not retry it.
        int result = GcmNetworkManager.RESULT_SUCCESS;
        String tag = taskParams.getTag();
        // Matching uses contains rather than equals, so a tag may carry extra text around the task
        // name; the branches are tested in order and the first match wins.
        if (tag.contains("taskMixingOrderAdd"))
            result = syncMixOrderAdd(taskParams.getExtras(), taskParams.getTag());
        else if (tag.contains("taskMixSheetDataAdd"))
            result = syncMixSheetAdd(taskParams.getExtras(), taskParams.getTag());
        else if (tag.contains("taskSprayLogAdd"))
            result = syncSprayLogAdd(taskParams.getExtras(), taskParams.getTag());
        else if (tag.contains("taskMixSheetDelete"))
            result = syncMixSheetDelete(taskParams.getExtras(), taskParams.getTag());
        else if (tag.contains("taskSprayLogDelete"))
            result = syncSprayLogDelete(taskParams.getExtras(), taskParams.getTag());
        else if (tag.contains("taskMixDataDelete"))
            result = syncMixOrderDataDelete(taskParams.getExtras(), taskParams.getTag());

        return result;
    }

    private int syncMixOrderAdd(Bundle extras, String tag)
    {
        // Bundle.getInt returns 0 when the key is absent, so a task without this extra looks up id
        // 0.
        int mixOrderID = extras.getInt("mixOrderId");
        MixingOrderModel mixingOrderModel = SqliteDataManager.getSharedInstance(this.getApplicationContext()).getMixingOrderByID(this.getApplicationContext(), mixOrderID);
        int result;
        // A row that no longer exists has nothing left to send, so the task reports success
        // instead of retrying forever.
        if (mixingOrderModel == null)
        {
            tempLog("OFFLINE_SYNC", "mixingOrderModel " + tag);
            result = GcmNetworkManager.RESULT_SUCCESS;
        }
        else if (mixingOrderModel.isLocalDeleted == 1)
        {
            deleteMixOrderByID(mixingOrderModel.recipeID);
            tempLog("OFFLINE_SYNC", "Locally MixOrder and Linked data Deleted already " + tag);
            result = GcmNetworkManager.RESULT_SUCCESS;
        }
        else
        {
            //Add Mix Model
            HashMap<String, Object> addMixingOrder = getMixOrderRequestParameters(mixingOrderModel);
            // A missing URL makes new URL throw inside sendPostRequest, which turns into
            // RESULT_RESCHEDULE.
            String requestUrl = extras.getString("requestUrl");
            result = sendPostRequest(requestUrl, addMixingOrder, tag);
        }
        return result;
    }

    /**
     * Removes spray logs and mix sheets that point at the local order id before removing the order
     * row itself; the id is the order's recipeID.
     */
    private void deleteMixOrderByID(int mixingOrderLocalID)
    {
        SqliteDataManager.getSharedInstance(this.getApplicationContext()).deleteAllSprayLogsWithMixingOrderId(this.getApplicationContext(), mixingOrderLocalID);
        SqliteDataManager.getSharedInstance(this.getApplicationContext()).deleteAllMixSheetsWithMixingOrderId(this.getApplicationContext(), mixingOrderLocalID);
        SqliteDataManager.getSharedInstance(this.getApplicationContext()).deleteMixingOrder(this.getApplicationContext(), mixingOrderLocalID);
    }

    private HashMap<String, Object> getMixOrderRequestParameters(MixingOrderModel mixingOrderModel)
    {
        HashMap<String, Object> postData = new HashMap<>();
        // The API key is not added here; getRequestDataStringFromHashMap adds it when the body is
        // built.
        postData.put(MixingOrder.USER_ID_KEY, SharedMethod.getUserID(this));
        Gson gson = new Gson();
        String mixingOrderModelString = gson.toJson(mixingOrderModel);
        // The whole model is sent as one JSON string. onSaveMixingOrderSuccess reads it back under
        // the same MIXING_ORDER_KEY.
        postData.put(MixingOrder.MIXING_ORDER_KEY, mixingOrderModelString);

        return postData;
    }

    private int syncMixSheetAdd(Bundle extras, String tag)
    {
        // Reads the local mix sheet id; the sheet's products are loaded later by the same id.
        int mixSheetID = extras.getInt("mixSheetId");
        Context mContext = this.getApplicationContext();
        MixSheetModel mixSheetRequestModel = SqliteDataManager.getSharedInstance(mContext).getMixSheetDataByID(mContext, mixSheetID);
        if(mixSheetRequestModel == null)
        {
            tempLog("OFFLINE_SYNC", "mixSheetRequestModel is null, RESULT_SUCCESS");
            return GcmNetworkManager.RESULT_SUCCESS;
        }

        int result;
        if(mixSheetRequestModel.isLocalDeleted == 1)
        {
            // The sheet was deleted on the device before it was ever synced, so the local row is
            // purged and no request is sent.
            SqliteDataManager.getSharedInstance(mContext).deleteMixSheetByID(mContext, mixSheetRequestModel, true);
            tempLog("OFFLINE_SYNC", "Locally MixSheet Deleted already " + tag);
            result = GcmNetworkManager.RESULT_SUCCESS;
        }
        else
        {
            MixingOrderModel mixingOrder = SqliteDataManager.getSharedInstance(mContext).getMixingOrderByID(mContext, mixSheetRequestModel.mixingOrderID);
            // A mix sheet waits until its order has a server id. It reschedules until
            // onSaveMixingOrderResponse writes that id into the local order, or while the order row
            // is missing.
            if(mixingOrder == null || mixingOrder.serverID == 0)
            {
                tempLog("OFFLINE_SYNC", "mixingOrder.serverID is 0, RESULT_RESCHEDULE");
                result = GcmNetworkManager.RESULT_RESCHEDULE;
            }
            else
            {
                // The order's server id is copied onto the sheet and stored in its local row
                // before sending, so both the database and the JSON sent below carry it.
                mixSheetRequestModel.mixingOrderServerID = mixingOrder.serverID;
                SqliteDataManager.getSharedInstance(mContext).updateMixSheetDataInDatabase(mContext, mixSheetRequestModel, mixSheetRequestModel.isDeleted);
                // Products are fetched by the local sheet id and sent as a separate JSON array;
                // onSaveMixSheetSuccess parses both strings back out of the same map.
                ArrayList<ProductData> products = SqliteDataManager.getSharedInstance(mContext).getAllProductByMixSheetId(mContext, mixSheetRequestModel.mixSheetID);
                HashMap<String, Object> addMixSheetData = getMixSheetRequestParameters(mixSheetRequestModel, products);

                String requestUrl = extras.getString("requestUrl");
                result = sendPostRequest(requestUrl, addMixSheetData, tag);
            }
        }

        return result;
    }

    private HashMap<String, Object> getMixSheetRequestParameters(MixSheetModel mixSheetRequestModel, ArrayList<ProductData> products)
    {
        // Both values are JSON strings under the keys "mixSheet" and "products"; sendPostRequest
        // logs these two keys after each request.
        Gson gson = new Gson();
        String mixSheetRequestString = gson.toJson(mixSheetRequestModel);
        String productsString = gson.toJson(products);
        HashMap<String, Object> postData = new HashMap<>();
        postData.put("mixSheet", mixSheetRequestString);
        postData.put("products", productsString);

        return postData;
    }

    private int syncSprayLogAdd(Bundle extras, String tag)
    {
        int result;
        // Missing extras read as 0 here as well, which makes the lookup below return no row in the
        // usual case.
        int sprayLogID = extras.getInt("sprayLogId");
        SprayLogModel sprayLogData = SqliteDataManager.getSharedInstance(this.getApplicationContext()).getSprayLogByID(this.getApplicationContext(), sprayLogID);

        if(sprayLogData == null)
        {
            result = GcmNetworkManager.RESULT_SUCCESS;
            tempLog("OFFLINE_SYNC", "SprayLogModel null " + tag);
        }
        else if(sprayLogData.isLocalDeleted == 1)
        {
            // The last argument true is passed the same way in deleteSprayLogByID and in the mix
            // sheet purge paths.
            int deletedRow = SqliteDataManager.getSharedInstance(this.getApplicationContext()).deleteSprayLogById(this.getApplicationContext(), sprayLogData.sprayLogID, true);
            tempLog("OFFLINE_SYNC", "syncSprayLogAdd: " + deletedRow + "-Row Locally SprayLog Deleted already " + tag);

            result = GcmNetworkManager.RESULT_SUCCESS;
        }
        else
        {
            // The linked mix sheet must be synced first
            if(sprayLogData.mixSheetID != 0)
            {
                MixSheetModel sheetModel = SqliteDataManager.getSharedInstance(this.getApplicationContext()).getMixSheetDataByID(this.getApplicationContext(), sprayLogData.mixSheetID);
                // Example: a spray log with mixSheetID 5 whose sheet still has serverID 0 returns
                // RESULT_RESCHEDULE here, and the order check below is not reached on that run.
                if (sheetModel != null && sheetModel.serverID != 0)
                {
                    sprayLogData.mixSheetServerID = sheetModel.serverID;
                }
                else
                {
                    tempLog("OFFLINE_SYNC", sprayLogData.locationName + " Mixsheet Server id =0 , RESULT_RESCHEDULE");
                    return GcmNetworkManager.RESULT_RESCHEDULE;
                }
            }

            // The linked mix order must be synced first
            if(sprayLogData.mixingOrderID != 0)
            {
                MixingOrderModel orderModel = SqliteDataManager.getSharedInstance(this.getApplicationContext()).getMixingOrderByID(this.getApplicationContext(), sprayLogData.mixingOrderID);
                if(orderModel != null && orderModel.serverID != 0)
                {
                    sprayLogData.mixingOrderServerID = orderModel.serverID;
                }
                else
                {
                    tempLog("OFFLINE_SYNC", "sprayLogData.mixingOrderID 0, RESULT_RESCHEDULE");
                    return GcmNetworkManager.RESULT_RESCHEDULE;
                }
            }

            // The request model is built from the log after both server ids above have been filled
            // in.
            ApiSaveSprayLogRequestModel apiSaveSprayLogRequestModel = AppUtility.createApiSprayLogModel(sprayLogData);
            String jsonSprayLogString = new Gson().toJson(apiSaveSprayLogRequestModel);

            // The local ids travel in the body as plain ints next to the JSON;
            // saveSprayLogToDatabase reads them back from this map as Integer to rebuild the local
            // row.
            HashMap<String, Object> addSprayLog = new HashMap<>();
            addSprayLog.put("sprayLogId", sprayLogData.sprayLogID);
            addSprayLog.put("mixOrderId", sprayLogData.mixingOrderID);
            addSprayLog.put("mixSheetId", sprayLogData.mixSheetID);
            addSprayLog.put(SprayTimer.SPRAY_LOG_KEY, jsonSprayLogString);

            String requestUrl = extras.getString("requestUrl");
            result = sendPostRequest(requestUrl, addSprayLog, tag);
        }
        return result;
    }

    private int syncMixOrderDataDelete(Bundle extras, String tag)
    {
        // A server id of 0 means the order never reached the server, so only the local row needs
        // handling.
        int mixDataServerID = extras.getInt("mixDataServerId");
        int mixOrderLocalID = extras.getInt("mixOrderId");
        int result;

        tempLog("OFFLINE_SYNC", " syncMixDataDelete : " + mixDataServerID);
        if(mixDataServerID == 0)
        {
            MixingOrderModel mixingOrderModel = SqliteDataManager.getSharedInstance(this.getApplicationContext()).getMixingOrderByID(this.getApplicationContext(), mixOrderLocalID);

            // Only a row still flagged as locally deleted is purged; a missing row or an unflagged
            // one still reports success.
            if (mixingOrderModel != null)
            {
                if (mixingOrderModel.isLocalDeleted == 1)
                {
                    deleteMixOrderByID(mixOrderLocalID);
                    tempLog("OFFLINE_SYNC", "Locally MixOrder and Linked data Deleted. " + tag);
                }
            }
            tempLog("OFFLINE_SYNC", "syncMixOrderDataDelete SUCCESS. " + tag);
            result = GcmNetworkManager.RESULT_SUCCESS;

        }
        else
        {
            HashMap<String, Object> mixOrderData = new HashMap<>();
            // Sent under "mixingOrderID", the same key onMixOrderDeleteSuccess reads the server id
            // back from. The "key" entry is set again by getRequestDataStringFromHashMap with the
            // same value.
            mixOrderData.put("mixingOrderID", mixDataServerID);
            mixOrderData.put("key", API_KEY);

            String requestUrl = extras.getString("requestUrl");
            result = sendPostRequest(requestUrl, mixOrderData, tag);
        }
        return result;
    }

    private int syncMixSheetDelete(Bundle extras, String tag)
    {
        // Two ids arrive: the server id picks between a request and a local-only delete, and the
        // local id is used only in the local-only case.
        int mixSheetServerID = extras.getInt("mixSheetServerId");
        int mixSheetID = extras.getInt("mixSheetId");
        int result = GcmNetworkManager.RESULT_SUCCESS;
        tempLog("OFFLINE_SYNC", " syncMixSheetDelete : " + mixSheetServerID);

        // An unsynced sheet has nothing to delete on the server; the local purge happens only if
        // the row is still flagged locally deleted.
        if(mixSheetServerID == 0)
        {
            deleteMixSheetByID(tag, mixSheetID);
            tempLog("OFFLINE_SYNC", "syncMixSheetDelete SUCCESS. " + tag);
            result = GcmNetworkManager.RESULT_SUCCESS;

        }
        else
        {
            HashMap<String, Object> postData = new HashMap<>();
            // The server id goes under "mixSheetID", which onMixSheetDeleteSuccess reads back to
            // delete the local row by server id.
            postData.put("mixSheetID", mixSheetServerID);
            postData.put("key", API_KEY);

            String requestUrl = extras.getString("requestUrl");
            result = sendPostRequest(requestUrl, postData, tag);
        }

        return result;
    }

    /**
     * Purges the local sheet only when it exists and is flagged locally deleted; otherwise nothing
     * changes.
     */
    private void deleteMixSheetByID(String tag, int mixSheetID)
    {
        Context mContext = this.getApplicationContext();
        MixSheetModel mixSheetDataByID = SqliteDataManager.getSharedInstance(mContext).getMixSheetDataByID(mContext, mixSheetID);

        if (mixSheetDataByID != null)
        {
            if (mixSheetDataByID.isLocalDeleted == 1)
            {
                SqliteDataManager.getSharedInstance(mContext).deleteMixSheetByID(mContext, mixSheetDataByID, true);
                tempLog("OFFLINE_SYNC", " UnSyncMixSheetDelete : Success " + tag);
            }
        }
    }

    private int syncSprayLogDelete(Bundle extras, String tag)
    {
        int sprayLogServerID = extras.getInt("sprayLogServerId");
        int sprayLogID = extras.getInt("sprayLogId");
        int result = GcmNetworkManager.RESULT_SUCCESS;
        tempLog("OFFLINE_SYNC", " syncSprayLogDelete : " + sprayLogServerID);

        // With no server id, the result stays RESULT_SUCCESS whether or not a local row was
        // purged.
        if(sprayLogServerID == 0)
        {
            deleteSprayLogByID(tag, sprayLogID);
        }
        else
        {
            HashMap<String, Object> postData = new HashMap<>();
            // The server id goes under "sprayLogID"; onSprayLogDeleteSuccess reads it back under
            // the same key.
            postData.put("sprayLogID", sprayLogServerID);
            postData.put("key", API_KEY);

            String requestUrl = extras.getString("requestUrl");
            result = sendPostRequest(requestUrl, postData, tag);
        }
        return result;
    }

    /**
     * Same rule as deleteMixSheetByID: the row is purged only when it exists and carries the
     * locally deleted flag.
     */
    private void deleteSprayLogByID(String tag, int sprayLogID)
    {
        Context mContext = this.getApplicationContext();

        SprayLogModel sprayLogModel = SqliteDataManager.getSharedInstance(mContext).getSprayLogByID(mContext, sprayLogID);
        if (sprayLogModel != null)
        {
            if (sprayLogModel.isLocalDeleted == 1)
            {
                int deletedRow = SqliteDataManager.getSharedInstance(mContext).deleteSprayLogById(mContext, sprayLogID, true);
                tempLog("OFFLINE_SYNC", deletedRow + " UnSyncSprayLogDelete : Success " + tag);
            }
        }
    }

    /**
     * Returns RESULT_SUCCESS only when the server answers HTTP 200 with a JSON object whose
     * "success" is true; every other outcome, including any exception, returns RESULT_RESCHEDULE.
     */
    private int sendPostRequest(String urlString, HashMap<String, Object> postData, String tag)
    {
        HttpURLConnection connection = null;
        int result = GcmNetworkManager.RESULT_SUCCESS;
        // Both timeouts are in milliseconds, so a stalled connect or read fails after 30 seconds
        // and the task is rescheduled.
        int readTimeout = 30000;
        int connectionTimeout = 30000;

        try
        {
            // This call also puts the "key" entry into postData, so the map that later reaches
            // handleResponse holds it as well.
            String strRequestData = getRequestDataStringFromHashMap(postData);
            // The API key is masked before the request is logged
            String strRequestDataForLog = getRequestLogString(strRequestData).replace(API_KEY, "****");

            LHTLogger.instance().debug("Developer", "GCMService", "sendPostRequest", "PostRequest => ", urlString +" => "+ strRequestDataForLog, true);

            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(readTimeout);
            connection.setConnectTimeout(connectionTimeout);
            connection.setRequestMethod("POST");

            connection.setDoInput(true);
            connection.setDoOutput(true);
            // The URL-encoded body contains only ASCII characters, so writeBytes, which keeps one
            // byte per char, loses nothing.
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.writeBytes(strRequestData);
            wr.flush();
            wr.close();

            int responseCode = connection.getResponseCode();
            StringBuilder response = new StringBuilder();

            // For any other status the body is not read; only the tag is logged and the task is
            // rescheduled.
            if (responseCode == 200)
            {
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String inputLine;

                while ((inputLine = in.readLine()) != null)
                {
                    response.append(inputLine);
                }

                LHTLogger.instance().debug("Developer", "GCMService", "sendPostRequest", tag + " SuccessResponse: => ", response.toString(), true);

                in.close();

                // A body that is not a JSON object makes this constructor throw, which the catch
                // below turns into a reschedule.
                JSONObject jsonObject = new JSONObject(response.toString());
                // A reply without "success", or with it false, is retried later even though the
                // HTTP call itself worked.
                if(jsonObject.has("success") && jsonObject.getBoolean("success"))
                {
                    result = GcmNetworkManager.RESULT_SUCCESS;
                    // The handler runs inside the try, so an exception thrown while updating the
                    // database turns the result into RESULT_RESCHEDULE after the server has
                    // already accepted the request.
                    handleResponse(tag, postData, jsonObject);
                }
                else
                {
                    result = GcmNetworkManager.RESULT_RESCHEDULE;
                }

            }
            else
            {
                LHTLogger.instance().debug("Developer", "GCMService", "sendPostRequest", "FAILResponse: => ", tag, true);
                result = GcmNetworkManager.RESULT_RESCHEDULE;
            }

            // Only mix sheet tasks put these two keys into the map; other tasks log null for both.
            tempLog("GCMService", urlString + " => mixSheet: " + postData.get("mixSheet")
                    + " \nproducts: " + postData.get("products") );
        }
        catch (Exception e)
        {
            // Any failure in encoding, connecting, reading or handling ends up here and schedules
            // a retry.
            LHTLogger.instance().error("Developer", "GCMService", "sendPostRequest", e.getMessage(), Arrays.toString(e.getStackTrace()), true);
            result = GcmNetworkManager.RESULT_RESCHEDULE;
        }

        finally
        {
            // The connection is released on every path, including after an exception.
            if (connection != null)
            {
                connection.disconnect();
            }
        }

        return result;
    }

    /**
     * Uses the same tag substrings as onRunTask; a tag matching none of them leaves the local data
     * unchanged.
     */
    private void handleResponse(String tag, HashMap<String, Object> postData, JSONObject jsonObject)
    {
        if (tag.contains("taskMixingOrderAdd"))
            onSaveMixingOrderSuccess(postData, jsonObject);
        else if (tag.contains("taskMixSheetDataAdd"))
            onSaveMixSheetSuccess(postData, jsonObject);
        else if (tag.contains("taskSprayLogAdd"))
            onSprayLogSuccess(postData, jsonObject);
        else if (tag.contains("taskMixSheetDelete"))
            onMixSheetDeleteSuccess(postData);
        else if (tag.contains("taskMixDataDelete"))
            onMixOrderDeleteSuccess(postData);
        else if (tag.contains("taskSprayLogDelete"))
            onSprayLogDeleteSuccess(postData);
    }

    //region Save/Sync Mixing Order Data
    public void onSaveMixingOrderSuccess(HashMap<String, Object> taskData, JSONObject jsonObject)
    {
        tempLog("OFFLINE_SYNC", " onSaveMixingOrderSuccess : Start");
        // The whole reply is turned back into a string and parsed into the response model; the
        // local order comes from the JSON the task itself sent.
        String strSaveMixingOrderResponse = jsonObject.toString();
        ApiSaveMixingOrderResponseModel apiSaveMixingOrderResponseModel =
                SharedMethod.parseResponseData(strSaveMixingOrderResponse, ApiSaveMixingOrderResponseModel.class);

        // The value was stored as a String by getMixOrderRequestParameters, so the cast matches
        // what was put in.
        String strMixingOrder = (String) taskData.get(MixingOrder.MIXING_ORDER_KEY);
        MixingOrderModel mixingOrderModel = SharedMethod.parseResponseData(strMixingOrder, MixingOrderModel.class);

        onSaveMixingOrderResponse(apiSaveMixingOrderResponseModel, mixingOrderModel);

        tempLog("OFFLINE_SYNC", " onSaveMixingOrderSuccess : End");
    }

    private void onSaveMixingOrderResponse(ApiSaveMixingOrderResponseModel mixingOrderResponseModel, MixingOrderModel mixingOrderModel)
    {
        if (mixingOrderResponseModel.success)
        {
            // The server's copy of the order gets the local recipeID so the update below targets
            // the existing local row rather than a new one.
            mixingOrderResponseModel.mixingOrderModel.recipeID = mixingOrderModel.recipeID;
            mixingOrderResponseModel.mixingOrderModel.isSync = 1;
            // Marking the row synced and storing its server id here is what lets rescheduled mix
            // sheet and spray log tasks for this order go ahead on their next run.
            int mixingOrderUpdatedRowCount = SqliteDataManager.getSharedInstance(this.getApplicationContext()).updateMixingOrder(this.getApplicationContext(), mixingOrderResponseModel.mixingOrderModel);

            // Pushes the new order server id into the linked sheets and logs; the row counts are
            // only logged.
            int mixingSheetUpdatedRowCount = SqliteDataManager.getSharedInstance(this.getApplicationContext()).updateMixSheetMixOrderServerID(this.getApplicationContext(), mixingOrderResponseModel.mixingOrderModel);
            int sprayLogUpdatedRowCount = SqliteDataManager.getSharedInstance(this.getApplicationContext()).updateSprayLogMixOrderServerID(this.getApplicationContext(), mixingOrderResponseModel.mixingOrderModel);
            tempLog("OFFLINE_SYNC", " onSaveMixingOrderResponse : MixOrder: " + mixingOrderUpdatedRowCount
                                                                        + "MixSheet: " + mixingSheetUpdatedRowCount
                                                                        + " SprayLog: " + sprayLogUpdatedRowCount);
        }
    }
   // endregion

    //region Save/Sync Mix Sheet Data
    public void onSaveMixSheetSuccess(HashMap<String, Object> taskData, JSONObject jsonObject)
    {
        tempLog("OFFLINE_SYNC", " onSaveMixSheetSuccess : Start");
        String strSaveMixSheetResponse = jsonObject.toString();
        ApiSaveMixSheetResponseModel apiSaveMixSheetResponseModel =
                SharedMethod.parseResponseData(strSaveMixSheetResponse, ApiSaveMixSheetResponseModel.class);

        // Nothing is written locally unless the parsed reply also reports success.
        if (apiSaveMixSheetResponseModel.success)
        {
            // Both values were put into the map as JSON strings by getMixSheetRequestParameters.
            String strMixSheet = taskData.get("mixSheet").toString();
            String strProductsList = taskData.get("products").toString();
            MixSheetModel mixSheetRequestModel = SharedMethod.parseResponseData(strMixSheet, MixSheetModel.class);

            Gson gson = new Gson();
            ProductData[] productListArray = gson.fromJson(strProductsList, ProductData[].class);
            // Arrays.asList returns a fixed-size list backed by the array; updateProductServerID
            // only calls set on it, which such a list supports.
            List<ProductData> productList= Arrays.asList(productListArray);

            apiSaveMixSheetResponseModel.mixSheetModel.isSync = 1;
            mixSheetRequestModel.isSync = 1;

            onSaveMixSheetResponse(apiSaveMixSheetResponseModel, mixSheetRequestModel, productList);
        }
        tempLog("OFFLINE_SYNC", " onSaveMixSheetSuccess : End");
    }

    private void onSaveMixSheetResponse( ApiSaveMixSheetResponseModel mixSheetResponseModel, MixSheetModel mixSheetRequestModel, List<ProductData> productList)
    {
        if (mixSheetResponseModel.success)
        {
            // Server product ids are copied onto the products that were sent before those products
            // are saved locally.
            List<ProductData> saveSprayLogProductsList = updateProductServerID(mixSheetResponseModel.mixSheetModel, productList);
            MixSheetModel mixSheetModelResponse = mixSheetResponseModel.mixSheetModel;

            // The server model keeps its own server ids but takes the local ids from the request,
            // so the save below updates the existing local sheet and keeps its links.
            mixSheetModelResponse.mixSheetID = mixSheetRequestModel.mixSheetID;
            mixSheetModelResponse.mixingOrderID = mixSheetRequestModel.mixingOrderID;
            mixSheetModelResponse.sprayLogID = mixSheetRequestModel.sprayLogID;
            mixSheetModelResponse.isSync = 1;

            saveMixSheetToLocalDatabase(mixSheetModelResponse, saveSprayLogProductsList);
        }
    }

    /*
         * Copies the server ids of the response's products onto the matching request products
         */
    private List<ProductData> updateProductServerID( MixSheetModel mixSheetModelResponse, List<ProductData> request)
    {
        // With no response sheet, the request list is returned unchanged.
        if (mixSheetModelResponse == null) return request;

        List<ProductData> response = mixSheetModelResponse.products;
        int responseListSize = response.size();
        int requestListSize = request.size();
        // Ids are copied only when both lists have the same length; otherwise every request
        // product keeps its current serverID.
        if (responseListSize == requestListSize)
        {
            for (int i = 0; i < requestListSize; i++)
            {
                ProductData requestProductData = request.get(i);

                // Each request product takes the serverID of the first response product with the
                // same productID. Example: request productIDs 7 and 9, response 9 with serverID 41
                // and 7 with serverID 40, gives 7 the id 40 and 9 the id 41.
                for (int k = 0; k < responseListSize; k++)
                {
                    ProductData responseProductData = response.get(k);

                    if (requestProductData.productID == responseProductData.productID)
                    {
                        requestProductData.serverID = responseProductData.serverID;
                        request.set(i, requestProductData);
                        break;
                    }
                }
            }
        }
        return request;
    }

    private void saveMixSheetToLocalDatabase(MixSheetModel mixSheetModelResponse, List<ProductData> productList)
    {
        // Returns the new row id on insert, the existing id on update, or 0 when the write threw.
        long insertedRowID = saveMixSheetDataInDatabase(mixSheetModelResponse);
        Context mContext = this.getApplicationContext();
        // The id must be set before the spray log link and the product rows are written, since
        // both use it.
        mixSheetModelResponse.mixSheetID = (int) insertedRowID;

        int sprayLogID = mixSheetModelResponse.sprayLogID;
        // A sheet tied to a spray log gets its id written into that log's row; a sprayLogID of 0
        // or less means there is no linked log.
        if (sprayLogID > 0)
        {
            SqliteDataManager.getSharedInstance(mContext).updateMixSheetIDInSprayLog(mContext, mixSheetModelResponse, sprayLogID);
        }
        // Products are saved against the local sheet id and the local mixing order id.
        SqliteDataManager.getSharedInstance(mContext).saveMixSheetProducts(mContext, productList, mixSheetModelResponse.mixSheetID, mixSheetModelResponse.mixingOrderID);
    }

    private long saveMixSheetDataInDatabase(MixSheetModel mixSheetModel)
    {
        try
        {
            // A sheet without a positive local id is inserted; one with an id updates its existing
            // row, and in both cases 0 is passed as the third argument.
            if (mixSheetModel.mixSheetID <= 0)
            {
                long rowID = SqliteDataManager.getSharedInstance(this).insertMixSheet(this, mixSheetModel, 0);
                return rowID;
            }
            else
            {
                SqliteDataManager.getSharedInstance(this).updateMixSheetDataInDatabase(this, mixSheetModel, 0);
                return mixSheetModel.mixSheetID;
            }
        }
        catch (Exception e)
        {
            // Failures are only printed; the caller receives 0 and goes on to use it as the sheet
            // id.
            e.printStackTrace();
        }
        return 0;
    }

     //endregion

    //region Save/Sync Spray Log Data
    public void onSprayLogSuccess(HashMap<String, Object> taskData, JSONObject jsonObject)
    {
        tempLog("OFFLINE_SYNC", " onSprayLogSuccess : Start");
        // The reply and the sent spray log are both parsed back from JSON strings before the local
        // row is written.
        String strSaveSprayLogResponse = jsonObject.toString();
        ApiSaveSprayLogResponseModel apiSaveSprayLogResponseModel = SharedMethod.parseResponseData(strSaveSprayLogResponse, ApiSaveSprayLogResponseModel.class);

        // SPRAY_LOG_KEY holds the JSON string put into the map by syncSprayLogAdd.
        String jsonSprayLog = taskData.get(SprayTimer.SPRAY_LOG_KEY).toString();
        ApiSaveSprayLogRequestModel apiSaveSprayLogRequestModel = SharedMethod.parseResponseData(jsonSprayLog, ApiSaveSprayLogRequestModel.class);

        onSaveSprayLogResponse(taskData, apiSaveSprayLogResponseModel, apiSaveSprayLogRequestModel);

        tempLog("OFFLINE_SYNC", " onSprayLogSuccess : End");
    }

    private void onSaveSprayLogResponse(HashMap<String, Object> taskData, ApiSaveSprayLogResponseModel responseSprayLogModel, ApiSaveSprayLogRequestModel apiSaveSprayLogRequestModel)
    {
        if (responseSprayLogModel.success)
        {
            // The request model is flagged as synced, while the row saved below is built from the
            // reply's spray log.
            apiSaveSprayLogRequestModel.isSync = 1;
            saveSprayLogToDatabase(taskData, responseSprayLogModel, apiSaveSprayLogRequestModel);
        }
    }

    private void saveSprayLogToDatabase(HashMap<String, Object> taskData, ApiSaveSprayLogResponseModel responseSprayLogModel, ApiSaveSprayLogRequestModel apiSaveSprayLogRequestModel)
    {
        // The server's spray log is converted to the local model, then the local ids from the task
        // map replace its ids.
        SprayLogModel sprayLogModel = AppUtility.getParsedSprayLogModel(responseSprayLogModel.sprayLogModel);

        // The ids were put into the map as int values and autoboxed, so casting to Integer
        // matches; the null checks skip absent keys.
        if (taskData.get("mixOrderId") != null) sprayLogModel.mixingOrderID = (Integer) taskData.get("mixOrderId");
        if (taskData.get("mixSheetId") != null) sprayLogModel.mixSheetID = (Integer) taskData.get("mixSheetId");
        if (taskData.get("sprayLogId") != null) sprayLogModel.sprayLogID = (Integer) taskData.get("sprayLogId");

        sprayLogModel.isSync = 1;
        saveSprayLogToLocalDatabase(sprayLogModel);
    }

    private int saveSprayLogToLocalDatabase(SprayLogModel sprayLogModel)
    {
        // A log with no positive local id is inserted and the new row id returned; otherwise its
        // row is updated and -2 returned. The caller ignores the value.
        if (sprayLogModel.sprayLogID <= 0)  // Insert spray log model
        {
            int insertedRowID = SqliteDataManager.getSharedInstance(this).insertSprayLog(this, sprayLogModel);
            return insertedRowID;
        }
        else  // Update spray log model
            {
            SqliteDataManager.getSharedInstance(this).updateSprayLog(this, sprayLogModel);
            return -2;
        }
    }

    //endregion

    //region Delete Data
    private void onMixSheetDeleteSuccess(HashMap<String, Object> taskData)
    {
        tempLog("OFFLINE_SYNC", " onMixSheetDeleteSuccess : Start");
        // The value under "mixSheetID" is the server id put there by syncMixSheetDelete, so the
        // local row is found by server id.
        int mixSheetServerID = (Integer) taskData.get("mixSheetID");

        SqliteDataManager.getSharedInstance(this.getApplicationContext()).deleteMixSheetByServerID(this.getApplicationContext(), mixSheetServerID);
        tempLog("OFFLINE_SYNC", " onMixSheetDeleteSuccess : End");

    }

    private void onMixOrderDeleteSuccess(HashMap<String, Object> taskData)
    {
        int mixDataID = (Integer) taskData.get("mixingOrderID");
        // The server id from the request leads to the local order, whose recipeID is the local id
        // used by all three deletes below.
        MixingOrderModel mixingOrder = SqliteDataManager.getSharedInstance(this.getApplicationContext()).getMixingOrderByServerID(this.getApplicationContext(), mixDataID);
        // No local row with that server id leaves nothing to delete here.
        if (mixingOrder == null)
            return;

        SqliteDataManager.getSharedInstance(this.getApplicationContext()).deleteMixingOrder(this.getApplicationContext(), mixingOrder.recipeID);
        SqliteDataManager.getSharedInstance(this.getApplicationContext()).deleteAllMixSheetsWithMixingOrderId(this.getApplicationContext(), mixingOrder.recipeID);
        SqliteDataManager.getSharedInstance(this.getApplicationContext()).deleteAllSprayLogsWithMixingOrderId(this.getApplicationContext(), mixingOrder.recipeID);
    }

    private void onSprayLogDeleteSuccess(HashMap<String, Object> taskData)
    {
        tempLog("OFFLINE_SYNC", " onSprayLogDeleteSuccess : Start");
        // "sprayLogID" holds the server id put there by syncSprayLogDelete, hence the delete by
        // server id.
        int sprayLogID = (Integer) taskData.get("sprayLogID");
        LHTLogger.instance().debug("Developer", "GCMService", "onSprayLogDeleteSuccess", "Message", " Start SprayLog Deleting", true);
        SqliteDataManager.getSharedInstance(this.getApplicationContext()).deleteSprayLogByServerId(this.getApplicationContext(), sprayLogID);
        LHTLogger.instance().debug("Developer", "GCMService", "onSprayLogDeleteSuccess", "Message", " Stop SprayLog Deleting", true);
        tempLog("OFFLINE_SYNC", " onSprayLogDeleteSuccess : End");
    }
 //endregion

    // Builds the form-encoded request body and adds the API key to the parameters
    private String getRequestDataStringFromHashMap(HashMap<String, Object> map) throws Exception
    {
        // A null map yields an empty body with no key.
        if (map == null) return "";

        // This writes into the caller's map, replacing any earlier "key" entry, so the map that
        // reaches the response handlers carries it too.
        map.put("key", API_KEY);
        StringBuilder result = new StringBuilder();
        boolean first = true;

        // HashMap iteration order is not fixed, so the order of parameters in the body can differ
        // between runs.
        for(Map.Entry<String, Object> entry : map.entrySet())
        {
            String key = entry.getKey();
            Object value = entry.getValue();

            if (first)
                first = false;
            else
                result.append("&");

            // Only values are URL-encoded; keys are appended as they are. Example: {"mixSheetID":
            // 12} contributes "mixSheetID=12". A null value throws here and the task is
            // rescheduled.
            result.append(key).append("=").append(URLEncoder.encode(value.toString(), UTF_8));
        }
        return result.toString();
    }

    /**
     * Returns a readable copy of the body for logging only; the request itself is sent still
     * encoded.
     */
    private String getRequestLogString(String strRequestData)
    {
        String strRequestDataForLog = "";
        // When decoding fails, for example on a malformed percent sequence, a fixed set of escapes
        // is replaced by hand instead.
        try { strRequestDataForLog = URLDecoder.decode(strRequestData, UTF_8); }
        catch (Exception ex)
        { strRequestDataForLog = strRequestData
                .replace("%22","\"").replace("%20"," ").replace("%2B","+")
                .replace("%7B","{").replace("%7D","}")
                .replace("%5B","[").replace("%5D","[")
                .replace("%3A",":").replace("%2C",",")
                .replace("%7C","|");
        }
        return strRequestDataForLog;
    }

    /**
     * Writes at error level to the Android log whatever the message is.
     */
    private void tempLog(String key, String msg)
    {
        Log.e(key, msg);
    }
}
