/*
 * Each request goes through three stages. getContentForRequestObject shows the optional loader and
 * queues the work. On a queue thread, loadContent uses the RequestSourceType to decide whether to
 * read the cache, call the network and write the cache. deliver then posts each outcome to the
 * main thread, where callSender invokes the sender's named method by reflection. Result holds one
 * outcome and counts as a success only for a 2xx status whose body parses as a JSON object; only
 * such bodies are written to the cache or accepted when read back. RequestData is both input and
 * output, since deliver writes the status, error and parsed JSON into it before the callback.
 */
package com.ralsavik.cmlibrary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.ralsavik.cmlibrary.webrequestlibrary.WebRequestQueue;
import com.ralsavik.utility.Utility;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Performs the requests that RequestData describes on WebRequestQueue's threads, and calls the
 * sender's success or error method back on the main thread: exactly one of them per network
 * attempt, success for an HTTP 2xx response whose body is a JSON object. Responses are cached in
 * the app's cache folder under CacheKeyGenerator's key, as the request's RequestSourceType asks.
 */
public class ContentManager {

    /**
     * Created lazily, under the class lock, by getSharedInstance.
     */
    private static ContentManager sharedInstance;

    /**
     * One client serves every request, so they share OkHttp's connection pool; a connect or read
     * timeout surfaces as an IOException and becomes a failed Result.
     */
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();

