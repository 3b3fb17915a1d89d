/*
 * Looks up private WebView and ViewGroup members by reflection for WebViewInjector and caches each
 * one in a static field on first success. A failed lookup throws and caches nothing, so it is
 * retried on the next call. Members taken from a class argument are cached once: later calls
 * return the first result whatever class they pass.
 */
package com.jalvibex.library.webview;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

class WebViewReflection
{
    private static Field providerField;
    private static Field contentsClientAdapterField;
    private static Field webViewClientField;
    private static Field hierarchyListenerField;

    private static Class cordovaWebViewClass;
    private static Method setWebViewClientMethod;
    private static Method checkThreadMethod;

    static Field getProviderField() throws NoSuchFieldException
    {
        if (providerField == null)
        {
            // setAccessible is required because mProvider is private; the cached Field can then
            // read any WebView.
            providerField = WebView.class.getDeclaredField("mProvider");
            providerField.setAccessible(true);
        }
        return providerField;
    }

    static boolean isChromiumProvider(String providerName)
    {
        // Exact name match, so any other provider class, a subclass included, counts as unknown.
        return "com.android.webview.chromium.WebViewChromium".equals(providerName);
    }

    static Field getContentsClientAdapterField(Class providerClass) throws NoSuchFieldException

    {
        if (contentsClientAdapterField == null)
        {
            contentsClientAdapterField =
                    providerClass.getDeclaredField("mContentsClientAdapter");
            contentsClientAdapterField.setAccessible(true);
        }
        return contentsClientAdapterField;
    }

    static Field getWebViewClientField(Class adapterClass) throws NoSuchFieldException
    {
        if (webViewClientField == null)
        {
            webViewClientField = adapterClass.getDeclaredField("mWebViewClient");
            webViewClientField.setAccessible(true);
        }
        return webViewClientField;
    }

    static Field getHierarchyListenerField() throws NoSuchFieldException
    {
        if (hierarchyListenerField == null)
        {
            hierarchyListenerField = ViewGroup.class.getDeclaredField("mOnHierarchyChangeListener");
            hierarchyListenerField.setAccessible(true);
        }
        return hierarchyListenerField;
    }

    static Class getCordovaWebViewClass() throws ClassNotFoundException
    {
        if (cordovaWebViewClass == null)
        {
            // When the Cordova class is absent this throws on every call, and
            // setClientReflectively then falls back to the public setter.
            cordovaWebViewClass = Class.forName("org.apache.cordova.engine.SystemWebView");
        }
        return cordovaWebViewClass;
    }

    static Method getSetWebViewClientMethod(Class providerClass) throws NoSuchMethodException
    {
        if (setWebViewClientMethod == null)
        {
            // getMethod finds public methods only, inherited ones included, so no setAccessible is
            // needed.
            setWebViewClientMethod = providerClass.getMethod("setWebViewClient", WebViewClient.class);
        }
        return setWebViewClientMethod;
    }

    static Method getCheckThreadMethod() throws NoSuchMethodException
    {
        if (checkThreadMethod == null)
        {
            // checkThread is private in WebView, so it is found with getDeclaredMethod and made
            // accessible before use.
            checkThreadMethod = WebView.class.getDeclaredMethod("checkThread");
            checkThreadMethod.setAccessible(true);
        }

        return checkThreadMethod;
    }
}
