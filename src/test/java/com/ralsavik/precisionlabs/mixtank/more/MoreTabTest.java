/*
 * Opens the More tab from a new user's main menu and follows each row to the screen or intent it
 * starts, checking the text shown against the stub server's data. Forms go through submit, which
 * waits a second, taps Submit and returns the alert's message, so each validation step is one
 * call. The tests also toggle network state, grant permissions and simulate a device location
 * through Robolectric shadows, and they read what the server recorded from the MoreServices lists.
 */
package com.ralsavik.precisionlabs.mixtank.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import com.ralsavik.cmlibrary.RequestData;
import com.ralsavik.precisionlabs.mixtank.AppRun;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.more.maps.MapActivity;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.PdfScreenActivity;
import com.ralsavik.precisionlabs.mixtank.slidebar.SlideMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

import stubserver.MoreServices;

/**
 * The More tab (drawer entry 6) from the app's start: its rows and the screens they open, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

    /**
     * Opens the drawer with the left button, picks More and checks that the More list is on screen
     * before returning the menu.
     */
    private static SlideMenuActivity moreTab(String email) {
        SlideMenuActivity menu = AppRun.newUserAtMainMenu(email);
        AppRun.click(menu, R.id.leftButton);
        AppRun.clickRow(menu, R.id.left_drawer, "More");
        assertTrue(menu.findViewById(R.id.more_listview).isShown());
        return menu;
    }

    /** Taps Submit a second after the last tap (the form ignores taps within a second) and returns the alert's message. */
    private static String submit(android.app.Activity form) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppRun.clickText(form, form.getString(R.string.more_submit));
        AppRun.settle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(alert).getMessage().toString();
        // The alert is dismissed so it no longer covers the form before the next step.
        alert.dismiss();
        return message;
    }

    /**
     * Feedback checks run in this order: an empty form, then an invalid email, then no network,
     * then a name of only spaces, which brings the request-failed text, and finally a complete
     * form.
     */
    @Test
    public void feedbackAndAppUpdatesAreSentAndCheckedFirst() {
        SlideMenuActivity menu = moreTab("more.forms@example.com");
        AppRun.clickRow(menu, R.id.more_listview, "Feedback");
        Feedback feedback = AppRun.follow(Feedback.class);
        assertEquals(feedback.getString(R.string.feedback_popup_incomplete_form), submit(feedback));
        AppRun.type(feedback, R.id.feedback_name, "Ann Grower");
        AppRun.type(feedback, R.id.feedback_email, "ann.example.com");
        AppRun.type(feedback, R.id.feedback_phone_no, "555 0100");
        AppRun.type(feedback, R.id.feedback_comments, "Please add my sprayer.");
        assertEquals(feedback.getString(R.string.feedback_popup_invalid_email), submit(feedback));
        AppRun.type(feedback, R.id.feedback_email, "ann@example.com");
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) feedback.getSystemService(android.content.Context.CONNECTIVITY_SERVICE));
        NetworkInfo online = ((ConnectivityManager) feedback.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Removing the active network info makes the form report no connection without sending
        // anything.
        network.setActiveNetworkInfo(null);
        assertEquals(feedback.getString(R.string.no_internet_connection), submit(feedback));
        network.setActiveNetworkInfo(online);
        AppRun.type(feedback, R.id.feedback_name, "  ");
        assertEquals(feedback.getString(R.string.feedback_popup_request_fail_text), submit(feedback));
        AppRun.type(feedback, R.id.feedback_name, "Ann Grower");
        assertEquals(feedback.getString(R.string.feedback_popup_thank_you_text), submit(feedback));
        feedback.onSendFeedbackFailure(new RequestData(feedback)); // the request fails (no answer from the server)
        assertEquals(feedback.getString(R.string.feedback_popup_request_fail_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The last entry the server recorded holds the typed comment.
        assertEquals("Please add my sprayer.", MoreServices.FEEDBACK.get(MoreServices.FEEDBACK.size() - 1).get("comment").getAsString());

        AppRun.clickRow(menu, R.id.more_listview, "App Updates");
        AppUpdates updates = AppRun.follow(AppUpdates.class);
        assertTrue(AppRun.text(updates).contains("APP UPDATES"));
        // App Updates follows the same pattern: incomplete, then invalid email, then success, with
        // the company stored on the server.
        assertEquals(updates.getString(R.string.app_updates_popup_incomplete_form), submit(updates));
        AppRun.type(updates, R.id.app_updates_first_name, "Ann");
        AppRun.type(updates, R.id.app_updates_last_name, "Grower");
        AppRun.type(updates, R.id.app_updates_email_address, "ann@");
        AppRun.type(updates, R.id.app_updates_company, "Grower Farms");
        assertEquals(updates.getString(R.string.app_updates_popup_invalid_email), submit(updates));
        AppRun.type(updates, R.id.app_updates_email_address, "ann@example.com");
        assertEquals(updates.getString(R.string.app_updates_success), submit(updates));
        assertEquals("Grower Farms", MoreServices.APP_UPDATES.get(MoreServices.APP_UPDATES.size() - 1).get("company").getAsString());
    }

    @Test
    public void aVideoFoundByTheSearchOpensItsDetailsAndThePlayer() {
        SlideMenuActivity menu = moreTab("more.videos@example.com");
        AppRun.clickRow(menu, R.id.more_listview, "Videos");
        Videos videos = AppRun.follow(Videos.class);
        AppRun.settle();
        assertTrue(AppRun.text(videos).contains("VIDEOS"));
        // The list must show both videos before one is picked by its title.
        assertEquals(2, ((ListView) videos.findViewById(R.id.videos_layout_listview)).getCount());
        AppRun.clickRow(videos, R.id.videos_layout_listview, "Tank mix order: the basics");
        VideoDetails details = AppRun.follow(VideoDetails.class);
        String shown = AppRun.text(details);
        assertTrue(shown, shown.contains("April 12, 2016") && shown.contains("how MixTank works it out"));
        // The thumbnail loads after the screen opens, so the test waits for its background before
        // tapping it.
        AppRun.waitFor("the thumbnail", () -> details.findViewById(R.id.video_details_video_thumbnail).getBackground() != null, 20000);
        AppRun.click(details, R.id.video_details_video_thumbnail);
        YoutubeVideoPlayer player = AppRun.follow(YoutubeVideoPlayer.class);
        shown = AppRun.text(player);
        // The player shows the title in capitals and the video id.
        assertTrue(shown, shown.contains("TANK MIX ORDER: THE BASICS") && shown.contains("mtVid00001a"));
    }

    @Test
    public void aNewsItemOpensItsPdfOnceStorageIsAllowed() {
        SlideMenuActivity menu = moreTab("more.news@example.com");
        AppRun.clickRow(menu, R.id.more_listview, "News");
        NewsActivity news = AppRun.follow(NewsActivity.class);
        AppRun.settle();
        String shown = AppRun.text(news);
        // The newer item must appear before the older one.
        assertTrue(shown, shown.contains("NEWS") && shown.indexOf("September 15, 2017") < shown.indexOf("March 01, 2017"));
        AppRun.clickRow(news, R.id.news_layout_listview, "MixTank adds spray logs with weather");
        // The first tap only requests the storage permission; once it is granted, the same tap
        // opens the PDF.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppRun.clickRow(news, R.id.news_layout_listview, "MixTank adds spray logs with weather");
        PdfScreenActivity pdf = AppRun.follow(PdfScreenActivity.class);
        android.support.v4.view.ViewPager pages = pdf.findViewById(R.id.pdf_view_pager);
        // The pages load after the screen opens, so the test waits until the pager holds two of
        // them.
        AppRun.waitFor("the pages", () -> pages.getAdapter().getCount() == 2, 20000);
        assertTrue(pdf.findViewById(R.id.share_imageButton).isEnabled());
    }

    @Test
    public void theRowsOpenTheStaticPagesTheMapAndTheShareEmail() {
        SlideMenuActivity menu = moreTab("more.pages@example.com");
        ShadowApplication system = shadowOf(RuntimeEnvironment.getApplication());
        // The list must have one row for each name in the row-name array.
        assertEquals(menu.getResources().getStringArray(R.array.more_table_row_name_array).length, ((ListView) menu.findViewById(R.id.more_listview)).getCount());
        AppRun.clickRow(menu, R.id.more_listview, "Share This App");
        // Share This App starts a chooser, and its EXTRA_INTENT is a mailto email with the app's
        // subject.
        Intent email = system.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", email.getDataString());
        assertEquals(menu.getString(R.string.share_this_app_email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));

        AppRun.clickRow(menu, R.id.more_listview, "Test Kit");
        TestKit kit = AppRun.follow(TestKit.class);
        AppRun.clickText(kit, kit.getString(R.string.more_testkit_email));
        email = system.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(kit.getString(R.string.testkit_recipient_address), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        AppRun.clickText(kit, kit.getString(R.string.more_testkit_call));
        assertEquals("tel:" + kit.getString(R.string.testkit_order_number), system.getNextStartedActivity().getDataString());

        // Each static page shows its row name in capitals and one known phrase from its text.
        String[][] pages = {{"About Us", "makes adjuvants"}, {"About This App", "Version 4.7"}, {"Disclaimer", "does not replace the product labels"}};
        Class<?>[] classes = {AboutUs.class, AboutThisApp.class, Disclaimer.class};
        for (int i = 0; i < pages.length; i++) {
            AppRun.clickRow(menu, R.id.more_listview, pages[i][0]);
            String shown = AppRun.text(AppRun.follow(classes[i].asSubclass(android.app.Activity.class)));
            assertTrue(shown, shown.contains(pages[i][0].toUpperCase(Locale.US)) && shown.contains(pages[i][1]));
        }

        AppRun.clickRow(menu, R.id.more_listview, "Contact Us");
        ContactUs contact = AppRun.follow(ContactUs.class);
        assertTrue(AppRun.text(contact).contains("CONTACT US"));
        android.view.ViewGroup rows = contact.findViewById(R.id.contact_us_baselayout);
        // Rows 5 and 6 of the contact layout are phone and fax; only the phone number becomes a
        // tel link.
        TextView phone = rows.getChildAt(5).findViewById(R.id.contact_us_field_value), fax = rows.getChildAt(6).findViewById(R.id.contact_us_field_value);
        assertEquals("1-800-555-0101", fax.getText().toString());
        assertEquals(0, fax.getUrls().length);
        assertEquals("tel:18005550100", phone.getUrls()[0].getURL());
        AppRun.clickText(contact, contact.getString(R.string.more_map_it));
        MapActivity map = AppRun.follow(MapActivity.class);
        // The map's first marker must sit at the given coordinates with the pin icon and its info
        // window open.
        Marker marker = ((MapFragment) map.getFragmentManager().findFragmentById(R.id.mapView)).getMap().markers.get(0);
        assertEquals(42.335488, marker.position.latitude, 1e-9);
        assertEquals(-87.8901939, marker.position.longitude, 1e-9);
        assertEquals(R.drawable.location_pin, marker.iconResourceId);
        assertTrue(marker.isInfoWindowShown);
    }

    @Test
    public void theSettingsRowsAndTheWeatherForTheDevicesLocation() {
        SlideMenuActivity menu = moreTab("more.weather@example.com");
        // Both settings pages share one screen class, and a new user's logout button is disabled
        // on each.
        for (String site : new String[]{"Facebook", "Twitter"}) {
            AppRun.clickRow(menu, R.id.more_listview, site + " Settings");
            Settings settings = AppRun.follow(Settings.class);
            String shown = AppRun.text(settings);
            assertTrue(shown, shown.contains(site.toUpperCase(Locale.US) + " SETTINGS") && shown.contains(String.format(settings.getString(R.string.facebook_twitter_settings_page_info), site)));
            assertFalse(settings.findViewById(R.id.facebook_twitter_setting_logout_button).isEnabled());
        }

        ShadowApplication system = shadowOf(RuntimeEnvironment.getApplication());
        AppRun.clickRow(menu, R.id.more_listview, "Weather");
        WeatherIntegrationActivity weather = AppRun.follow(WeatherIntegrationActivity.class);
        // Opening Weather requests the location permission; syncing before it is granted shows the
        // location-not-found toast.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", system.getNextStartedActivity().getAction());
        AppRun.click(weather, R.id.syncWeather);
        assertEquals(weather.getString(R.string.location_not_found_try_again_message), ShadowToast.getTextOfLatestToast());
        system.grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.88);
        here.setLongitude(-87.63);
        here.setTime(System.currentTimeMillis());
        // The simulated fix gives the screen a location to use once the permission is reported as
        // granted.
        shadowOf((LocationManager) menu.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);
        // the user allows the location in the system prompt: the screen then finds it
        weather.onRequestPermissionsResult(128, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        AppRun.click(weather, R.id.syncWeather);
        AppRun.settle();
        assertTrue(AppRun.text(weather).contains("14 kmph SSW\n72 °F\nPartly Cloudy"));
        weather.finish();
        AppRun.clickRow(menu, R.id.more_listview, "Weather");
        weather = AppRun.follow(WeatherIntegrationActivity.class);
        // On the reopened screen the first tap on the checkbox hides the hover view and the
        // weather stays; the second tap shows N/A in all three fields until the next sync.
        AppRun.click(weather, R.id.enable_disable_checkbox);
        AppRun.settle();
        assertFalse(weather.findViewById(R.id.hover_view).isShown());
        String shown = AppRun.text(weather);
        assertTrue(shown, shown.contains("14 kmph SSW\n72 °F\nPartly Cloudy"));
        AppRun.click(weather, R.id.enable_disable_checkbox);
        assertTrue(AppRun.text(weather).contains("N/A\nN/A\nN/A"));
        AppRun.click(weather, R.id.syncWeather);
        AppRun.settle();
        assertTrue(AppRun.text(weather).contains("14 kmph SSW\n72 °F\nPartly Cloudy"));

        AppRun.clickText(weather, weather.getString(R.string.create_spray_log));
        // Create Spray Log sends the user back to the main menu.
        Intent back = system.getNextStartedActivity();
        assertEquals(SlideMenuActivity.class.getName(), back.getComponent().getClassName());
        // The menu is resumed by hand so it acts on that intent and shows the spray logs fragment.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(menu);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.getSupportFragmentManager().findFragmentByTag("MySprayLogsFragment").isVisible());
    }
}
