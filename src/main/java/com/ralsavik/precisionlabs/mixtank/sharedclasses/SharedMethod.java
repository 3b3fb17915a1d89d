/*
 * Gathers static helpers that the app's screens call for network requests, JSON reading, stored
 * settings, share text and popups. Each request helper fills a fresh RequestData with a base URL,
 * endpoint, callback method names and parameters, then hands it to the shared ContentManager
 * instance. The JSON accessors catch JSONException, log it and return a default value instead of
 * throwing. Saved values are spread over several SharedPreferences files: some named after the
 * calling context's class, one named after SplashScreen, one named after the package, and some
 * named by the caller. The share builders produce HTML strings that callers pass through
 * Html.fromHtml, with handleTag rendering list items.
 */
package com.ralsavik.precisionlabs.mixtank.sharedclasses;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralsavik.android.lhtUserService.model.signIn.APISignInModel;
import com.ralsavik.cmlibrary.ContentManager;
import com.ralsavik.cmlibrary.RequestData;
import com.ralsavik.cmlibrary.image_manager.ImageManager;
import com.ralsavik.listviewinpopup.LHTListViewInPopup;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.introduction.SplashScreen;
import com.ralsavik.precisionlabs.mixtank.mixsheet.MixSheetCalculationManager;
import com.ralsavik.precisionlabs.mixtank.model.ApiMixingPrecautionsModel;
import com.ralsavik.precisionlabs.mixtank.newmodel.MixSheetModel;
import com.ralsavik.precisionlabs.mixtank.newmodel.ProductData;
import com.ralsavik.precisionlabs.mixtank.newmodel.SprayLogModel;
import com.ralsavik.precisionlabs.mixtank.share.SocialNetworksManager;
import com.ralsavik.precisionlabs.mixtank.utility.LHTLogger;
import com.ralsavik.textview.FontManager;
import com.ralsavik.utility.Utility;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly every member is static and needs no instance; the two empty response methods and
 * checkLoginStatus are the only instance methods.
 */
public class SharedMethod {

    public static final int DOUBLE_TAPPING_DURATION = 1000;
    private SharedPreferences sharedPreferences;
    /**
     * Written only by checkLoginStatus, which only ever sets it to true.
     */
    private boolean loginStatus;

    /**
     * Sends a request to the main web service. GET requests carry requestData as query data and
     * every other type carries it as post data. A null source type means a plain network fetch.
     * The callbacks are given as method names on sender rather than as listener objects.
     */
    public static void makeCallToWebService(Context context, Object sender, String successCallBack, String errorCallBack, HashMap<String, Object> requestData, RequestData.RequestType type, RequestData.RequestSourceType requestSourceType, String webServiceURL, boolean isShowLoader) {
        ContentManager contentManagerObj = ContentManager.getSharedInstance();

        // A new RequestData is built on every call, so two requests in flight never share callback
        // names or parameter maps.
        RequestData webServiceBaseUrlData = new RequestData(context);

        //Set request object parameters
        webServiceBaseUrlData.baseURL = "http://mixtank-api.example/webservices/";
        webServiceBaseUrlData.webServiceURL = webServiceURL;
        webServiceBaseUrlData.sender = sender;//calling object
        webServiceBaseUrlData.messageForNoNetwork = context.getResources().getString(R.string.no_network_alert_content);

        // A null callback name leaves that selector unset rather than passing null to the setter.
        if (successCallBack != null) {
            webServiceBaseUrlData.setOnResponseSelector(successCallBack);//call back method
        }

        if (errorCallBack != null) {
            webServiceBaseUrlData.setOnErrorSelector(errorCallBack);//call back method
        }

        webServiceBaseUrlData.isIphoneAlert = false;

        //create data with key
        addAPIKey(requestData, "YOUR_API_KEY");

        // The 'key' entry written by addAPIKey just above travels in whichever map is chosen here,
        // so GET and POST requests both carry it.
        if (type.equals(RequestData.RequestType.REQUEST_TYPE_GET)) {
            webServiceBaseUrlData.getData = requestData;
        } else {
            webServiceBaseUrlData.postData = requestData;
        }

        // For example, passing null here has the same effect as passing REQUEST_DATA_FROM_URL.
        requestSourceType = (requestSourceType == null)
                ? RequestData.RequestSourceType.REQUEST_DATA_FROM_URL
                : requestSourceType;

        webServiceBaseUrlData.requestSourceType = requestSourceType;
        webServiceBaseUrlData.requestType = type;
        webServiceBaseUrlData.responseDataType = RequestData.ResponseDataType.RESPONSE_TYPE_JSON;
        webServiceBaseUrlData.isLoader = isShowLoader;

        //calling content manager with request data
        contentManagerObj.getContentForRequestObject(webServiceBaseUrlData);
    }

    /**
     * Same flow as makeCallToWebService, but it can also attach a files map for a multipart
     * upload.
     */
    public static void makeCallToMultipartWebService(Context context, Object sender, String successCallBack, String errorCallBack, HashMap<String, Object> requestData, HashMap<String, Object> files, RequestData.RequestType type, RequestData.RequestSourceType requestSourceType, String webServiceURL, boolean isShowLoader) {
        ContentManager contentManagerObj = ContentManager.getSharedInstance();

        RequestData webServiceBaseUrlData = new RequestData(context);

        //Set request object parameters
        webServiceBaseUrlData.baseURL = "http://mixtank-api.example/webservices/";
        webServiceBaseUrlData.webServiceURL = webServiceURL;
        webServiceBaseUrlData.sender = sender;//calling object
        webServiceBaseUrlData.messageForNoNetwork = context.getResources().getString(R.string.no_network_alert_content);
        // Unlike the other request helpers, both callback names are set here even when they are
        // null.
        webServiceBaseUrlData.setOnResponseSelector(successCallBack);//call back method
        webServiceBaseUrlData.setOnErrorSelector(errorCallBack);//call back method
        webServiceBaseUrlData.isIphoneAlert = false;

        //create data with key
        addAPIKey(requestData, "YOUR_API_KEY");

        if (type.equals(RequestData.RequestType.REQUEST_TYPE_GET)) {
            webServiceBaseUrlData.getData = requestData;
        } else {
            webServiceBaseUrlData.postData = requestData;
        }

        // The files field is assigned only for a non-null map, so a call without files leaves
        // whatever default RequestData holds.
        if (files != null) {
            webServiceBaseUrlData.files = files;
        }

        requestSourceType = (requestSourceType == null)
                ? RequestData.RequestSourceType.REQUEST_DATA_FROM_URL
                : requestSourceType;

        webServiceBaseUrlData.requestSourceType = requestSourceType;

        webServiceBaseUrlData.requestType = type;
        webServiceBaseUrlData.responseDataType = RequestData.ResponseDataType.RESPONSE_TYPE_JSON;
        webServiceBaseUrlData.isLoader = isShowLoader;

        //calling content manager with request data
        contentManagerObj.getContentForRequestObject(webServiceBaseUrlData);
    }

