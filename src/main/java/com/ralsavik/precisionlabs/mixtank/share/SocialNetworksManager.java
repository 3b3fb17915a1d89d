/*
 * Static helpers for sharing to Twitter and Facebook and for reading or clearing each account's
 * login. Twitter posting either opens the tweet web intent, handing it to an installed com.twitter
 * app when one resolves, or launches PostToTwitter for a result. Each Twitter helper builds a new
 * LHTTwitter from the same key resources that PostToTwitter uses. The Facebook helpers go through
 * LHTFacebook.getSharedInstance. postToFacebook shows an alert only when the completion bundle
 * holds a post id; every other outcome is only logged.
 */
package com.ralsavik.precisionlabs.mixtank.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.ralsavik.facebook.DialogError;
import com.ralsavik.facebook.Facebook;
import com.ralsavik.facebook.FacebookError;
import com.ralsavik.facebook.LHTFacebook;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;
import com.ralsavik.twitter.LHTTwitter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class SocialNetworksManager {


    public static void postToTwitter(Context context, String text) {

        // The text is URL-encoded so characters such as & or = cannot end the text parameter
        // early, e.g. "a&b" becomes "a%26b" and spaces become "+".
        String tweetUrl =
                String.format("https://twitter.com/intent/tweet?text=%s&via=%s",
                        urlEncode(text), "example_app");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));

        // Narrow down to official Twitter app, if available:
        List<ResolveInfo> matches =
                context.getPackageManager().queryIntentActivities(intent, 0);

        // Any resolving package starting with "com.twitter" (any case) pins the intent to it; with
        // several, the last one wins, and with none the intent stays open to any handler such as a
        // browser.
        for (ResolveInfo info : matches) {
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                intent.setPackage(info.activityInfo.packageName);
            }
        }

        context.startActivity(intent);

    }

    private static String urlEncode(String s) {
        try {
            // UTF-8 is a charset every Java platform must support, so the catch is not expected to
            // run; if it does, it logs and rethrows as an unchecked exception.
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.wtf("urlEncode", "UTF-8 should always be supported", e);
            throw new RuntimeException("URLEncoder.encode() failed for " + s);
        }
    }

    /**
     * Starts PostToTwitter with request code 5; the cast means context must be an Activity. Spaces
     * are replaced with "%20" before the text goes into the "message" extra.
     */
    private static void updateStatusToTwitter(Context context, String messageToPost) {
        Intent postToTwitter = new Intent(context, PostToTwitter.class);

        postToTwitter.putExtra("message", messageToPost.replace(" ", "%20"));
        ((Activity) context).startActivityForResult(postToTwitter, 5);
    }

    /**
     * Builds a new client on each call and returns whatever name LHTTwitter reports.
     */
    public static String getTwitterUserName(Context context) {

        LHTTwitter twitter = new LHTTwitter(context,
                context.getResources().getString(R.string.twitter_consumer_key),
                context.getResources().getString(R.string.twitter_secret_key));
        String userName = twitter.getUserName();
        return userName;

    }

    /**
     * Like getTwitterUserName, builds a new client per call and only reports its isLogin result.
     */
    public static boolean isTwitterLogin(Context context) {
        LHTTwitter twitter = new LHTTwitter(context,
                context.getResources().getString(R.string.twitter_consumer_key),
                context.getResources().getString(R.string.twitter_secret_key));
        boolean isTwitterLogin = twitter.isLogin();
        return isTwitterLogin;
    }

    public static void logoutTwitter(Context context) {
        LHTTwitter twitter = new LHTTwitter(context,
                context.getResources().getString(R.string.twitter_consumer_key),
                context.getResources().getString(R.string.twitter_secret_key));
        twitter.logoutTwitter();
    }

    /**
     * Obtains the shared LHTFacebook instance with a literal app id string and passes the bundle
     * on unchanged.
     */
    public static void postToFacebook(final Context context, Bundle bundle) {
        LHTFacebook myFacebook = LHTFacebook
                .getSharedInstance("YOUR_FACEBOOK_APP_ID");
        myFacebook.postToFacebook(context, bundle, new Facebook.DialogListener() {

            @Override
            public void onFacebookError(FacebookError e) {

                Log.v("FACEBOOK SHARING", e.toString());
            }

            @Override
            public void onError(DialogError e) {
                Log.v("FACEBOOK SHARING", e.toString());

            }

            @Override
            public void onComplete(Bundle values) {

                // An alert is shown only when the bundle carries "post_id"; a completion without
                // one shows nothing.
                final String postId = values.getString("post_id");
                if (postId != null) {
                    SharedMethod.showAlert(context, context.getString(R.string.facebook_post_message),
                            null, 0);
                }
            }

            @Override
            public void onCancel() {
                Log.v("FACEBOOK SHARING", "CANCELLED");

            }

            @Override
            public void onLoginFailed() {
                Log.v("FACEBOOK SHARING", "LOGIN FAILED");

            }
        });


    }


    /**
     * The name is not returned; it reaches the caller through the listener.
     */
    public static void getFacebookUserName(Context context, LHTFacebook.FacebookProfileNameListener listener) {

        LHTFacebook myFacebook = LHTFacebook
                .getSharedInstance(context.getResources().getString(R.string.facebook_app_id));
        myFacebook.getUserName(context, listener);
    }

    /**
     * Same shared instance as getFacebookUserName; the outcome is reported through the listener.
     */
    public static void logoutFacebook(Context context, LHTFacebook.FacebookLogoutListener listener) {

        LHTFacebook myFacebook = LHTFacebook
                .getSharedInstance(context.getResources().getString(R.string.facebook_app_id));
        myFacebook.logout(context, listener);

    }
}
