/*
 * Wraps a host app's WebViewClient so each callback still reaches it, or the WebViewClient default
 * when there is none, while page loads are reported to WebViewNetworkTracker and a tracking script
 * is injected. onPageStarted opens a load under a fresh UUID, and onPageFinished or a main-frame
 * error closes it; the id lives in pendingRequestId between those calls. After each finished page,
 * injectExistCheck asks the page whether the script is already there and injects it only when it
 * is not. On KitKat and later this goes through evaluateJavascript; on older devices
 * ExistCallbackBridge calls back into refreshCallback.
 */
package com.jalvibex.library.webview;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.provider.Browser;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.R;
import com.jalvibex.library.network.NetworkLimits;
import com.jalvibex.library.network.WebViewNetworkTracker;
import com.jalvibex.library.network.data.NetworkEventType;
import com.jalvibex.library.util.JalvibexLog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

/**
 * WebViewClient wrapper that reacts on web view events and forwards them to
 * the wrapped client.
 *
 */
class TrackingWebViewClient extends WebViewClient
{
    private static final String TAG = "TrackingWebViewClient";

    /**
     * The host app's own client, or null when none was set; each override below forwards to it, or
     * to the WebViewClient default when it is null.
     */
    private WebViewClient delegate;
    /**
     * UUID of the page load in flight. It is set in onPageStarted and cleared once a Complete or
     * error event has been sent, so a second onPageFinished without a new start reports nothing.
     */
    private String pendingRequestId;

    private ScaleListener scaleListener;
    private PageListener pageListener;

    /**
     * Set by injectExistCheck so refreshCallback, which runs later on the main thread, can reach
     * the view. Being weak, it does not keep a discarded view alive, and the callback does nothing
     * once the view is collected.
     */
    private WeakReference<WebView> webViewRef;
    /**
     * Holds one of the two forms built by buildInjectScript: either the self-invoking function or
     * the "javascript:" URL.
     */
    private String cachedScript;

    /**
     * Receives the pre-KitKat answer through ExistCallbackBridge. When the page lacks the script,
     * it loads the URL form, which leaves out the hidden view part.
     */
    private final RefreshCallback refreshCallback = new RefreshCallback()
    {
        @Override
        public void onResult(boolean doesExist)
        {
            if (!doesExist)
            {
                WebView webView = webViewRef.get();
                if (webView != null)
                {
                    webView.loadUrl(buildInjectScript(false));
                }
            }
        }
    };

    TrackingWebViewClient(WebViewClient client)
    {
        delegate = client;
    }

    void setScaleListener(ScaleListener listener)
    {
        scaleListener = listener;
    }

    void setPageListener(PageListener listener)
    {
        pageListener = listener;
    }

    RefreshCallback getRefreshCallback()
    {
        return refreshCallback;
    }