    public static synchronized ContentManager getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new ContentManager();
        }
        return sharedInstance;
    }

    /**
     * Returns at once; the request counts in WebRequestQueue until its last callback is posted. A null
     * webServiceURL counts as "".
     */
    public void getContentForRequestObject(final RequestData requestData) {
        // Replaced in place so that baseURL + webServiceURL never ends in the text "null".
        if (requestData.webServiceURL == null) {
            requestData.webServiceURL = "";
        }
        // Created on the calling thread before queuing, so it shows while the request waits its
        // turn.
        final ProgressDialog loader = showLoader(requestData);
        WebRequestQueue.getSharedInstance().addRequest(new Runnable() {
            @Override
            public void run() {
                try {
                    loadContent(requestData, loader);
                } finally {
                    // In finally so that the queue's count drops even when loadContent throws.
                    WebRequestQueue.getSharedInstance().requestFinished();
                }
            }
        });
    }

    private void loadContent(RequestData requestData, ProgressDialog loader) {
        RequestData.RequestSourceType sourceType = requestData.requestSourceType;
        File cacheFile = null;
        Result cached = null;
        // The cache is used only for a non-null type other than plain URL; otherwise cacheFile
        // stays null and nothing is written.
        if (sourceType != null && sourceType != RequestData.RequestSourceType.REQUEST_DATA_FROM_URL) {
            cacheFile = getCacheFile(requestData);
            cached = readCache(cacheFile);
        }
        boolean inBackground = sourceType == RequestData.RequestSourceType.REQUEST_DATA_FROM_CACHE_AND_UPDATE_CACHE_IN_BACKGROUND;
        // The cached answer goes out first, but not as the last delivery, so the loader stays up;
        // with the CACHE_THEN type the network result follows as a second callback.
        if (cached != null && (inBackground
                || sourceType == RequestData.RequestSourceType.REQUEST_DATA_FROM_CACHE_THEN_REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE)) {
            deliver(requestData, cached, false, null);
        }

        Result result;
        // Offline there is no request: the Result has responseCode -1, fails, and a toast may
        // show.
        if (Utility.isNetworkConnected(requestData.context)) {
            result = request(requestData);
        } else {
            result = new Result("No network connection");
            showNoNetworkMessage(requestData);
        }
        // Only a successful response overwrites the cache, so a failed refresh keeps the previous
        // copy.
        if (result.isSuccessful() && cacheFile != null) {
            writeCache(cacheFile, result.body);
        }

        if (cached != null && inBackground) {
            //- The cached response was the answer; the network only refreshed the cache
            result = null;
        } else if (cached != null && !result.isSuccessful() && sourceType
                == RequestData.RequestSourceType.REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE_IF_FAIL_THEN_REQUEST_DATA_FROM_CACHE) {
            // Example: the network answers 500 while the cache holds a JSON object, so the
            // sender's success method receives the cached JSON with responseCode 200.
            result = cached;
        }
        // The last delivery always happens so that the loader is dismissed on every path; with a
        // null result it calls no sender.
        deliver(requestData, result, true, loader);
    }

    private Result request(RequestData requestData) {
        // try-with-resources closes the response; buildRequest runs inside the try, so a malformed
        // URL also ends as a failed Result.
        try (Response response = httpClient.newCall(buildRequest(requestData)).execute()) {
            // The whole body is read into memory before the response closes.
            Result result = new Result(response.code(), response.message(), response.body().string());
            LHTLogger.debug(response.request().url() + " -> " + response.code());
            return result;
        } catch (IOException | RuntimeException e) {
            LHTLogger.debug(requestData.baseURL + requestData.webServiceURL + " -> " + e);
            return new Result(e.toString());
        }
    }

    /**
     * GET sends getData in the query string; POST sends postData as a form, or as multipart form
     * data with the files (field name to local file path) when files is set.
     */
    private static Request buildRequest(RequestData requestData) {
        // HttpUrl.get throws IllegalArgumentException for text that is not an http or https URL,
        // and request catches it.
        HttpUrl url = HttpUrl.get(requestData.baseURL + requestData.webServiceURL);
        // Any type other than POST is sent as a GET, the Request.Builder default.
        if (requestData.requestType != RequestData.RequestType.REQUEST_TYPE_POST) {
            HttpUrl.Builder urlBuilder = url.newBuilder();
            if (requestData.getData != null) {
                for (Map.Entry<String, Object> entry : requestData.getData.entrySet()) {
                    // String.valueOf turns a null value into the text "null".
                    urlBuilder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            return new Request.Builder().url(urlBuilder.build()).build();
        }

        RequestBody body;
        // A non-null files map, even an empty one, selects multipart; empty with no postData
        // leaves no parts, which MultipartBody.build rejects with IllegalStateException.
        if (requestData.files != null) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (requestData.postData != null) {
                for (Map.Entry<String, Object> entry : requestData.postData.entrySet()) {
                    multipart.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            for (Map.Entry<String, Object> entry : requestData.files.entrySet()) {
                // The file is read only when the body is written, so a missing file fails during
                // the call as an IOException.
                File file = new File(String.valueOf(entry.getValue()));
                // The part's filename is the last path segment, for example "/sdcard/a/photo.jpg"
                // gives "photo.jpg".
                multipart.addFormDataPart(entry.getKey(), file.getName(),
                        RequestBody.create(MediaType.get("application/octet-stream"), file));
            }
            body = multipart.build();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            if (requestData.postData != null) {
                for (Map.Entry<String, Object> entry : requestData.postData.entrySet()) {
                    form.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            body = form.build();
        }
        return new Request.Builder().url(url).post(body).build();
    }

    /**
     * Posts the outcome to the main thread. The last delivery of a request also hides its loader; a
     * null result then calls nobody.
     */
    private static void deliver(final RequestData requestData, final Result result, final boolean isLast,
                                final ProgressDialog loader) {
        // Posts from one thread run in order on the main looper, so a cached delivery always
        // precedes the network one.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The Activity cast is reached only when a loader exists, and showLoader makes one
                // only for an Activity context.
                if (isLast && loader != null && loader.isShowing() && !((Activity) requestData.context).isDestroyed()) {
                    loader.dismiss();
                }
                if (result == null) {
                    return;
                }
                // Written before the callback so that the sender reads the outcome from its
                // argument; a cache fallback overwrites these fields with 200 and "OK".
                requestData.responseCode = result.responseCode;
                requestData.responseStatusMessage = result.statusMessage;
                requestData.error = result.error;
                requestData.responseData = result.json;
                callSender(requestData, result.isSuccessful()
                        ? requestData.onResponseSelector : requestData.onErrorSelector);
            }
        });
    }

    /**
     * Calls the sender's public void methodName(RequestData); a missing method is logged.
     */
    private static void callSender(RequestData requestData, String methodName) {
        // With no selector or no sender, the outcome is dropped without a log.
        if (methodName == null || requestData.sender == null) {
            return;
        }
        Method method;
        try {
            // getMethod finds only public methods, inherited ones included, that take exactly one
            // RequestData.
            method = requestData.sender.getClass().getMethod(methodName, RequestData.class);
        } catch (NoSuchMethodException e) {
            Log.e("ContentManager", "No method " + methodName + "(RequestData) in "
                    + requestData.sender.getClass().getName());
            return;
        }
        try {
            method.setAccessible(true);
            method.invoke(requestData.sender, requestData);
        } catch (InvocationTargetException e) {
            // An exception from the sender's method is rethrown on the main thread with its
            // original cause.
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static ProgressDialog showLoader(RequestData requestData) {
        if (!requestData.isLoader || !(requestData.context instanceof Activity)
                || ((Activity) requestData.context).isFinishing()) {
            return null;
        }
        ProgressDialog loader = new ProgressDialog(requestData.context);
        loader.setIndeterminate(true);
        // Not cancelable, so it stays up until the last delivery dismisses it.
        loader.setCancelable(false);
        loader.show();
        return loader;
    }

    private static void showNoNetworkMessage(final RequestData requestData) {
        // A null message means no toast; the failed result is still delivered.
        if (requestData.messageForNoNetwork == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(requestData.context, requestData.messageForNoNetwork, Toast.LENGTH_LONG).show();
            }
        });
    }

    private static File getCacheFile(RequestData requestData) {
        // A name-based UUID turns any key into a fixed-length file name, so the same key always
        // maps to the same file.
        String key = new CacheKeyGenerator().createKeyUsingRequestData(requestData);
        return new File(new File(requestData.context.getCacheDir(), "cmlibrary"),
                UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString());
    }

    private static Result readCache(File cacheFile) {
        if (!cacheFile.exists()) {
            return null;
        }
        try {
            // The stored body is wrapped as 200 OK so that the same success rule applies; a file
            // that does not parse reads as no cache.
            Result cached = new Result(200, "OK", FileUtils.readFileToString(cacheFile, StandardCharsets.UTF_8));
            return cached.isSuccessful() ? cached : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static void writeCache(File cacheFile, String body) {
        try {
            FileUtils.writeStringToFile(cacheFile, body, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e("ContentManager", "Could not cache the response", e);
        }
    }

    //- One response: HTTP status (-1 without one), body, parsed JSON object and failure text
    private static class Result {
        /**
         * -1 marks that no HTTP response exists, and such a Result always fails isSuccessful.
         */
        int responseCode = -1;
        String statusMessage;
        String body;
        String error;
        JSONObject json;

        Result(String error) {
            this.error = error;
        }

        Result(int responseCode, String statusMessage, String body) {
            this.responseCode = responseCode;
            this.statusMessage = statusMessage;
            this.body = body;
            try {
                json = new JSONObject(body);
            } catch (JSONException e) {
                // A body that is not a JSON object, such as "[1]", leaves json null and records
                // the parse message.
                error = e.getMessage();
            }
            // A status error replaces any parse error: a 404 "Not Found" with an HTML body gives
            // the error "404 Not Found".
            if (responseCode < 200 || responseCode > 299) {
                error = responseCode + " " + statusMessage;
            }
        }

        boolean isSuccessful() {
            return responseCode >= 200 && responseCode <= 299 && json != null;
        }
    }
}
