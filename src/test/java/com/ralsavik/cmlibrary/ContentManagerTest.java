/*
 * Tests the content manager's request path against an HTTP server on a free loopback port, started
 * before each test and stopped after it. The server's single handler records the query, content
 * type and body of each request, counts it, and replies with the current status and either the
 * image bytes or the text body. request() builds a RequestData aimed at that server, with this
 * test as sender and onSuccess/onError as the named callbacks; these append to calls and keep
 * lastRequest. send() hands the request to the shared ContentManager, then runs the main looper
 * until the shared web request queue is empty.
 */
package com.ralsavik.cmlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;

import com.ralsavik.cmlibrary.RequestData.RequestSourceType;
import com.ralsavik.cmlibrary.RequestData.RequestType;
import com.ralsavik.cmlibrary.image_manager.ImageManager;
import com.ralsavik.cmlibrary.webrequestlibrary.WebRequestQueue;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * ContentManager against a small HTTP server on this machine. The sender is the test itself.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentManagerTest {

    private HttpServer server;
    /**
     * These fields are volatile because the server's handler writes or reads them on its own
     * thread while the test thread reads or changes them; a change made between two sends applies
     * to the next request.
     */
    private volatile int status = 200;
    private volatile String responseBody = "{\"success\":true}";
    /**
     * When non-null, these bytes are served for every path in place of responseBody.
     */
    private volatile byte[] image;
    private volatile int requests;
    private volatile String lastQuery, lastContentType, lastBody;
    /**
     * Callbacks in the order they ran, as "success " plus the response data or "error " plus the
     * response code, so one list comparison checks both which method ran and how many times.
     */
    private final List<String> calls = new ArrayList<>();
    private RequestData lastRequest;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; request() reads the chosen one back through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Context "/" matches every path, so both /webservices/call.php and the image path reach
        // this handler.
        server.createContext("/", exchange -> {
            lastQuery = exchange.getRequestURI().getRawQuery();
            lastContentType = exchange.getRequestHeaders().getFirst("Content-Type");
            // A GET gives an empty body here; lastBody stays null only while no request has
            // reached the server.
            lastBody = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
            requests++;
            byte[] reply = image != null ? image : responseBody.getBytes(StandardCharsets.UTF_8);
            // The exact reply length is sent, so the client reads a fixed-length body.
            exchange.sendResponseHeaders(status, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Public, and named by the string given to setOnResponseSelector, so renaming it breaks that
     * link.
     */
    public void onSuccess(RequestData requestData) {
        calls.add("success " + requestData.responseData);
        lastRequest = requestData;
    }

    public void onError(RequestData requestData) {
        calls.add("error " + requestData.responseCode);
        lastRequest = requestData;
    }

    private RequestData request(Context context, RequestType type, RequestSourceType sourceType) {
        RequestData requestData = new RequestData(context);
        requestData.baseURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/webservices/";
        requestData.webServiceURL = "call.php";
        requestData.sender = this;
        requestData.setOnResponseSelector("onSuccess");
        requestData.setOnErrorSelector("onError");
        requestData.requestType = type;
        // Some tests pass null here, so the content manager's handling of a null source type is
        // exercised too.
        requestData.requestSourceType = sourceType;
        return requestData;
    }

    //- Idles the main looper until the request has had its last callback
    private void send(RequestData requestData) throws InterruptedException {
        ContentManager.getSharedInstance().getContentForRequestObject(requestData);
        awaitCallbacks();
    }

    /**
     * Polls up to 1000 times with 10 ms sleeps, about 10 s, idling the main looper each time so
     * callbacks posted to it can run. The last idle runs callbacks posted after the queue emptied.
     */
    private void awaitCallbacks() throws InterruptedException {
        for (int i = 0; i < 1000 && WebRequestQueue.getSharedInstance().getQueueSize() > 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, WebRequestQueue.getSharedInstance().getQueueSize());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static HashMap<String, Object> map(String key, Object value) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    @Test
    public void postReachesTheServerAndCallsTheSuccessMethodWithTheJson() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RequestData requestData = request(activity, RequestType.REQUEST_TYPE_POST, RequestSourceType.REQUEST_DATA_FROM_URL);
        requestData.postData = map("userID", 7);
        requestData.isLoader = true;
        // Called directly rather than through send() so the loader dialog can be checked while the
        // request is still pending.
        ContentManager.getSharedInstance().getContentForRequestObject(requestData);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        awaitCallbacks();

        assertEquals(Arrays.asList("success {\"success\":true}"), calls);
        assertEquals(true, ((org.json.JSONObject) lastRequest.responseData).getBoolean("success"));
        assertEquals(200, lastRequest.responseCode);
        assertEquals("application/x-www-form-urlencoded", lastContentType);
        // postData without files is sent form-encoded, so the map {userID: 7} becomes exactly
        // userID=7.
        assertEquals("userID=7", lastBody);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void filesMakeAMultipartPost() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "MixTank_DB");
        FileUtils.writeStringToFile(file, "database bytes", StandardCharsets.UTF_8);
        // No source type is set, yet the request still reaches the server.
        RequestData requestData = request(RuntimeEnvironment.getApplication(), RequestType.REQUEST_TYPE_POST, null);
        requestData.postData = map("userID", 7);
        // Naming a file in files switches the POST to multipart, carrying the plain fields and the
        // file together.
        requestData.files = map("file", file.getPath());
        send(requestData);

        assertEquals(1, calls.size());
        assertTrue(lastContentType.startsWith("multipart/form-data"));
        assertTrue(lastBody.contains("name=\"userID\""));
        assertTrue(lastBody.contains("filename=\"MixTank_DB\""));
        assertTrue(lastBody.contains("database bytes"));
    }

    @Test
    public void httpErrorCallsOnlyTheErrorMethod() throws Exception {
        status = 500;
        RequestData requestData = request(RuntimeEnvironment.getApplication(), RequestType.REQUEST_TYPE_GET, RequestSourceType.REQUEST_DATA_FROM_URL);
        requestData.getData = map("productID", 12);
        send(requestData);

        // getData is sent as the query string, not as the body.
        assertEquals("productID=12", lastQuery);
        assertEquals(Arrays.asList("error 500"), calls);
    }

    @Test
    public void cacheAnswersWhenTheServerFailsAndComesBeforeTheServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        responseBody = "{\"n\":1}";
        // First request: the server answers 200 with {"n":1}, giving one success.
        send(request(context, RequestType.REQUEST_TYPE_GET, RequestSourceType.REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE_IF_FAIL_THEN_REQUEST_DATA_FROM_CACHE));
        status = 500;
        // Second request: the server fails with 500, so this source type answers from the cache
        // with {"n":1} and onError is not called.
        send(request(context, RequestType.REQUEST_TYPE_GET, RequestSourceType.REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE_IF_FAIL_THEN_REQUEST_DATA_FROM_CACHE));
        status = 200;
        responseBody = "{\"n\":2}";
        // The cache is read first, giving {"n":1}, then the server's new {"n":2} follows, so this
        // one request makes two success callbacks and four in total.
        send(request(context, RequestType.REQUEST_TYPE_GET, RequestSourceType.REQUEST_DATA_FROM_CACHE_THEN_REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE));

        assertEquals(Arrays.asList("success {\"n\":1}", "success {\"n\":1}", "success {\"n\":1}", "success {\"n\":2}"), calls);
    }

    @Test
    public void thePairAsQueryOrAsPostDataGivesDifferentCacheKeys() {
        RequestData get = request(RuntimeEnvironment.getApplication(), RequestType.REQUEST_TYPE_GET, null);
        get.getData = map("productID", 12);
        RequestData post = request(RuntimeEnvironment.getApplication(), RequestType.REQUEST_TYPE_POST, null);
        post.postData = map("productID", 12);
        // Same key and value, so the keys differ only because of request type or where the pair is
        // carried.
        assertNotEquals(new CacheKeyGenerator().createKeyUsingRequestData(get), new CacheKeyGenerator().createKeyUsingRequestData(post));
    }

    @Test
    public void offlineShowsTheMessageAndCallsTheErrorMethod() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With no active network the device counts as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RequestData requestData = request(context, RequestType.REQUEST_TYPE_GET, RequestSourceType.REQUEST_DATA_FROM_URL);
        requestData.messageForNoNetwork = "No network";
        send(requestData);

        assertEquals("No network", ShadowToast.getTextOfLatestToast());
        // A response code of -1 with a null lastBody shows the error came without any request
        // reaching the server.
        assertEquals(Arrays.asList("error -1"), calls);
        assertNull(lastBody);
    }

    @Test
    public void imageIsDownloadedOnceAndSetAsTheSource() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 2×2 RGB image encoded as PNG; any valid image works here.
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        image = png.toByteArray();
        Context context = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 2; i++) {
            ImageView imageView = new ImageView(context);
            ImageManager imageManager = new ImageManager("http://127.0.0.1:" + server.getAddress().getPort() + "/p.png", "2018");
            imageManager.mImageSetType = ImageManager.ImageSetType.Src;
            imageManager.execute(context, imageView);
            // Waits up to about 10 s for the drawable, since loading runs off the main thread.
            for (int j = 0; j < 1000 && imageView.getDrawable() == null; j++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(imageView.getDrawable());
        }
        // Both loops used the same URL, but the server saw one request, so the second image came
        // without a download.
        assertEquals(1, requests);
    }
}
