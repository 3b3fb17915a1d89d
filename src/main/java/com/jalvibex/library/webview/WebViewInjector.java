/*
 * Finds WebViews in each started activity and fits them with tracking. activityCallbacks walks the
 * window's view tree on every activity start and wraps each ViewGroup's hierarchy-change listener.
 * WebViews already present or added later are then passed to the WebView tracker, and removed
 * subtrees get their original listeners back. hookWebView turns on JavaScript, binds the JS
 * interfaces and replaces the view's client with a TrackingWebViewClient around the original one.
 * Reading and setting the client and the hierarchy listener go through WebViewReflection where no
 * public API serves.
 */
package com.jalvibex.library.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.OnHierarchyChangeListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.events.ActivityLifecycleAdapter;
import com.jalvibex.library.network.ajax.AjaxJsListener;
import com.jalvibex.library.util.JalvibexLog;
import com.jalvibex.library.view.WebListeners;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WebViewInjector
{
    private static final String TAG = "WebViewInjector";

    /**
     * Returned by getActivityCallbacks; it has an effect only once registered for activity
     * lifecycle events.
     */
    private final ActivityLifecycleAdapter activityCallbacks =
        new ActivityLifecycleAdapter()
    {
        @Override
        public void onActivityStarted(Activity activity)
        {
            View decorView = activity.getWindow().getDecorView();
            if (decorView instanceof ViewGroup)
            {
                hookHierarchy((ViewGroup)decorView);
            }
        }
    };

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    public void hookWebView(WebView view, WebListeners listeners)
    {
        //Enable javascript for webView
        view.getSettings().setJavaScriptEnabled(true);

        TrackingWebViewClient trackingClient;
        WebViewClient originalClient = getWebViewClient(view);

        // Each interface is removed and re-added, so a repeated hook binds the listener objects
        // passed in this call.
        view.removeJavascriptInterface("JalvibexJsListener");
        view.addJavascriptInterface(listeners.getJsListener(), "JalvibexJsListener");
        view.removeJavascriptInterface("JalvibexNetworkJsListener");
        view.addJavascriptInterface(new AjaxJsListener(), "JalvibexNetworkJsListener");

        // A view that is already hooked keeps its TrackingWebViewClient. Wrapping it again would
        // route every callback and every tracker event through two layers.
        if (originalClient instanceof TrackingWebViewClient)
        {
            trackingClient = (TrackingWebViewClient)originalClient;
        }
        else
        {
            trackingClient = new TrackingWebViewClient(originalClient);
            // Bound only on the first hook. The name must match the one that the pre-KitKat script
            // in injectExistCheck calls.
            view.addJavascriptInterface(new ExistCallbackBridge(trackingClient.getRefreshCallback()),
                                        "JalvibexExistListener");


            setClientReflectively(view, trackingClient);

            // There's a chance WebView is already loaded.
            if (view.getProgress() == 100 && view.getUrl() != null)
            {
                // onPageFinished will not fire again for a page that finished before the client
                // was swapped, so the check is started here instead.
                trackingClient.injectExistCheck(view);
            }
        }

        // Listeners are replaced on every call, including for an already hooked view, so the
        // latest caller's listeners are the ones notified.
        trackingClient.setScaleListener(listeners.getScaleListener());
        trackingClient.setPageListener(listeners.getPageListener());
    }

    public ActivityLifecycleAdapter getActivityCallbacks()
    {
        return activityCallbacks;
    }

    public static boolean isHooked(WebView view)
    {
        // Reports false whenever the current client cannot be read, because getWebViewClient then
        // returns null.
        return getWebViewClient(view) instanceof TrackingWebViewClient;
    }

    private static void setClientReflectively(
        WebView view,
        WebViewClient client)
    {
        // A plain WebView uses the public setter directly; only subclasses are checked for the
        // Cordova view.
        if (!WebView.class.equals(view.getClass()))
        {
            try
            {
                // For that class the client is set on the internal provider, which goes past any
                // setWebViewClient override in the subclass. checkThread is invoked first to keep
                // the UI-thread check that the public setter performs.
                if (WebViewReflection.getCordovaWebViewClass().isInstance(view))
                {
                    Method checkThreadMethod = WebViewReflection.getCheckThreadMethod();
                    checkThreadMethod.invoke(view);

                    Field mProviderField = WebViewReflection.getProviderField();
                    Object provider = mProviderField.get(view);

                    Method method = WebViewReflection.getSetWebViewClientMethod(provider.getClass());
                    method.invoke(provider, client);
                    return;
                }
            }
            catch (Exception e)
            {
                // Fall back to the regular setter below.
            }
        }

        // Reached for plain WebViews, for other subclasses and after any reflection failure,
        // including when the Cordova class is not present.
        view.setWebViewClient(client);
    }

    private static WebViewClient getWebViewClient(WebView view)
    {
        // From O the public getter exists. Below it, the client is read through the provider's
        // private fields, which works only for the Chromium provider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            return view.getWebViewClient();
        }

        try
        {
            Field mProviderField = WebViewReflection.getProviderField();
            Object provider = mProviderField.get(view);

            String providerName = provider.getClass().getName();

            if (WebViewReflection.isChromiumProvider(providerName))
            {
                Field mContentsClientAdapterField =
                        WebViewReflection.getContentsClientAdapterField(provider.getClass());

                Object contentsClientAdapter = mContentsClientAdapterField.get(provider);

                Field mWebViewClientField =
                        WebViewReflection.getWebViewClientField(contentsClientAdapter.getClass());

                Object resultValue = mWebViewClientField.get(contentsClientAdapter);

                if (resultValue instanceof WebViewClient)
                {
                    return (WebViewClient)resultValue;
                }
                else if (resultValue != null)
                {
                    JalvibexLog.warning(TAG, "resultValue has type: "
                            + resultValue.getClass().getName());
                }
            }
            else
            {
                JalvibexLog.warning(TAG, "Unknown WebView provider type found: " +
                        providerName);
            }
        }
        catch (Exception e)
        {
            JalvibexLog.error(TAG, "getWebViewClient() method failed.", e);
        }

        // Null covers three cases: no client set, an unknown provider, or a reflection failure.
        // hookWebView then wraps null, and the tracking client falls back to the WebViewClient
        // defaults.
        return null;
    }

    private static OnHierarchyChangeListener getHierarchyChangeListener(
        ViewGroup parent) 
    {
        try
        {
            // ViewGroup has no public getter for its hierarchy listener, so the private field is
            // read.
            Field mOnHierarchyChangeListenerField = 
                WebViewReflection.getHierarchyListenerField();

            Object resultValue = mOnHierarchyChangeListenerField.get(parent);
            if (resultValue instanceof OnHierarchyChangeListener)
            {
                return (OnHierarchyChangeListener)resultValue;
            }
            else if (resultValue != null) 
            {
                JalvibexLog.warning(TAG, "resultValue has type: " + 
                                    resultValue.getClass().getName());
            }
        } 
        catch (Exception e) 
        {
            JalvibexLog.error(TAG, "getHierarchyChangeListener() method failed.", e);
        }

        return null;
    }

    private static void hookHierarchy(ViewGroup root)
    {
        OnHierarchyChangeListener listener = getHierarchyChangeListener(root);
        // An existing wrapper means this group is already hooked, so repeated activity starts do
        // not nest wrappers. The children are still scanned below.
        if (!(listener instanceof HierarchyListenerWrapper))
        {
            // Wrap previous listener, or null.
            root.setOnHierarchyChangeListener(new HierarchyListenerWrapper(listener)
            {
                @Override
                public void onChildViewAdded(View parent, View child)
                {
                    super.onChildViewAdded(parent, child);
                    // WebView is itself a ViewGroup, so it is checked first, and its own children
                    // are never hooked.
                    if (child instanceof WebView)
                    {
                        JalvibexCore.getInstance().getWebViewTracker().onWebViewFound((WebView) child);
                    }
                    else if (child instanceof ViewGroup)
                    {
                        hookHierarchy((ViewGroup) child);
                    }
                }

                @Override
                public void onChildViewRemoved(View parent, View child)
                {
                    super.onChildViewRemoved(parent, child);
                    if (child instanceof ViewGroup)
                    {
                        // Removed subtrees get their previous listeners back, so they stop
                        // reporting.
                        unhookHierarchy((ViewGroup) child);
                    }
                }
            });
        }

        // Notify & recurse through existing views.
        for (int i = 0; i < root.getChildCount(); i++)
        {
            View child = root.getChildAt(i);
            // The listener only sees later additions, so existing children are handled here. A
            // WebView seen on an earlier start is reported again.
            if (child instanceof WebView)
            {
                JalvibexCore.getInstance().getWebViewTracker().onWebViewFound((WebView) child);
            }
            else if (child instanceof ViewGroup)
            {
                hookHierarchy((ViewGroup) child);
            }
        }
    }

    private static void unhookHierarchy(ViewGroup root)
    {
        OnHierarchyChangeListener listener = getHierarchyChangeListener(root);
        // Only a wrapper is unwound, so a listener that someone else set after the wrap is left in
        // place.
        if (listener instanceof HierarchyListenerWrapper)
        {
            root.setOnHierarchyChangeListener(
                ((HierarchyListenerWrapper)listener).getWrapped());
        }

        // Recurse through existing views.
        for (int i = 0; i < root.getChildCount(); i++)
        {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup)
            {
                unhookHierarchy((ViewGroup) child);
            }
        }
    }
}