    /**
     * Identical to makeCallToWebService except for its base URL, which points to a separate
     * service on its own port.
     */
    public static void makeCallToAppUpgradeWebService(Context context, Object sender, String successCallBack, String errorCallBack, HashMap<String, Object> requestData, RequestData.RequestType type, RequestData.RequestSourceType requestSourceType, String webServiceURL, boolean isShowLoader) {
        ContentManager contentManagerObj = ContentManager.getSharedInstance();

        RequestData webServiceBaseUrlData = new RequestData(context);

        //Set request object parameters
        webServiceBaseUrlData.baseURL = "http://mixtank-api.example:3001/api";
        webServiceBaseUrlData.webServiceURL = webServiceURL;
        webServiceBaseUrlData.sender = sender;//calling object
        webServiceBaseUrlData.messageForNoNetwork = context.getResources().getString(R.string.no_network_alert_content);

        if (successCallBack != null) {
            webServiceBaseUrlData.setOnResponseSelector(successCallBack);//call back method
        }

        if (errorCallBack != null) {
            webServiceBaseUrlData.setOnErrorSelector(errorCallBack);//call back method
        }

        webServiceBaseUrlData.isIphoneAlert = false;

        //create data with key
        addAPIKey(requestData, "YOUR_API_KEY");

        if (type.equals(RequestData.RequestType.REQUEST_TYPE_GET)) {
            webServiceBaseUrlData.getData = requestData;
        } else {
            webServiceBaseUrlData.postData = requestData;
        }

        requestSourceType = (requestSourceType == null)
                ? RequestData.RequestSourceType.REQUEST_DATA_FROM_URL
                : requestSourceType;

        webServiceBaseUrlData.requestSourceType = requestSourceType;
        webServiceBaseUrlData.requestType = type;
        webServiceBaseUrlData.responseDataType = RequestData.ResponseDataType.RESPONSE_TYPE_JSON;
        webServiceBaseUrlData.isLoader = isShowLoader;

        //calling content manager with request data
        contentManagerObj.getContentForRequestObject(webServiceBaseUrlData);
    }

    /**
     * Builds a GET search request against the YouTube Data API. The endpoint is fully given by the
     * base URL, so webServiceURL is left empty.
     */
    public static void makeCallToYouTubeAPI(Context context, Object sender, String successCallBack, String errorCallBack, HashMap<String, Object> requestData, boolean isShowLoader) {
        ContentManager contentManagerObj = ContentManager.getSharedInstance();

        RequestData webServiceBaseUrlData = new RequestData(context);

        //Set request object parameters
        webServiceBaseUrlData.baseURL = "https://www.googleapis.com/youtube/v3/search";
        webServiceBaseUrlData.webServiceURL = "";
        webServiceBaseUrlData.sender = sender;//calling object
        webServiceBaseUrlData.messageForNoNetwork = context.getResources().getString(R.string.no_network_alert_content);

        if (successCallBack != null) {
            webServiceBaseUrlData.setOnResponseSelector(successCallBack);//call back method
        }

        if (errorCallBack != null) {
            webServiceBaseUrlData.setOnErrorSelector(errorCallBack);//call back method
        }

        webServiceBaseUrlData.isIphoneAlert = false;

        // No 'key' entry is added here, unlike the main web service helpers, so the caller must
        // put every query parameter, including any credential, into requestData.
        webServiceBaseUrlData.getData = requestData;

        // Refreshes the cached copy from the network, unlike the other helpers here, which use a
        // plain URL fetch by default.
        webServiceBaseUrlData.requestSourceType = RequestData.RequestSourceType.REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE;
        webServiceBaseUrlData.requestType = RequestData.RequestType.REQUEST_TYPE_GET;
        webServiceBaseUrlData.responseDataType = RequestData.ResponseDataType.RESPONSE_TYPE_JSON;
        webServiceBaseUrlData.isLoader = isShowLoader;

        //calling content manager with request data
        contentManagerObj.getContentForRequestObject(webServiceBaseUrlData);
    }


    /**
     * Returns the ANDROID_ID setting on any device, whereas getDeviceID returns an empty string on
     * devices without telephony.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceUniqueId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }


    /**
     * Asks the weather observations service for current conditions at coOrdinates. The whole
     * query, including the location, is built into baseURL, so no getData map or webServiceURL is
     * set. coOrdinates is concatenated exactly as given, so it must already be in the
     * latitude,longitude form the query expects.
     */
    public static void callToWeatherAPIForAccessToken(Context context, boolean isShowLoader, String successCallBack, String errorCallBack, String coOrdinates) {
        ContentManager contentManagerObj = ContentManager.getSharedInstance();

        RequestData webServiceBaseUrlData = new RequestData(context);

        //Set request object parameters
        webServiceBaseUrlData.baseURL = "https://earthnetworks.azure-api.net/data/observations/v1/current?location=" + coOrdinates + "&subscription-key=YOUR_SUBSCRIPTION_KEY&cultureinfo=en-en&locationtype=latitudelongitude&verbose=true&entities=true&units=english";
        // The context itself acts as sender here, so the callback method names must exist on that
        // context object.
        webServiceBaseUrlData.sender = context;//calling object

        webServiceBaseUrlData.setOnResponseSelector(successCallBack);//call back method
        webServiceBaseUrlData.setOnErrorSelector(errorCallBack);//call back method

        webServiceBaseUrlData.isIphoneAlert = false;

        //create request object
        webServiceBaseUrlData.requestSourceType = RequestData.RequestSourceType.REQUEST_DATA_FROM_URL;
        webServiceBaseUrlData.requestType = RequestData.RequestType.REQUEST_TYPE_GET;
        webServiceBaseUrlData.responseDataType = RequestData.ResponseDataType.RESPONSE_TYPE_JSON;
        webServiceBaseUrlData.isLoader = isShowLoader;
        webServiceBaseUrlData.useVolley = false;

        webServiceBaseUrlData.bypassHTTPSCertification = false;
        //calling content manager with request data
        contentManagerObj.getContentForRequestObject(webServiceBaseUrlData);

    }

    /**
     * Posts mix sheet data to a fixed endpoint. Only a success callback is set and no 'key' entry
     * is added, so requestData must already hold every field the endpoint needs.
     */
    public static void callToSaveDataToServer(Context context, HashMap<String, Object> requestData, String successCallBack, boolean isShowLoader) {
        ContentManager contentManagerObj = ContentManager.getSharedInstance();

        RequestData webServiceBaseUrlData = new RequestData(context);

        //Set request object parameters
        webServiceBaseUrlData.baseURL = "http://mixtank-api.example/webservices/";
        webServiceBaseUrlData.webServiceURL = "saveMixSheetData.php";
        webServiceBaseUrlData.sender = context;//calling object

        webServiceBaseUrlData.setOnResponseSelector(successCallBack);//call back method
        webServiceBaseUrlData.postData = requestData;

        webServiceBaseUrlData.requestSourceType = RequestData.RequestSourceType.REQUEST_DATA_FROM_URL;
        webServiceBaseUrlData.requestType = RequestData.RequestType.REQUEST_TYPE_POST;
        webServiceBaseUrlData.responseDataType = RequestData.ResponseDataType.RESPONSE_TYPE_JSON;
        webServiceBaseUrlData.isLoader = isShowLoader;

        webServiceBaseUrlData.bypassHTTPSCertification = false;
        //calling content manager with request data
        contentManagerObj.getContentForRequestObject(webServiceBaseUrlData);

    }

    /**
     * Fetches current weather observations, with the location and any other parameters supplied as
     * query data in requestData. Only a success callback is registered.
     */
    public static void callToWeatherAPI(Context context, HashMap<String, Object> requestData, String successCallBack, boolean isShowLoader) {
        ContentManager contentManagerObj = ContentManager.getSharedInstance();

        RequestData webServiceBaseUrlData = new RequestData(context);

        //Set request object parameters
        webServiceBaseUrlData.baseURL = "https://thepulseapi.earthnetworks.com/data/observations/v1/";
        webServiceBaseUrlData.webServiceURL = "current";
        webServiceBaseUrlData.sender = context;//calling object

        webServiceBaseUrlData.setOnResponseSelector(successCallBack);//call back method

        webServiceBaseUrlData.isIphoneAlert = false;

        webServiceBaseUrlData.getData = requestData;

        webServiceBaseUrlData.requestSourceType = RequestData.RequestSourceType.REQUEST_DATA_FROM_URL;
        webServiceBaseUrlData.requestType = RequestData.RequestType.REQUEST_TYPE_GET;
        webServiceBaseUrlData.responseDataType = RequestData.ResponseDataType.RESPONSE_TYPE_JSON;
        webServiceBaseUrlData.isLoader = isShowLoader;

        webServiceBaseUrlData.bypassHTTPSCertification = false;
        //calling content manager with request data
        contentManagerObj.getContentForRequestObject(webServiceBaseUrlData);

    }