    /**
     * Called once a page has loaded, because it reads a flag that the injected script sets on
     * window. It also records the view for refreshCallback.
     */
    void injectExistCheck(final WebView view)
    {
        webViewRef = new WeakReference<>(view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // evaluateJavascript hands back the result JSON-encoded, so an unset
            // window.jalvibexIsExist arrives as the string "null".
            view.evaluateJavascript("(function() { " +
                    "return window.jalvibexIsExist; })()", new ValueCallback()
            {
                @RequiresApi(Build.VERSION_CODES.KITKAT)
                @Override
                public void onReceiveValue(Object value)
                {
                    onExistResult((String) value);
                }

                @RequiresApi(Build.VERSION_CODES.KITKAT)
                public void onExistResult(String value)
                {
                    // If the flag is absent, the full script is injected, hidden view part
                    // included. If the flag is present, the script is already in the page, so only
                    // its hidden view list is refreshed.
                    if ("null".equalsIgnoreCase(value))
                    {
                        String script = buildInjectScript(true);
                        // A null script means the resources could not be read and nothing usable
                        // was cached, so the page is left as it is.
                        if (script == null)
                        {
                            return;
                        }

                        view.evaluateJavascript(script, null);
                    }
                    else
                    {
                        view.evaluateJavascript("(function() { "
                            + "window.jalvibex.updateCurrentHiddenViews(); })()", null);
                    }
                }
            });
        }
        else
        {
            // Unlike the KitKat path, older devices inject nothing at all while web network
            // tracking is off.
            if (!JalvibexCore.getInstance().getWebNetworkOptions().isEnabled())
            {
                return;
            }

            // The guard on window.JalvibexExistListener is needed because an interface added to an
            // already loaded page only becomes visible to JavaScript after the next load. The
            // boolean goes to ExistCallbackBridge and from there to refreshCallback.
            view.loadUrl("javascript: " +
                    "if (window.JalvibexExistListener) {\n" +
                        "window.JalvibexExistListener.onJalvibexExist(" +
                            "window.jalvibexIsExist != null" +
                        "); " +
                    "}");
        }
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        // Complete is sent only for a load that onPageStarted opened and that no error has closed
        // yet.
        if (pendingRequestId != null)
        {
            WebViewNetworkTracker.getInstance().onPageEvent(NetworkEventType.Complete, url, pendingRequestId);
            pendingRequestId = null;
        }

        if (delegate == null)
        {
            super.onPageFinished(view, url);
        }
        else
        {
            delegate.onPageFinished(view, url);
        }

        if (pageListener != null)
        {
            pageListener.onFinished();
        }

        // Runs on every finished page, reloads included, because a new document loses any script
        // injected into the previous one.
        injectExistCheck(view);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // Because of the short-circuit, the host client is not asked at all once another app has
        // taken the URL.
        boolean handled = handleExternalUrl(view, url);
        return handled || ((delegate == null) ? super.shouldOverrideUrlLoading(view, url)
                : delegate.shouldOverrideUrlLoading(view, url));
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.N)
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view,
        WebResourceRequest request)
    {
        boolean handled = handleExternalUrl(view, request.getUrl().toString());
        return handled || ((delegate == null) ? super.shouldOverrideUrlLoading(view, request)
                : delegate.shouldOverrideUrlLoading(view, request));
    }

    /**
     * Returns true only when an outside activity was started for the URL. False leaves the
     * decision to the host client or the default.
     */
    private boolean handleExternalUrl(WebView view, String url)
    {
        // When the wrapped client is the plain default one, let another
        // application handle the URL as a browsable intent.
        if (delegate != null && delegate.getClass() == WebViewClient.class
                && url != null)
        {
            final Intent intent;
            try
            {
                // URI_INTENT_SCHEME also parses "intent:" URLs into their full intent, extras
                // included.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            }
            catch (URISyntaxException ex)
            {
                android.util.Log.w(TAG, "Bad URI " + url + ": " +
                        ex.getMessage());
                return false;
            }

            // With the component and selector cleared and BROWSABLE required, the intent resolves
            // only to activities that accept browsable links, never to a component named inside
            // the URL.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            // Tagging the intent with the host package lets a browser reuse one window for links
            // from this app instead of opening a new one each time.
            intent.putExtra(Browser.EXTRA_APPLICATION_ID,
                    view.getContext().getPackageName());
            try
            {
                view.getContext().startActivity(intent);
                // True tells the WebView not to load the URL itself.
                return true;
            }
            catch (ActivityNotFoundException ex)
            {
                // Falls through to false, so the WebView loads the URL as usual.
                android.util.Log.w(TAG, "No application can handle " + url);
            }
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        // Each start gets a new id even if the previous load never finished; the earlier id is
        // simply dropped.
        pendingRequestId = newRequestId();
        WebViewNetworkTracker.getInstance().onPageEvent(NetworkEventType.Before, url, pendingRequestId);

        if (delegate == null)
        {
            super.onPageStarted(view, url, favicon);
        }
        else
        {
            delegate.onPageStarted(view, url, favicon);
        }

        if (pageListener != null)
        {
            pageListener.onStarted();
        }
    }

    @Override
    public void onLoadResource(WebView view, String url)
    {
        if (delegate == null)
        {
            super.onLoadResource(view, url);
        }
        else
        {
            delegate.onLoadResource(view, url);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onPageCommitVisible(WebView view, String url)
    {
        if (delegate == null)
        {
            super.onPageCommitVisible(view, url);
        }
        else
        {
            delegate.onPageCommitVisible(view, url);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view,
            String url)
    {
        // Returning the delegate's response keeps any host interception working. Null from either
        // source lets the WebView fetch the resource itself.
        return delegate == null ? super.shouldInterceptRequest(view, url)
                : delegate.shouldInterceptRequest(view, url);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressWarnings("deprecation")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view,
            WebResourceRequest request)
    {
        return delegate == null ? super.shouldInterceptRequest(view, request)
                : delegate.shouldInterceptRequest(view, request);
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg,
                                   Message continueMsg)
    {
        if (delegate == null)
        {
            super.onTooManyRedirects(view, cancelMsg, continueMsg);
        }
        else
        {
            delegate.onTooManyRedirects(view, cancelMsg, continueMsg);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl)
    {
        // On M and later the request-based overload below does the tracking, so this check keeps
        // one failure from being reported twice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            if (pendingRequestId == null)
            {
                // An error can arrive with no open load, for instance after the id was already
                // cleared. A fresh id still lets the tracker record it.
                pendingRequestId = newRequestId();
            }

            WebViewNetworkTracker.getInstance().onPageError(errorCode, description, failingUrl, pendingRequestId);
            // Clearing the id stops any later onPageFinished for the failed load from also sending
            // Complete.
            pendingRequestId = null;
            if (pageListener != null)
            {
                pageListener.onError();
            }
        }

        if (delegate == null)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
        else
        {
            delegate.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
    {
        // Only the page itself failing ends its tracking; a failed sub-resource does not.
        if (request.isForMainFrame())
        {
            if (pendingRequestId == null)
            {
                pendingRequestId = newRequestId();
            }

            // Same open-or-create-then-close handling as the older overload, here driven by the
            // request and error objects.
            WebViewNetworkTracker.getInstance().onPageError(request, error, pendingRequestId);
            pendingRequestId = null;
        }

        if (delegate == null)
        {
            super.onReceivedError(view, request, error);
        }
        else
        {
            delegate.onReceivedError(view, request, error);
        }

        // Unlike the tracker event, the page listener hears about every error, sub-resources
        // included.
        if (pageListener != null)
        {
            pageListener.onError();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Forwards first, then tells the page listener about an HTTP error status for any request,
        // not only the main frame.
        if (delegate == null)
        {
            super.onReceivedHttpError(view, request, errorResponse);
        }
        else
        {
            delegate.onReceivedHttpError(view, request, errorResponse);
        }

        if (pageListener != null)
        {
            pageListener.onError();
        }
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend,
                                   Message resend)
    {
        if (delegate == null)
        {
            super.onFormResubmission(view, dontResend, resend);
        }
        else
        {
            delegate.onFormResubmission(view, dontResend, resend);
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url,
            boolean isReload)
    {
        if (delegate == null)
        {
            super.doUpdateVisitedHistory(view, url, isReload);
        }
        else
        {
            delegate.doUpdateVisitedHistory(view, url, isReload);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
            SslError error)
    {
        // The handler decision belongs wholly to the host client; the WebViewClient default
        // cancels the load.
        if (delegate == null)
        {
            super.onReceivedSslError(view, handler, error);
        }
        else
        {
            delegate.onReceivedSslError(view, handler, error);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request)
    {
        if (delegate == null)
        {
            super.onReceivedClientCertRequest(view, request);
        }
        else
        {
            delegate.onReceivedClientCertRequest(view, request);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view,
            HttpAuthHandler handler, String host, String realm)
    {
        if (delegate == null)
        {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
        else
        {
            delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event)
    {
        return delegate == null ? super.shouldOverrideKeyEvent(view, event)
                : delegate.shouldOverrideKeyEvent(view, event);
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event)
    {
        if (delegate == null)
        {
            super.onUnhandledKeyEvent(view, event);
        }
        else
        {
            delegate.onUnhandledKeyEvent(view, event);
        }
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale)
    {
        if (delegate == null)
        {
            super.onScaleChanged(view, oldScale, newScale);
        }
        else
        {
            delegate.onScaleChanged(view, oldScale, newScale);
        }

        // The scale listener is told of the change after the host client has handled it.
        if (scaleListener != null)
        {
            scaleListener.onScaleChanged(oldScale, newScale);
        }
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm,
            String account, String args)
    {
        if (delegate == null)
        {
            super.onReceivedLoginRequest(view, realm, account, args);
        }
        else
        {
            delegate.onReceivedLoginRequest(view, realm, account, args);
        }
    }

    // Builds the injected script and caches it until the other form is asked
    // for. With the hidden view part it is wrapped into a self-invoking
    // function for evaluateJavascript, otherwise it is returned as a
    // "javascript:" URL.
    private String buildInjectScript(boolean includeHiddenView)
    {
        // Rebuilds when nothing is cached or the cached form is the wrong one. A cached
        // "javascript:" string with includeHiddenView true gives true == true, and a cached
        // function with includeHiddenView false gives false == false, so both rebuild, while a
        // matching form is reused.
        if (cachedScript == null || cachedScript.startsWith("javascript:") == includeHiddenView)
        {
            try
            {
                StringBuilder scriptBuilder = new StringBuilder();

                scriptBuilder.append("var MAX_BODY_DATA_LENGTH = ");
                scriptBuilder.append(NetworkLimits.maxBodyDataLength);
                scriptBuilder.append("; ");

                scriptBuilder.append("var jalvibexIsDebug = ");
                scriptBuilder.append(false);
                scriptBuilder.append("; ");
                // This flag is what injectExistCheck looks for on later pages, so the script is
                // not added twice to one document.
                scriptBuilder.append("window.jalvibexIsExist = 1; ");

                // The setting is read only when the script is built, so a cached script keeps
                // whatever was chosen at that time.
                if (JalvibexCore.getInstance().getWebNetworkOptions().isEnabled())
                {
                    appendRawResource(R.raw.jalvibex_inject_ajax, scriptBuilder);
                }
                if (includeHiddenView)
                {
                    appendRawResource(R.raw.jalvibex_inject_hidden_view,
                                      scriptBuilder);

                    // In a MessageFormat pattern the quoted '{' and '}' are literal braces, so
                    // this yields "(function() { ...})()". The script text is inserted as an
                    // argument, so its own braces are not parsed.
                    cachedScript = MessageFormat.format("(function() '{' {0}'}')()",
                                                        scriptBuilder.toString());
                }
                else
                {
                    cachedScript = MessageFormat.format("javascript: {0}",
                                                        scriptBuilder.toString());
                }
            }
            catch (IOException e)
            {
                // On failure cachedScript keeps its previous value, which may be null.
                JalvibexLog.error(TAG, "Failed to load jalvibex_inject_hidden_view", e);
            }
        }

        return cachedScript;
    }

    private void appendRawResource(int rawId, StringBuilder scriptBuilder)
            throws IOException
    {
        String script;
        // Try-with-resources closes the raw resource stream even when reading fails.
        try (InputStream stream = JalvibexCore.getInstance().getApplication().getResources()
                .openRawResource(rawId))
        {
            script = IOUtils.toString(stream, Charset.defaultCharset());
        }
        // Lines are joined with spaces into one line, so a "//" comment line would swallow all
        // code after it; such lines are therefore dropped. Only lines starting with "//" at column
        // zero are removed, and the split expects CRLF line endings.
        final String[] lines = script.split("\r\n");
        for (final String line : lines)
        {
            if (!line.startsWith("//"))
            {
                scriptBuilder.append(line);
                scriptBuilder.append(' ');
            }
        }
    }

    private String newRequestId()
    {
        // Random UUIDs keep the ids of repeated or overlapping loads distinct.
        return UUID.randomUUID().toString();
    }
}
