/*
 * An activity creates a WebView with its own client that records page starts and finishes. After
 * the core starts and the activity is set up, the test checks the WebView was hooked and drives
 * the client the WebView now has through a page start, a failed image and a page finish. It then
 * checks that the app's client still saw start and finish, that generation 1's network events hold
 * Before and Complete for the page URL and no Error, and that a hidden-views message through the
 * JavaScript interface adds one secure view once the main looper runs.
 */
package com.jalvibex.library.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.LaunchOptions;
import com.jalvibex.library.events.JalvibexLogLevel;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A WebView in a host's activity is found and hooked as the activity starts; the WebView calls
 * its client as a page loads (Robolectric's WebView loads nothing).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebViewTrackingTest {
    /**
     * The page URL; the failing image is this URL with ".png" added.
     */
    private static final String URL = "https://www.example.com/page";

    public static class WebViewActivity extends Activity {
        /**
         * Filled only by the app's own client, in call order.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Package-private so the test can reach the WebView.
         */
        WebView webView;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            webView = new WebView(this);
            // Set in onCreate, before the core hooks the WebView; the calls list shows whether the
            // hooked client still passes the calls on.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    calls.add("started " + url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    calls.add("finished " + url);
                }
            });
            // As the content view, the WebView is in the activity's window when the activity
            // starts.
            setContentView(webView);
        }
    }

    @After
    public void stopCore() {
        JalvibexCore.getInstance().stop();
    }

    @Test
    public void pageLoadsBecomeNetworkEventsAndReachTheAppsClient() throws Exception {
        JalvibexCore core = JalvibexCore.start(RuntimeEnvironment.getApplication(), "webview-app",
                new LaunchOptions(false, JalvibexLogLevel.Info));
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView webView = activity.webView;
        assertTrue(WebViewInjector.isHooked(webView));

        // getWebViewClient gives the client installed now, which the test drives in place of a
        // real page load.
        webView.getWebViewClient().onPageStarted(webView, URL, null);
        // An image of the page fails: the page still completes.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(URL + ".png") : method.getReturnType() == boolean.class ? false : null);
        // The request is a proxy: getUrl gives the image URL, every boolean method, such as
        // isForMainFrame, gives false and anything else null; the error is a not-found code.
        webView.getWebViewClient().onReceivedError(webView, image, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_FILE_NOT_FOUND; }
            public CharSequence getDescription() { return "not found"; }
        });
        webView.getWebViewClient().onPageFinished(webView, URL);

        // The app's client saw start and finish only; it does not override onReceivedError.
        assertEquals(Arrays.asList("started " + URL, "finished " + URL), activity.calls);
        // "network" names the generation's network events file.
        String events = FileUtils.readFileToString(core.getResourceStore().getRecordedEventsFile(1, "network"), StandardCharsets.UTF_8);
        // JSON writes each "/" as "\/", so the URL is escaped the same way to match.
        String url = "\"url\":\"" + URL.replace("/", "\\/") + "\"";
        assertTrue(events, events.contains("\"type\":\"Before\"") && events.contains("\"type\":\"Complete\"") && events.contains(url));
        // A failed image does not turn the page load into an Error event.
        assertFalse(events, events.contains("\"type\":\"Error\""));

        // The object the core registered under that interface name, as the shadow kept it.
        WebViewTracker.HiddenViews page = (WebViewTracker.HiddenViews) shadowOf(webView).getJavascriptInterface("JalvibexJsListener");
        // One hidden rectangle, 40 by 20 at the origin.
        page.onHiddenViewsChanged("[{\"type\":\"hidden\",\"rect\":{\"left\":0,\"right\":40,\"top\":0,\"bottom\":20}}]");
        // The change reaches the tracker through the main looper, so it must run before the count
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // One hidden rectangle, one secure view.
        assertEquals(1, core.getSecureViewsTracker().getCount());
    }
}