    /**
     * Returns the ANDROID_ID setting only when the device reports the telephony feature, and
     * otherwise returns an empty string. sendRecipeToServer sends this value, so on a device
     * without telephony the device id parameter is empty.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceID(Context context) {
        String device_unique_id = "";
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            device_unique_id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }

        return device_unique_id;
    }

    /**
     * Treats a response as valid only when its "success" field reads as true. A missing or
     * unreadable field gives false through getBoolFromJSONObjectAtKey, and the "message" array is
     * then written to the error log.
     */
    public static boolean validateJSONObject(JSONObject jsonObject) {
        boolean responseStatus = getBoolFromJSONObjectAtKey(jsonObject, "success");
        if (!responseStatus) {
            LHTLogs(getJSONArrayFromJSONObjectAtKey(jsonObject, "message").toString(), true);
        }

        return responseStatus;
    }

    /**
     * Returns null when the string is not a valid JSON object; the parse error is logged with the
     * offending string.
     */
    public static JSONObject getJSONObjectFromString(String string) {
        JSONObject requiredJSONObject = null;

        try {
            requiredJSONObject = new JSONObject(string);
        } catch (JSONException exceptionObject) {
            Log.e(SharedMethod.class.getSimpleName(), "Exception occured in getting JSONObject from JSONstring " + string, exceptionObject);
        }
        return requiredJSONObject;
    }

    /**
     * Returns null when the key is missing or its value is not an object; callers must check for
     * null before using the result.
     */
    public static JSONObject getJSONObjectFromJSONObjectAtKey(JSONObject jsonObject, String key) {
        JSONObject requiredJSONObject = null;

        try {
            requiredJSONObject = jsonObject.getJSONObject(key);
        } catch (JSONException exceptionObject) {
            Log.e(SharedMethod.class.getSimpleName(), "Exception occured in getting JSONObject from JSONObject for key " + key, exceptionObject);
        }
        return requiredJSONObject;
    }

    /**
     * Returns null for an index out of range or an element that is not an object, after logging
     * the index.
     */
    public static JSONObject getJSONObjectFromJSONArrayAtIndex(JSONArray JSONArray, int index) {
        JSONObject requiredJSONObject = null;

        try {
            requiredJSONObject = JSONArray.getJSONObject(index);
        } catch (JSONException exceptionObject) {
            Log.e(SharedMethod.class.getSimpleName(), "Exception occured in getting JSONObject from JSONArray At index "+index, exceptionObject);
        }
        return requiredJSONObject;
    }

    /**
     * Loads an image, identified by path and version string, into the given view. A null type
     * means the image is set as the view's background.
     */
    public static void getImageAndSetOnView(Context context, String imagePath, String versionDate, View view, ImageManager.ImageSetType type) {
        //set the image from web url
        ImageManager newImageManager = new ImageManager(imagePath, versionDate);

        if (type == null) {//default will be background type
            type = ImageManager.ImageSetType.Background;
        }

        newImageManager.mImageSetType = type;

        newImageManager.execute(context, view);
    }

    /**
     * Returns null when the key is absent or its value is not an array.
     */
    public static JSONArray getJSONArrayFromJSONObjectAtKey(JSONObject jsonObject, String key) {
        JSONArray requiredJSONArray = null;

        try {
            requiredJSONArray = jsonObject.getJSONArray(key);
        } catch (JSONException exceptionObject) {
            Log.e(SharedMethod.class.getSimpleName(), "Exception occured in getting JSONArray from JSONObject for key " + key, exceptionObject);
        }
        return requiredJSONArray;
    }

    /**
     * Returns null when the key is absent. This null is distinct from a present value, which
     * JSONObject returns as a string.
     */
    public static String getStringFromJSONObjectAtKey(JSONObject jsonObject, String key) {
        String requiredString = null;

        try {
            requiredString = jsonObject.getString(key);
        } catch (JSONException exceptionObject) {
            Log.e(SharedMethod.class.getSimpleName(), "Exception occured in getting string from JSONObject for key " + key, exceptionObject);
        }
        return requiredString;
    }

    /**
     * Returns -1 when the key is missing or not numeric, so a real value of -1 cannot be told
     * apart from a failed read.
     */
    public static double getDoubleFromJSONObjectAtKey(JSONObject jsonObject, String key) {
        double requiredDouble = -1;

        try {
            requiredDouble = jsonObject.getDouble(key);
        } catch (JSONException exceptionObject) {
            Log.e(SharedMethod.class.getSimpleName(), "Exception occured in getting Double from JSONObject for key " + key, exceptionObject);
        }
        return requiredDouble;
    }

    /**
     * Returns -1 on a missing or non-integer value, with the same ambiguity as the double reader.
     */
    public static int getIntFromJSONObjectAtKey(JSONObject jsonObject, String key) {
        int requiredInteger = -1;

        try {
            requiredInteger = jsonObject.getInt(key);
        } catch (JSONException exceptionObject) {
            Log.e(SharedMethod.class.getSimpleName(), "Exception occured in getting integer from JSONObject for key " + key, exceptionObject);
        }
        return requiredInteger;
    }

    /**
     * Returns false on a missing or non-boolean value, so a failed read and a stored false look
     * the same to callers.
     */
    public static boolean getBoolFromJSONObjectAtKey(JSONObject jsonObject, String key) {
        boolean requiredBoolean = false;

        try {
            requiredBoolean = jsonObject.getBoolean(key);
        } catch (JSONException exceptionObject) {
            Log.e(SharedMethod.class.getSimpleName(), "Exception occured in getting boolean from JSONObject for key " + key, exceptionObject);
        }
        return requiredBoolean;
    }


    //Web Service Related Work
    //Utility Methods

    private static void addAPIKey(HashMap<String, Object> requestData, String APIKey) {

        // The 'key' entry is put into the map the caller passed in, and any earlier value under
        // 'key' is overwritten.
        requestData = (requestData == null)
                ? new HashMap<String, Object>()
                : requestData;

        requestData.put("key", APIKey);
    }


    /**
     * Opens a chooser for sending the subject and the styled HTML body by email.
     */
    public static void sendHtmlEmail(Context context, String[] to, String subject, Spanned body) {

        Intent email = new Intent(Intent.ACTION_SENDTO);

        email.setType("text/html");
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, body);

        // The mailto: URI makes the chooser offer only apps that handle email addresses, and the
        // recipient is left for the user to fill in.
        email.setData(Uri.parse("mailto:"));

