package com.ralsavik.cmlibrary;

import android.content.Context;

import java.util.HashMap;

/**
 * One web request for ContentManager: where it goes, what it sends, how it uses the cache and
 * which public methods of the sender, each taking this RequestData, receive the outcome.
 * ContentManager fills the result fields just before it calls the sender back.
 */
public class RequestData {

    public enum RequestType {
        REQUEST_TYPE_GET, REQUEST_TYPE_POST
    }

    public enum RequestSourceType {
        //- Network only
        REQUEST_DATA_FROM_URL,
        //- Network; a successful response is also stored in the cache
        REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE,
        //- As above; when the network fails, a cached response is delivered as a success
        REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE_IF_FAIL_THEN_REQUEST_DATA_FROM_CACHE,
        //- A cached response (if any) is delivered first, then the network's, which is stored
        REQUEST_DATA_FROM_CACHE_THEN_REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE,
        //- A cached response, if any, is delivered and the network only refreshes the cache
        REQUEST_DATA_FROM_CACHE_AND_UPDATE_CACHE_IN_BACKGROUND
    }

    public enum ResponseDataType {
        RESPONSE_TYPE_JSON
    }

    //- Shows the loader and the no-network message, and locates the cache
    final Context context;

    //- The request goes to baseURL + webServiceURL
    public String baseURL;
    public String webServiceURL;
    public Object sender;
    public String messageForNoNetwork;
    //- Set by callers; ContentManager has a single alert style and a single HTTP client
    public boolean isIphoneAlert;
    public boolean useVolley;
    public boolean bypassHTTPSCertification;
    public boolean isLoader;
    //- getData goes in the query string, postData in the form body; files maps a field name to a
    //- local file path and makes the POST multipart
    public HashMap<String, Object> getData;
    public HashMap<String, Object> postData;
    public HashMap<String, Object> files;
    public String putData;
    public RequestSourceType requestSourceType = RequestSourceType.REQUEST_DATA_FROM_URL;
    public RequestType requestType = RequestType.REQUEST_TYPE_GET;
    public ResponseDataType responseDataType = ResponseDataType.RESPONSE_TYPE_JSON;

    //- Results: the parsed JSONObject, the HTTP status (-1 without a response) and the failure
    public Object responseData;
    public int responseCode;
    public String responseStatusMessage;
    public String error;

    String onResponseSelector;
    String onErrorSelector;

    public RequestData(Context context) {
        this.context = context;
    }

    public void setOnResponseSelector(String methodName) {
        onResponseSelector = methodName;
    }

    public void setOnErrorSelector(String methodName) {
        onErrorSelector = methodName;
    }
}