        context.startActivity(Intent.createChooser(email, "Send mail..."));
    }

    /**
     * Shows a modal alert with one OK button and a centred message.
     */
    public static void showAlert(Context context, String message,
                                 String title, int iconImage) {

        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        alertDialog.setTitle(title);

        alertDialog.setMessage(message);

        alertDialog.setIcon(iconImage);

        // Not cancelable, so back presses and outside taps are ignored and only the OK button
        // closes the dialog.
        alertDialog.setCancelable(false);

        alertDialog.setButton(context.getString(R.string.ok_alert_text), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }

        });

        // Showing Alert Message

        alertDialog.show();

        // The message TextView exists only after show() has built the dialog's views, so this
        // lookup must stay after show() or it returns null.
        TextView textMessage = (TextView) alertDialog.findViewById(android.R.id.message);
        textMessage.setGravity(Gravity.CENTER);
    }

    // Logs
    //boolean parameter will determine whether it is error or any other log
    public static void LHTLogs(String logMessage, boolean isErrorLog) {
        // Error logs go out at error level and everything else at verbose level, each under its
        // own tag.
        if (isErrorLog)
            Log.e("LHT Logs Errror", logMessage);
        else
            Log.v("LHT Logs", logMessage);
    }

    // Recipe Utility Methods
    public static int getRecipeID(Context context) {
        // Hands out the next recipe number and stores it right away, so the first call returns 1
        // and the next returns 2. The preferences file is named after the calling context's class,
        // so each activity class keeps its own counter.
        SharedPreferences sharedPrefs = context.getSharedPreferences(context.getClass().getSimpleName(), 0);
        int currentRecipeID = sharedPrefs.getInt("recipeID", 0);
        currentRecipeID++;
        setRecipeID(context, currentRecipeID);
        return currentRecipeID;
    }

    @SuppressLint("ApplySharedPref")
    public static void setRecipeID(Context context, int recipeID) {

        // commit() writes synchronously, so the incremented value is already on disk by the time
        // getRecipeID returns it.
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getClass().getSimpleName(), 0); // 0 - for private mode
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("recipeID", recipeID);
        editor.commit();
    }

    // Spray Log Utility Methods
    public static int getSprayLogID(Context context) {
        // Works like getRecipeID, with a separate "sprayLogID" counter in the same per-class
        // preferences file.
        SharedPreferences sharedPrefs = context.getSharedPreferences(context.getClass().getSimpleName(), 0);
        int currentSprayLogID = sharedPrefs.getInt("sprayLogID", 0);
        currentSprayLogID++;
        setSprayLogID(context, currentSprayLogID);
        return currentSprayLogID;
    }

    @SuppressLint("ApplySharedPref")
    public static void setSprayLogID(Context context, int sprayLogID) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getClass().getSimpleName(), 0); // 0 - for private mode
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("sprayLogID", sprayLogID);
        editor.commit();
    }

    /**
     * The context must be an Activity; any other context fails the cast with a ClassCastException.
     */
    public static MixTankApplication getMixtankApplicationObject(Context context) {
        return (MixTankApplication) ((Activity) context).getApplication();
    }

    /**
     * Builds an HTML block of product names and precautions, followed by a footer string. Returns
     * null when the response list is null or when no entry qualifies, so the footer is never
     * returned alone.
     */
    public static String getFormattedMixingPrecautions(Context context, ApiMixingPrecautionsModel precautionsData, boolean shouldShowAlertWhenPrecautionsIsEmpty) {
        if (precautionsData.response == null) {
            return null;
        }

        StringBuilder precautionData = new StringBuilder();

        for (int loopIndex = 0; loopIndex < precautionsData.response.size(); loopIndex++) {
            ApiMixingPrecautionsModel.Response data = precautionsData.response.get(loopIndex);

            String productName = data.productName;
            String precaution = data.productPrecautions;

            // Products with an empty precaution are skipped unless the flag is set, in which case
            // their name is still listed. Entries are appended back to back with no separator
            // between one product and the next.
            if (!precaution.equals("") || shouldShowAlertWhenPrecautionsIsEmpty) {
                precautionData.append(productName).append("<br>").append(precaution);
            }
        }

        if (precautionData.length() == 0)
            return null;

        precautionData.append(context.getResources().getString(R.string.mixing_precaution_footer));
        String precautionString = precautionData.toString();
        // For the spray-guide flavour, every white colour code in the text becomes black, which
        // recolours any HTML that uses white, the footer included.
        if (ApplicationConstants.FLAVOUR_NAME.equals(ApplicationConstants.SPRAY_GUIDE_FLAVOUR_NAME)) {
            precautionString = precautionString.replaceAll("#FFFFFF", "#000000");
        }

        return precautionString;
    }

    /**
     * Counts the entries whose precaution text is non-empty; a null response list gives 0.
     */
    public static int getNumberOfPrecautions(Context context, ApiMixingPrecautionsModel precautionsData) {

        if (precautionsData.response == null) {
            return 0;
        }

        int numberOfPrecautions = 0;

        for (int loopIndex = 0; loopIndex < precautionsData.response.size(); loopIndex++) {
            ApiMixingPrecautionsModel.Response data = precautionsData.response.get(loopIndex);
            String precaution = data.productPrecautions;

            if (!precaution.equals("")) {
                numberOfPrecautions++;
            }
        }

        return numberOfPrecautions;
    }

    /**
     * Builds the post parameters for a wall post, where the given URL serves as both the mix sheet
     * name and the link.
     */
    public static Bundle getBundleForWallPost(Context context, String urlText) {
        Bundle params = new Bundle();
        params.putString("mixSheetName", urlText);
        params.putString("link", urlText);
        params.putString("caption", context.getString(R.string.mixing_order_facebook_caption));
        return params;
    }

    /**
     * Same as getBundleForWallPost but without the mixSheetName entry.
     */
    public static Bundle getBundleForWallPostForVideo(Context context, String urlText) {
        Bundle params = new Bundle();
        params.putString("link", urlText);
        params.putString("caption", context.getString(R.string.mixing_order_facebook_caption));
        return params;
    }

    /**
     * Shows a popup with email, Facebook and Twitter options for sharing a mixing order. Only the
     * email choice is logged to Flurry. The two social choices share a link built from recipeId.
     */
    public static void openShareMenuForSaveTankMix(final String mixingPrecautionShareData, final Context context, final int recipeId) {
        try {
            final LHTListViewInPopup customBuilderObj = new LHTListViewInPopup(context);
            customBuilderObj.setTitle(R.string.share_title);
            customBuilderObj.setIcon(R.drawable.popup_title_icon);
            int[] iconList = {R.drawable.email_icon, R.drawable.facebook_share_icon, R.drawable.twitter_share_icon};
            String[] menuItemArray = {context.getString(R.string.share_email),
                    context.getString(R.string.share_facebook),
                    context.getString(R.string.share_twitter)};

            customBuilderObj.setCustomItems(context, iconList, menuItemArray, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    switch (position) {
                        case 0:
                            logSharingIntoFlurry(ApplicationConstants.SHARE_TYPE, ApplicationConstants.MIXING_ORDER);
                            // The context is cast to Html.TagHandler, so the calling context must
                            // implement that interface for the HTML body to be built.
                            SharedMethod.sendHtmlEmail(context, new String[]{}, context.getString(R.string.mixing_order_email_subject), Html.fromHtml(mixingPrecautionShareData, null, (Html.TagHandler) context));
                            break;
                        case 1:
                            // The recipeId integer is formatted as its decimal string into the
                            // link's id parameter.
                            String url = String.format("http://mixtank-api.example/webservices/mixingorder.php?id=%1$s", recipeId);
                            Bundle params = SharedMethod.getBundleForWallPost(context, url);
                            SocialNetworksManager.postToFacebook(context, params);
                            break;

                        case 2:
                            String urlForReportTwitter = String.format("http://mixtank-api.example/webservices/mixingorder.php?id=%1$s", recipeId);
                            SocialNetworksManager.postToTwitter(context, urlForReportTwitter);
                            break;
                        default:
                            break;
                    }

                    // The popup closes after any tap, including a position outside the three
                    // handled cases.
                    customBuilderObj.dismiss();
                }
            });
            customBuilderObj.show();
        } catch (Exception e) {
            LHTLogger.instance().error("appuser", "SharedMethod", "openShareMenuForSaveTankMix", e.getMessage(), Arrays.toString(e.getStackTrace()), false);
        }
    }

    /**
     * Shows a list popup and reports the tapped option back to the calling context through
     * reflection. The context's class must itself declare a method named callBackMethodName taking
     * (boolean, String, int). That method receives isUnit, the option's text and
     * viewPositionClickedForCallback.
     */
    public static void openSelectMenuPopup(final Context context, boolean isUnit, String[] popupOptions, //displayed options in list
                                           int[] iconArray, final String callBackMethodName, final int viewPositionClickedForCallback) {
        try {
            final LHTListViewInPopup customBuilderObj = new LHTListViewInPopup(context);
            if (isUnit)
                customBuilderObj.setTitle(R.string.select_unit);
            else
                customBuilderObj.setTitle(R.string.select_area_volume_title);

            customBuilderObj.setIcon(R.drawable.popup_title_icon);
            customBuilderObj.setCustomItems(context, iconArray,popupOptions, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View callingView, int position, long id) {

                    // With a null or empty callback name a tap does nothing and the popup stays
                    // open.
                    if (callBackMethodName != null && !callBackMethodName.equals("")) {

                        try {
                            //retrieving text of options displayed
                            TextView popupMenuTextView = ((LinearLayout)callingView).findViewById(R.id.menu_item_text);

                            //retrieving and calling selected method from calling activity
                            Class<?> callingActivityClassName = context.getClass();
                            // getDeclaredMethod looks only at the context's own class, so a
                            // matching method declared on a superclass is not found. Any
                            // exception, including NoSuchMethodException, is printed and
                            // swallowed.
                            Method callingActivityMethod = callingActivityClassName.getDeclaredMethod(callBackMethodName, boolean.class, String.class, int.class);
                            callingActivityMethod.invoke(context, isUnit, popupMenuTextView.getText(), viewPositionClickedForCallback);

                        } catch (Exception exceptionObj) {
                            exceptionObj.printStackTrace();
                        }

                        // This dismiss runs whether or not the reflective call succeeded.
                        customBuilderObj.dismiss();
                    }
                }
            });
            customBuilderObj.show();


        } catch (Exception exceptionObj) {
            exceptionObj.printStackTrace();
        }
    }

    /**
     * Reads the GPS permission flag from the preferences file the caller names; a flag that was
     * never set reads as false.
     */
    public static boolean isGPSAllowed(Context context, String sharedPrefName) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(sharedPrefName, 0);
        return sharedPrefs.getBoolean("GPS", false);
    }

    @SuppressLint("ApplySharedPref")
    public static void setGPSAllowed(Context context, boolean status, String sharedPrefName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(sharedPrefName, 0); // 0 - for private mode
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("GPS", status);
        editor.commit();
    }

    /**
     * Returns true only on the first call, then stores false under the "sprayLog" key, so every
     * later call on the same file returns false.
     */
    @SuppressLint("ApplySharedPref")
    public static boolean isAppRunningFirstTime(Context context, String sharedPrefName) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(sharedPrefName, 0);
        boolean isFirstTimeLaunch = sharedPrefs.getBoolean("sprayLog", true);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("sprayLog", false);
        editor.commit();

        return isFirstTimeLaunch;
    }

    /**
     * Sorts in place by name and then by formulation order. Collections.sort is stable, so
     * products sharing a formulation order stay alphabetical. For example, B(1), A(2), C(1)
     * becomes B, C, A after the name sort and then B, C, A after the order sort. Reversing the two
     * calls would lose the alphabetical tiebreak.
     */
    public static void arrangeProductsInFormulationOrder(ArrayList<ProductData> allSelectedProducts) {
        if (allSelectedProducts != null) {
            sortProductsByName(allSelectedProducts);
            sortProductsByOrder(allSelectedProducts);
        }
    }

    /**
     * Sorts by formulationOrder ascending with an explicit three-way comparison, so no subtraction
     * is needed that could overflow.
     */
    private static void sortProductsByOrder(ArrayList<ProductData> allSelectedProducts1) {
        Collections.sort(allSelectedProducts1, new Comparator<ProductData>() {

            @Override
            public int compare(ProductData p1, ProductData p2) {

                if (p1.formulationOrder < p2.formulationOrder) {
                    return -1;
                } else if (p1.formulationOrder > p2.formulationOrder) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }

    private static void sortProductsByName(ArrayList<ProductData> allSelectedProducts) {
        Collections.sort(allSelectedProducts, new Comparator<ProductData>() {

            @Override
            public int compare(ProductData p1, ProductData p2) {
                // A null product or null name ranks before any non-null one.
                if (p1 == null || p1.productName == null) // Null values to start of the list
                {
                    return -1;
                }

                if (p2 == null || p2.productName == null) // Null values to start of the list
                {
                    return 1;
                }
                return p1.productName.compareTo(p2.productName);
            }
        });
    }

    /**
     * Joins product IDs in list order with commas and no spaces; for example, IDs 12 and 7 give
     * "12,7". A null or empty list gives an empty string.
     */
    public static String getCommaSeperatedStringOfSelectedProductID(ArrayList<ProductData> allSelectedProducts) {
        StringBuilder commaSeparatedStringOfProductID = new StringBuilder("");

        if (allSelectedProducts != null) {

            for (int i = 0; i < allSelectedProducts.size(); i++) {
                ProductData product = allSelectedProducts.get(i);

                if (commaSeparatedStringOfProductID.length() == 0)
                    commaSeparatedStringOfProductID.append(product.productID);
                else {
                    commaSeparatedStringOfProductID.append(",");
                    commaSeparatedStringOfProductID.append(product.productID);
                }
            }
        }

        return commaSeparatedStringOfProductID.toString();
    }

    /**
     * Reorders the caller's list in place as a side effect, then joins the IDs in formulation
     * order.
     */
    public static String getCommaSeperatedProductIDs(ArrayList<ProductData> allSelectedProducts) {
        SharedMethod.arrangeProductsInFormulationOrder(allSelectedProducts);
        return SharedMethod.getCommaSeperatedStringOfSelectedProductID(allSelectedProducts);
    }

    /**
     * Returns true for any context without reading the stored "weather" flag.
     */
    public static boolean isUserPurchasedWeatherFeature(final Context context) {
        return true;
    }

    /**
     * Stores the flag in a preferences file named after the package. apply() writes
     * asynchronously, unlike the commit() used by most setters here.
     */
    public static void setUserInAppPurchased(final Context context, boolean isPurchased) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), 0);
        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
        sharedPrefEditor.putBoolean("weather", isPurchased);
        sharedPrefEditor.apply();
    }

    public static String getMixSheetShareDetails(Context context, MixSheetModel mixSheet, ArrayList<ProductData> productsData, String recipeName, boolean isSharedFromSprayLog) {
        // Returns null when either argument is null. Otherwise it changes the passed mixSheet by
        // removing every '/' from fieldSizeUnit, so the caller's model keeps the stripped unit
        // after this call.
        if (mixSheet != null && productsData != null) {
            // strip the slash from the field size unit
            mixSheet.fieldSizeUnit = mixSheet.fieldSizeUnit.replace("/", "");
            // a spray volume unit that already contains '/' is used as it is
            boolean shouldAppendFieldSizeUnit = mixSheet.sprayVolumeUnit.contains("/");
            // For example, with fieldSizeUnit "/acre" and sprayVolumeUnit "gal", the unit becomes
            // "gal/acre". A spray volume unit that already contains '/', such as "gal/acre", is
            // used unchanged.
            String sprayVolumeUnitString = mixSheet.sprayVolumeUnit + "/" + mixSheet.fieldSizeUnit;
            if (shouldAppendFieldSizeUnit) {
                sprayVolumeUnitString = mixSheet.sprayVolumeUnit;
            }

            StringBuilder sharingMessage = new StringBuilder();

            // The email_text resource must take six string arguments in this order. A nozzle that
            // is null, blank or the literal text "null" is shown as the na string.
            sharingMessage.append(String.format(context.getString(R.string.email_text),
                    mixSheet.mixSheetName,
                    recipeName,
                    getStringFormatForValue(mixSheet.fieldSize) + " " + mixSheet.fieldSizeUnit,
                    getStringFormatForValue(mixSheet.sprayVolume) + " " + sprayVolumeUnitString,
                    getStringFormatForValue(mixSheet.tankSize) + " " + mixSheet.tankSizeUnit,
                    mixSheet.nozzle != null && mixSheet.nozzle.trim().length() > 0 && !mixSheet.nozzle.equalsIgnoreCase("null") ? mixSheet.nozzle : context.getString(R.string.na)));

            for (int loopIndex = 0; loopIndex < productsData.size(); loopIndex++) {
                ProductData singleProduct = productsData.get(loopIndex);
                // The rate text is read before the per-load and per-field values are recalculated,
                // and perTank and perField are appended only after that recalculation has stored
                // them on the product.
                String productRateText = MixSheetCalculationManager.getFormattedRateForProduct(context, singleProduct);
                MixSheetCalculationManager.setValuesInPerLoadAndPerFieldsOfProduct(context, singleProduct, mixSheet);
                sharingMessage.append(singleProduct.productName)
                        .append(context.getString(R.string.rate_share_text))
                        .append(productRateText)
                        .append(context.getString(R.string.per_load_share_text))
                        .append(singleProduct.perTank)
                        .append(context.getString(R.string.per_field_share_text))
                        .append(singleProduct.perField)
                        .append(context.getString(R.string.epa_reg_share_text))
                        .append(singleProduct.epaReg != null && singleProduct.epaReg.trim().length() > 0 ? singleProduct.epaReg : context.getString(R.string.na))
                        .append(context.getString(R.string.rei_share_text))
                        .append(singleProduct.rei != null && singleProduct.rei.trim().length() > 0 && !singleProduct.rei.isEmpty() ? singleProduct.rei : context.getString(R.string.na))
                        .append("<br><br>");
            }
            // The mix sheet footer is left out when the text is being embedded in a spray log
            // share.
            if (!isSharedFromSprayLog)
                sharingMessage.append(context.getString(R.string.mixsheet_footer_text));

            return sharingMessage.toString();
        }
        return null;
    }

    /**
     * Whole numbers print without decimals and anything else is rounded to two places; for
     * example, 12.0 gives "12" and 12.345 goes to the two-place rounding helper. Because the
     * decimal part comes from floor, negative fractions such as -1.5 also take the rounding path.
     */
    private static String getStringFormatForValue(double input) {
        double value = getDecimalPartOfValue(input);
        if (value > 0) { // has decimal part
            return Utility.getStringRepresentationOfRoundedValuesUptoTwoDecimalPlaces(input);
        } else {
            return (int) input + "";
        }
    }

    /**
     * Builds the HTML body for sharing a spray log. It uses the na string for any field that is
     * missing or blank, and expects sprayLog to be non-null.
     */
    public static String getSprayLogDetails(Context context, SprayLogModel sprayLog, String recipeName) {

        String na = context.getString(R.string.na);
        StringBuilder addressDetails = new StringBuilder();
        addressDetails.append(sprayLog.locationName).append("<br><br>")
                .append(context.getString(R.string.spray_log_mixing_order_text)).append(recipeName).append("<br>")
                .append(context.getString(R.string.spray_log_date_text)).append(Utility.convertDateObjectInFormat(sprayLog.dateObject, "dd MMMM yyyy")).append("<br>")
                .append(context.getString(R.string.spray_log_start_time_text)).append(Utility.convertDateObjectInFormat(sprayLog.startTimeObject, "hh:mm:ssa")).append("<br>")
                .append(context.getString(R.string.spray_log_stop_time_text)).append(Utility.convertDateObjectInFormat(sprayLog.stopTimeObject, "hh:mm:ssa")).append("<br>")
                .append(context.getString(R.string.spray_log_intervals_text)).append(sprayLog.sprayInterval).append("<br>")
                .append(context.getString(R.string.spray_log_duration_text)).append(Utility.convertSecondsIntoHH_MM_SS(sprayLog.duration)).append("<br>");
        // Coordinates are printed only when both latitude and longitude are non-zero; if either is
        // zero, both are shown as na.
        if (sprayLog.latitude != 0 && sprayLog.longitude != 0) {
            addressDetails.append(context.getString(R.string.spray_log_location_name_text)).append(sprayLog.locationName).append(" (").append(sprayLog.latitude).append(", ").append(sprayLog.longitude).append(")<br>");
        } else {
            addressDetails.append(context.getString(R.string.spray_log_location_name_text)).append(sprayLog.locationName).append(" (").append(na).append(", ").append(na).append(")<br>");
        }

        // weather: temperature, condition and wind
        String weatherDetails = context.getString(R.string.spray_log_weather_text);
        String tabSpace = context.getString(R.string.share_tab_space);
        // The temperature is always present, falling back to na, while the condition is added only
        // when it has text.
        if (sprayLog.temperature != null && !sprayLog.temperature.trim().isEmpty()) {
            weatherDetails = weatherDetails + sprayLog.temperature;
        } else {
            weatherDetails = weatherDetails + na;
        }
        if (sprayLog.condition != null && !sprayLog.condition.trim().isEmpty()) {
            weatherDetails = weatherDetails + ",&nbsp;" + sprayLog.condition;
        }
        String windSpaces = context.getString(R.string.spray_log_wind_spacing_text);
        // Wind speed comes first, with the direction after it when present. A direction alone is
        // still shown, and only when both are missing does the line read na.
        if (sprayLog.windSpeed != null && !sprayLog.windSpeed.trim().isEmpty()) {
            weatherDetails = weatherDetails + windSpaces + "<br>Wind:&nbsp;" + sprayLog.windSpeed;
            if (sprayLog.windDirection != null && !sprayLog.windDirection.trim().isEmpty()) {
                weatherDetails = weatherDetails + "&nbsp;" + sprayLog.windDirection;
            }
        } else if (sprayLog.windDirection != null && !sprayLog.windDirection.trim().isEmpty()) {
            weatherDetails = weatherDetails + "<br>Wind:&nbsp;" + sprayLog.windDirection;
        } else {
            weatherDetails = weatherDetails + "<br>Wind:" + tabSpace + na;
        }
        addressDetails.append(weatherDetails);

        // The notes label comes from a string resource when notes exist, while the fallback line
        // uses a literal label with the shared tab spacing.
        if (sprayLog.notes != null && !sprayLog.notes.trim().isEmpty()) {
            addressDetails.append(context.getString(R.string.spray_log_notes_text)).append(sprayLog.notes).append("<br>");
        } else {
            addressDetails.append("<br>Notes:").append(tabSpace).append(na);
        }

        return addressDetails.toString();
    }

    /**
     * Get space length in spray log weather item
     *
     * @param spaceCount number of spaces to generate
     * @return String with required number of spaces in HTML;
     */
    public static StringBuilder getSpaces(int spaceCount) {
        // Returns spaceCount minus one non-breaking spaces; for example, 4 gives three, and 0 or 1
        // gives an empty builder.
        String SPACE = "&nbsp;";
        StringBuilder spaceStrings = new StringBuilder();

        for (int loopIndex = 0; loopIndex < spaceCount - 1; loopIndex++) {
            spaceStrings.append(SPACE);
        }

        return spaceStrings;
    }

    /**
     * Tag handler used while turning share HTML into styled text. An opening li tag adds a bullet
     * and two spaces, other opening tags add nothing, and every closing tag adds a newline.
     */
    public static void handleTag(Context context, boolean opening, String tag,
                                 Editable output) {
        if (opening) {
            if (tag.equals("li")) {
                SpannableString bullet = new SpannableString(
                        context.getString(R.string.bullet) + "  ");
                // Only the first character, the bullet, is coloured, using a colour read from a
                // resource as a parseable colour string.
                bullet.setSpan(new ForegroundColorSpan(Color.parseColor(context.getString(R.color.color_in_email))), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                output.append(bullet, 0, bullet.length());
            }
        } else {
            output.append("\n");
        }
    }

    //----------------------------------
    // Flurry Methods
    //----------------------------------
    public static void logSharingIntoFlurry(String key, String value) {
        // Wraps a single key and value in a map and logs it under the shared event; the two
        // methods below do the same for their own events.
        Map<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        logEventToFlurry(ApplicationConstants.SHARED_EVENT, params);
    }

    public static void logWeatherIntoFlurry(String key, String value) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        logEventToFlurry(ApplicationConstants.WEATHER_IN_APP_VIEW_EVENT, params);
    }


    public static void logMixSheetIntoFlurry(String key, String value) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        logEventToFlurry(ApplicationConstants.MIX_SHEET_CREATED_EVENT, params);
    }

    /**
     * The four overloads map directly onto the FlurryAgent.logEvent variants, for a plain event, a
     * timed event and events with parameters.
     */
    public static void logEventToFlurry(String eventName) {
        FlurryAgent.logEvent(eventName);
    }

    //we pass boolean value timed to start or another timed event end
    public static void logEventToFlurry(String eventName, boolean isTimed) {
        FlurryAgent.logEvent(eventName, isTimed);
    }

    public static void logEventToFlurry(String eventName, Map<String, String> parameters) {
        FlurryAgent.logEvent(eventName, parameters);
    }

    public static void logEventToFlurry(String eventName, Map<String, String> parameters, boolean isTimed) {
        FlurryAgent.logEvent(eventName, parameters, isTimed);
    }

    /**
     * Sends a recipe's name and product IDs with this device's id to the save endpoint as a GET
     * request. The cached copy is served first while the cache is refreshed in the background.
     */
    public static void sendRecipeToServer(final Context context, String recipeName, String commaSeperatedProductIDs) {
        HashMap<String, Object> requestDataForSendingMixToServer = new HashMap<>();
        requestDataForSendingMixToServer.put(precisionServiceResponse.GET_RECIPE.deviecid.getTag(), getDeviceID(context));
        requestDataForSendingMixToServer.put(precisionServiceResponse.GET_RECIPE.products.getTag(), commaSeperatedProductIDs); //comma seperated product IDs
        requestDataForSendingMixToServer.put(precisionServiceResponse.GET_RECIPE.recipeName.getTag(), recipeName);//mixsheet name

        // The sender is the context's Class object, not the context instance, and the callbacks
        // are named onSuccessResponse and onErrorResponse.
        SharedMethod.makeCallToWebService(
                context,
                context.getClass(),
                "onSuccessResponse",
                "onErrorResponse",
                requestDataForSendingMixToServer,
                RequestData.RequestType.REQUEST_TYPE_GET,
                RequestData.RequestSourceType.REQUEST_DATA_FROM_CACHE_AND_UPDATE_CACHE_IN_BACKGROUND,
                "saveRecipe.php",
                true
        );
    }

    //Default method that is required to be declared for server request
    public void onSuccessResponse(RequestData requestData) {

    }

    //Default method that is required to be declared for server request
    public void onErrorResponse(RequestData requestData) {

    }

    /**
     * Locale.US keeps month and AM/PM text in English whatever the device locale is.
     */
    public static String getCurrentDateTime(String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        return sdf.format(new Date());
    }

    /**
     * Converts a saved date into the "yyyy MM dd - hh:mm a" storage form. It accepts either that
     * form or the display form "MMM dd, yyyy - hh:mm a". Null or blank input gives an empty
     * string.
     */
    public static String getDateAndTimeForDatabaseEntry(String dateAndTime) {

        if (dateAndTime == null || dateAndTime.trim().equals(""))
            return "";

        // The storage form is tried first, and the display form is tried only when the first parse
        // returns null.
        Date dateObject = Utility.convertFormattedStringInDate(dateAndTime, "yyyy MM dd - hh:mm a");
        if (dateObject == null) {
            dateObject = Utility.convertFormattedStringInDate(dateAndTime, "MMM dd, yyyy - hh:mm a");
        }

        return Utility.convertDateObjectInFormat(dateObject, "yyyy MM dd - hh:mm a");
    }

    /**
     * Returns an empty string when any of the three arguments is blank; otherwise the conversion
     * is left to Utility.
     */
    public static String getDateInFormat(String date, String initialFormat, String requiredFormat) {

        if (date.trim().equals("") || initialFormat.trim().equals("") || requiredFormat.trim().equals("")) {
            return "";
        }
        return Utility.convertDateStringInFormat(date, initialFormat, requiredFormat);
    }

    /**
     * Describes how long ago a mix sheet was saved, in minutes or hours if it was saved today, as
     * yesterday with the time, or otherwise as the full date and time. Null or empty input gives a
     * fixed "not available" message.
     */
    public static String getTimeDifference(String savedDateAndTime) {
        String noDateAvailable = "Saved date not available";
        if (savedDateAndTime == null || savedDateAndTime.equals("")) {
            return noDateAvailable;
        } else {
            String formattedString = null;
            // This is the display pattern with its comma removed, used to read saved strings that
            // lack the comma.
            String requiredFormat = "MMM dd, yyyy - hh:mm a".replace(",", "");
            String currentFormat = "MMM dd, yyyy - hh:mm a";
            if (savedDateAndTime.contains(",")) {
                formattedString = Utility.convertDateStringInFormat(savedDateAndTime, currentFormat, currentFormat);
            } else {
                formattedString = Utility.convertDateStringInFormat(savedDateAndTime, requiredFormat, currentFormat);
            }

            // Both branches produce the "MMM dd, yyyy - hh:mm a" form, where characters 0 to 11
            // are "MMM dd, yyyy" and 15 to 22 are "hh:mm a". The two substrings rely on those
            // fixed widths.
            String prefixOfDateString = "Saved on " + formattedString.substring(0, 12) + " at " + formattedString.substring(15, 23);

            try {
                requiredFormat = "MMM dd, yyyy - hh:mm a";
                Date currentDate = new Date();
                Date dateObjectFromString = Utility.convertFormattedStringInDate(savedDateAndTime, requiredFormat);
                // The elapsed milliseconds are split into whole days, then the remaining hours,
                // then the remaining minutes; for example, 30 hours gives 1 day and 6 hours.
                long timeDifference = currentDate.getTime() - dateObjectFromString.getTime();
                int numberOfDays = (int) (timeDifference / ApplicationConstants.MILLISECONDS_IN_A_DAY);
                int numberOfHours = (int) ((timeDifference - (ApplicationConstants.MILLISECONDS_IN_A_DAY * numberOfDays)) / ApplicationConstants.MILLISECONDS_IN_AN_HOUR);
                int numberOfMinutes = (int) (timeDifference - (ApplicationConstants.MILLISECONDS_IN_A_DAY * numberOfDays) - (ApplicationConstants.MILLISECONDS_IN_AN_HOUR * numberOfHours)) / ApplicationConstants.MILLISECONDS_IN_A_MINUTE;
                // Anything more than two days old shows the full date and skips the today and
                // yesterday checks.
                if (numberOfDays > 2) {
                    return prefixOfDateString;
                } else if (DateUtils.isToday(dateObjectFromString.getTime())) {
                    if (numberOfHours > 0)
                        return "Saved " + numberOfHours + " hour(s) ago";
                    else if (numberOfHours == 0)
                        return "Saved " + numberOfMinutes + " minute(s) ago";
                } else if (isYesterday(dateObjectFromString, currentDate)) {
                    // Only the time is taken from the formatted string here, using the same
                    // offsets as the full date prefix.
                    String yesterdayTimeString = "Saved yesterday";
                    String timeString = " at " + formattedString.substring(15, 23);
                    return yesterdayTimeString + timeString;
                }
                // This also covers a save from two days back that is neither today nor yesterday.
                return prefixOfDateString;
            } catch (Exception e) {
                e.printStackTrace();
                return prefixOfDateString;
            }
        }
    }

    /**
     * Counts a date as yesterday when it falls one calendar day before now, measured in the
     * default time zone.
     */
    private static boolean isYesterday(Date dateToCheck, Date now) {
        Calendar nowCalendar = Calendar.getInstance();
        Calendar dateC = Calendar.getInstance();
        nowCalendar.setTime(now);
        dateC.setTime(dateToCheck);
        // Within one year, a day-of-year difference of exactly 1 is enough; for example, day 32
        // against day 31.
        if (dateToCheck.getYear() == now.getYear()) {
            if (nowCalendar.get(Calendar.DAY_OF_YEAR) - dateC.get(Calendar.DAY_OF_YEAR) == 1) {
                return true;
            }
        } else {
            // Across a year boundary, only 31 December compared with 1 January counts.
            if (nowCalendar.get(Calendar.MONTH) == Calendar.JANUARY && dateC.get(Calendar.MONTH) == Calendar.DECEMBER) {
                if (nowCalendar.get(Calendar.DAY_OF_MONTH) == 1 && dateC.get(Calendar.DAY_OF_MONTH) == 31) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Both typeface getters ask FontManager for an asset font by file name.
     */
    public static Typeface getHelveticaLightTypeFace(Context context) {
        String requiredTypefaceName = "helveticaltstdlight.ttf";
        Typeface requiredTypeface = FontManager.getInstance(context).getTypeface(requiredTypefaceName);

        return requiredTypeface;
    }

    public static Typeface getHelveticaCondensedTypeFace(Context context) {
        String requiredTypefaceName = "helveticaltstdlightcond.ttf";
        Typeface requiredTypeface = FontManager.getInstance(context).getTypeface(requiredTypefaceName);

        return requiredTypeface;
    }

    /**
     * 0 means Fahrenheit and any other value means Celsius.
     */
    public static String getTemperatureUnit(Context context, int tempUnit) {
        if (tempUnit == 0) {
            return context.getString(R.string.fahrenheit);
        } else {
            return context.getString(R.string.celcius);
        }
    }

    /**
     * The launch count lives in the SplashScreen preferences file under a key taken from a string
     * resource; the commit result is returned.
     */
    public static boolean setAppLaunchCountInSharedPreferences(Context context, int launchCount) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(SplashScreen.class.getSimpleName(), Context.MODE_PRIVATE); // 0 - for private mode
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(context.getString(R.string.app_launch_count), launchCount);
        boolean isSavedSuccessfully = editor.commit();
        return isSavedSuccessfully;
    }

    /**
     * Returns 0 until a count has been saved.
     */
    public static int getAppLaunchCountFromSharedPreferences(Context context) {
        SharedPreferences sharedPreferances = context.getSharedPreferences(SplashScreen.class.getSimpleName(), Context.MODE_PRIVATE); // 0 - for private mode
        int launchCount = sharedPreferances.getInt(context.getString(R.string.app_launch_count), 0);
        return launchCount;
    }

    /*
     * @Description
     * double value passed as a parameter
     * @param
     * (double) value
     * @return
     * (double) decimal value of parameter passed
     */
    public static double getDecimalPartOfValue(double value) {
        // Uses floor, so the result is always between 0 and 1; for example, 3.75 gives 0.75 and
        // -1.25 gives 0.75.
        return (value - Math.floor(value));
    }

    /**
     * Converts the storage form back into the display form, the reverse of
     * getDateAndTimeForDatabaseEntry.
     */
    public static String getFormattedDate(String date) {
        return SharedMethod.getDateInFormat(date, "yyyy MM dd - hh:mm a", "MMM dd, yyyy - hh:mm a");
    }

    /**
     * Returns true only when an active network exists and reports a connection.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Every private preference accessor below reads or writes the SplashScreen preferences file; a
     * missing string reads as empty.
     */
    private static String getStringFromPreferences(Context context, String key) {
        SharedPreferences sharedPreferances = context.getSharedPreferences(SplashScreen.class.getSimpleName(), Context.MODE_PRIVATE); // 0 - for private mode
        String requiredString = sharedPreferances.getString(key, "");
        return requiredString;
    }

    private static boolean setStringInPreferences(Context context, String key, String value) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(SplashScreen.class.getSimpleName(), Context.MODE_PRIVATE); // 0 - for private mode
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null value is stored as an empty string, so the getters return "" both for a null
        // value and for a key never written.
        editor.putString(key, (value == null ? "" : value));
        return editor.commit();
    }

    private static boolean getBooleanFromPreferences(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SplashScreen.class.getSimpleName(), Context.MODE_PRIVATE); // 0 - for private mode
        boolean requiredBoolean = sharedPreferences.getBoolean(key, false);
        return requiredBoolean;
    }

    private static boolean setBooleanInPreferences(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SplashScreen.class.getSimpleName(), Context.MODE_PRIVATE); // 0 - for private mode
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static void saveDeviceID(Context context, String deviceId) {
        setStringInPreferences(context, "deviceID", deviceId);
    }

    public static void saveUserID(Context context, String userId) {
        setStringInPreferences(context, "userID", userId);
    }

    /**
     * Clears the whole SplashScreen file, which removes the launch count, device id, user id,
     * sign-in status and first-login flag together. Preferences kept in other files are left
     * untouched.
     */
    public static boolean clearSharedPreference(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SplashScreen.class.getSimpleName(), Context.MODE_PRIVATE); // 0 - for private mode
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        boolean isRemoved = editor.commit();
        return isRemoved;
    }

    public static void saveUserStatus(Context context, boolean isSigned) {
        setBooleanInPreferences(context, "userStatus", isSigned);
    }

    public static boolean getUserStatus(Context context) {
        return getBooleanFromPreferences(context, "userStatus");
    }

    /**
     * Returns the id saved by saveDeviceID, not the ANDROID_ID, and an empty string if nothing was
     * saved.
     */
    public static String getApiDeviceID(Context context) {
        return getStringFromPreferences(context, "deviceID");
    }

    public static String getUserID(Context context) {
        return getStringFromPreferences(context, "userID");
    }

    /**
     * Reads success from a newly constructed APISignInModel and sets loginStatus to true only when
     * it is true.
     */
    public void checkLoginStatus() {
        APISignInModel APISignInModel = new APISignInModel();
        if (APISignInModel.success) {
            loginStatus = true;
        }
    }


    /**
     * Maps a JSON string onto an instance of classModel with Gson.
     */
    public static <T> T parseResponseData(String response, Class<T> classModel) {
        Gson gson = new Gson();
        return gson.fromJson(response, classModel);
    }

    /**
     * TypeToken.getParameterized builds the full List<clazz> type, so Gson creates real clazz
     * elements rather than generic maps. Null input returns null without calling Gson.
     */
    public static <T> List<T> parseResponseDataToList(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }

    /**
     * Returns false until setFirstTimeAfterLoggin has stored a value in the SplashScreen file.
     */
    public static boolean isFirstTimeAfterLoggin(Context context){
        return getBooleanFromPreferences(context,"isFirst");
    }
    public static void setFirstTimeAfterLoggin(Context context,boolean isFirst){
        setBooleanInPreferences(context,"isFirst",isFirst);
    }
}
