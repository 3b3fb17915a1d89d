/*
 * Runs spray-log flows end to end under Robolectric, from the main menu through CreateSprayLog,
 * SprayTimer and SprayLogDetails to the stub server, with print jobs caught by the
 * AppRun.PrintJobs shadow. The long test creates a log from a saved mix with a GPS fix and
 * weather, and times two intervals while the app is left. It then checks the notification service
 * and its hourly alarm, and edits, shares, prints and deletes the log, partly offline and after a
 * restart. Shorter tests cover the location-name check and the cancel prompt, the log a
 * notification opens, a recreated timer, a stop time across a month end, and rounding in a comma
 * locale. Time moves only through pass(), which advances the main looper's clock, and lifecycle
 * steps go through leave, comeBack and close in the order the system uses.
 */
package com.ralsavik.precisionlabs.mixtank.spraylog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.ralsavik.precisionlabs.mixtank.AppRun;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.database.SqliteDataManager;
import com.ralsavik.precisionlabs.mixtank.newmodel.MixingOrderModel;
import com.ralsavik.precisionlabs.mixtank.newmodel.ProductData;
import com.ralsavik.precisionlabs.mixtank.newmodel.SprayLogModel;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.MixTankApplication;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;
import com.ralsavik.precisionlabs.mixtank.slidebar.SlideMenuActivity;
import com.ralsavik.precisionlabs.mixtank.utility.AppUtility;
import com.ralsavik.stopwatchcontrol.LHTStopWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import stubserver.SavedData;

/** Spray logs from the app's start against the stub server: create, time, save, edit, share, list and delete. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRun.PrintJobs.class)
public class SprayLogTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Used to go offline by setting no active network, and to go back online by restoring the
     * saved one.
     */
    private final ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    @Test
    public void aSprayLogIsTimedSavedEditedSharedAndDeletedAcrossARestart() {
        SlideMenuActivity menu = AppRun.newUserAtMainMenu("sprayer@example.com");
        pass(1);
        // 7001 is the server id the saved spray log must later point to.
        saveSyncedOrder(menu, "Corn pre-emerge", 7001);
        giveDeviceAFix(41.6, -93.6);
        // giveDeviceAFix granted fine location; denying it again here makes the create screen
        // request it.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Drawer row 2 is the saved mixes list, the second entry in the main menu's drawer order.
        shadowOf((ListView) menu.findViewById(R.id.left_drawer)).performItemClick(2);
        pass(1);
        CreateSprayLog create = createSprayLogFromSavedMix(menu);
        // Answers Yes to the dialog the create screen opens, the GPS question that the next test
        // answers No.
        answer(AlertDialog.BUTTON_POSITIVE);
        // The system asks for the location; the user allows it.
        ShadowActivity.PermissionsRequest asked = shadowOf(create).getLastRequestedPermission();
        // Robolectric records the permission request as a started activity; taking it here also
        // keeps it out of the later loop that allows only main-menu starts.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The result is delivered by hand together with the grant, since Robolectric does not
        // answer the request itself.
        create.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // Screen text runs line by line: mix name, today's date, the * marker, then the fix's
        // latitude and longitude.
        assertTrue(AppRun.text(create).contains("Corn pre-emerge\n" + today() + "\n*\n41.6\n-93.6\n"));
        AppRun.click(create, R.id.enable_disable_checkbox);
        AppRun.settle();
        assertTrue(AppRun.text(create).contains("14 kmph SSW\n72 °F\nPartly Cloudy\n"));
        AppRun.click(create, R.id.enable_disable_checkbox); // unchecked: no more weather, not even the 5-minute refresh
        // Three hundred seconds covers the five-minute refresh, which must not bring the weather
        // back while the box is unchecked.
        pass(300);
        AppRun.settle();
        assertFalse(AppRun.text(create).contains("72 °F"));
        // Weather is turned back on so that the saved log carries it; the server record is checked
        // for temperature and condition later.
        AppRun.click(create, R.id.enable_disable_checkbox);
        AppRun.settle();
        AppRun.type(create, R.id.spray_log_location_name, "Creek quarter");
        AppRun.clickText(create, create.getString(R.string.spray_start_spraying));

        // Two intervals; the app is left while the second one runs.
        SprayTimer timer = AppRun.follow(SprayTimer.class);
        // The timer screen is now on top, so the create screen is paused and stopped.
        leave(create);
        pass(90);
        AppRun.click(timer, R.id.lht_stop_watch_button);
        AppRun.click(timer, R.id.lht_stop_watch_button);
        // First interval 90 s, a stop and a restart at the same moment, then 30 s into the second
        // interval.
        pass(30);
        // Leaving the timer while it runs is what starts NotificationService.
        leave(timer);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        // The service gets start ids 1 and 2; the second start arrives while it is already
        // running.
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1).startCommand(0, 2); // started again while it runs
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Leaving the timer also scheduled a repeating alarm with an interval of one hour.
        ShadowAlarmManager.ScheduledAlarm hourly = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, hourly.interval);
        shadowOf(alarms).fireAlarm(hourly);
        pass(125);
        MixTankApplication state = (MixTankApplication) app;
        // After the alarm fires and 125 s pass, the application state holds 30 + 120 s of timer
        // time and 30 + 3600 s of notification time.
        assertEquals(30 + 120, state.timerDuration);
        assertEquals(30 + 3600, state.notificationTimer);
        // Coming back cancels the alarm, removes notification 1 and asks the service to stop.
        comeBack(timer);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertNull(shadowOf(notifications).getNotification(1));
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Stopping was only requested, so the controller's instance is ended here.
        service.destroy();
        pass(15);
        AppRun.click(timer, R.id.lht_stop_watch_button);
        // One row of start and stop times per interval: two.
        assertEquals(2, ((LinearLayout) timer.findViewById(R.id.spray_timer_start_stop_time)).getChildCount());
        AppRun.click(timer, R.id.rightButton);

        AppRun.waitFor("the log on the server", () -> serverLog("Creek quarter") != null, 20000);
        JsonObject kept = serverLog("Creek quarter");
        assertEquals(7001, kept.get("mixingOrderID").getAsInt());
        // Total running time is 90 + 30 + 125 + 15 = 260 s, so the time spent away from the screen
        // counts in full.
        assertEquals(90 + 30 + 125 + 15, kept.get("duration").getAsInt());
        assertEquals(2, kept.get("sprayInterval").getAsInt());
        assertEquals("72 °F", kept.get("temperature").getAsString());
        assertEquals("Partly Cloudy", kept.get("condition").getAsString());
        // The server's id must be written back to the local log, found by polling because the
        // reply is asynchronous.
        AppRun.waitFor("the server id on the device", () -> SqliteDataManager.getSharedInstance(app).getAllSprayLogs(app).get(0).serverID == kept.get("serverID").getAsInt(), 20000);
        // Drains every remaining recorded start; each one must be the main menu.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; )
            assertEquals(SlideMenuActivity.class.getName(), next.getComponent().getClassName());
        leave(timer);
        close(timer);
        close(create);
        comeBack(menu);
        pass(1);
        AppRun.settle();
        // The server's date reads as day, then " - ", then time; the list shows the day part in
        // upper case.
        String day = kept.get("date").getAsString().split(" - ")[0].toUpperCase(Locale.US);
        // (00:04:20) is the 260 s of duration, and (2 intervals) the two start/stop pairs.
        assertTrue(AppRun.text(menu).contains(day + "\nCreek quarter\n(00:04:20)\n(2 intervals)\nCorn pre-emerge\n"));

        // The stop time (not before the last start) and the notes, saved while offline: the scheduled task sends them.
        SprayLogDetails details = openFirstLog(menu);
        AppRun.click(details, R.id.spray_log_date_and_time_stop_time);
        // Midnight falls before the last start, so the screen refuses it with the time error
        // alert.
        setTime(0, 0);
        assertEquals(details.getString(R.string.spray_log_time_error_alert_content), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        AppRun.click(details, R.id.spray_log_date_and_time_stop_time);
        setTime(23, 59);
        AppRun.type(details, R.id.spray_log_notes, "Wind picked up at noon");
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, the save after Back stays on the device until the scheduled task
        // sends it once the network is restored.
        shadowOf(network).setActiveNetworkInfo(null);
        details.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        answer(AlertDialog.BUTTON_POSITIVE);
        shadowOf(network).setActiveNetworkInfo(online);
        AppRun.waitFor("the notes on the server", () -> serverLog("Creek quarter").has("notes"), 20000);
        assertEquals("Wind picked up at noon", serverLog("Creek quarter").get("notes").getAsString());
        // The server keeps the stop time in 12-hour form, so 23:59 arrives as 11:59 PM with any
        // seconds.
        assertTrue(serverLog("Creek quarter").get("stopTime").getAsString().matches(".* 11:59:\\d\\d PM"));
        leave(details);
        close(details);

        // Share: the menu offers email and print; print sends the log to the print service.
        details = openFirstLog(menu);
        // Reopening the log shows the edited stop time and notes, read back from storage.
        assertTrue(AppRun.text(details).contains("11:59:"));
        assertTrue(AppRun.text(details).contains("Wind picked up at noon"));
        AppRun.click(details, R.id.rightButton);
        ListView shareItems = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("Email", shareItems.getAdapter().getItem(0));
        assertEquals("Print", shareItems.getAdapter().getItem(1));
        // Item 0 is Email.
        shareItems.performItemClick(null, 0, 0);
        AppRun.settle();
        // The mail is composed once the precautions come (getMixingPrecautions.php).
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The chooser wraps the mail intent, whose subject is built from the location name.
        assertEquals("Spray Log: Creek quarter", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));
        pass(1);
        int printed = AppRun.PrintJobs.NAMES.size();
        // A probe view in the sections container records whether any of its draws ran off the main
        // looper; after printing it must still be false.
        boolean[] drawnOffMain = {false};
        ((LinearLayout) details.findViewById(R.id.spray_log_sections_conatiner)).addView(new View(details) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawnOffMain[0] |= Looper.myLooper() != Looper.getMainLooper();
            }
        }, new LinearLayout.LayoutParams(10, 10));
        // One second lets the probe be laid out and drawn once before printing starts.
        pass(1);
        AppRun.click(details, R.id.rightButton);
        ((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 1, 1);
        // Item 1 is Print; the job name is read at the index it had before, so only the new job is
        // checked.
        AppRun.waitFor("the print job", () -> AppRun.PrintJobs.NAMES.size() > printed, 20000);
        assertEquals("Printing SprayLog", AppRun.PrintJobs.NAMES.get(printed));
        assertFalse(drawnOffMain[0]);
        leave(details);
        close(details);
        leave(menu);
        close(menu);

        // After a restart the log is in the list; deleted offline, the scheduled task deletes it on the server.
        AppRun.launch();
        SlideMenuActivity restarted = AppRun.follow(SlideMenuActivity.class);
        pass(1);
        AppRun.settle();
        // Drawer row 4 is the spray logs list.
        shadowOf((ListView) restarted.findViewById(R.id.left_drawer)).performItemClick(4);
        pass(1);
        assertTrue(AppRun.text(restarted).contains(day + "\nCreek quarter\n"));
        AppRun.click(restarted, R.id.spray_logs_delete_button);
        shadowOf(network).setActiveNetworkInfo(null);
        ((ListView) restarted.findViewById(R.id.my_spray_log_listview)).getChildAt(0).findViewById(R.id.my_spray_log_delete_item_button).performClick();
        shadowOf(network).setActiveNetworkInfo(online);
        pass(1);
        assertFalse(AppRun.text(restarted).contains("Creek quarter"));
        AppRun.waitFor("the log gone from the server", () -> serverLog("Creek quarter") == null, 20000);
        // getAllSprayLogs returns null, not an empty list, once no logs remain.
        AppRun.waitFor("the log gone from the device", () -> SqliteDataManager.getSharedInstance(app).getAllSprayLogs(app) == null, 20000);
    }

    @Test
    public void aSprayNeedsALocationNameAndCancellingAsksFirst() {
        SlideMenuActivity menu = AppRun.newUserAtMainMenu("canceller@example.com");
        pass(1);
        saveSyncedOrder(menu, "Soy post-emerge", 7002);
        giveDeviceAFix(36.7, -119.8);
        // The add button on the spray logs list leads to the saved mixes list, and the log is
        // created from a mix there.
        shadowOf((ListView) menu.findViewById(R.id.left_drawer)).performItemClick(4);
        pass(1);
        AppRun.click(menu, R.id.spray_logs_add_button);
        pass(1);
        CreateSprayLog create = createSprayLogFromSavedMix(menu);

        // GPS not allowed: no fix, so no weather.
        answer(AlertDialog.BUTTON_NEGATIVE);
        AppRun.click(create, R.id.enable_disable_checkbox);
        assertEquals(create.getString(R.string.location_not_found_try_again_message), ShadowToast.getTextOfLatestToast());
        // Both coordinates read N/A after the * marker.
        assertTrue(AppRun.text(create).contains("*\nN/A\nN/A\n"));

        AppRun.clickText(create, create.getString(R.string.spray_start_spraying));
        assertEquals(create.getString(R.string.spray_log_name_error_popup_content), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        pass(1);
        // Without a location name, an alert appears and no timer screen is started.
        assertNull(shadowOf(app).getNextStartedActivity());
        AppRun.type(create, R.id.spray_log_location_name, "Ridge quarter");
        AppRun.clickText(create, create.getString(R.string.spray_start_spraying));

        SprayTimer timer = AppRun.follow(SprayTimer.class);
        pass(40);
        AppRun.click(timer, R.id.leftButton);
        assertEquals(timer.getString(R.string.spray_timer_alert_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // No keeps the timer running; only Yes cancels the spray.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(((LHTStopWatch) timer.findViewById(R.id.spray_timer_stop_watch)).isTimerRunning());
        AppRun.click(timer, R.id.leftButton);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(timer.isFinishing());
        assertEquals(SlideMenuActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Cancelling returns to the main menu with tabIndex 2 set, and saves nothing on the device
        // or the server.
        assertEquals(2, ((MixTankApplication) app).tabIndex);
        assertNull(SqliteDataManager.getSharedInstance(app).getAllSprayLogs(app));
        assertNull(serverLog("Ridge quarter"));
    }

    @Test
    public void theNotificationOfALaterSprayOpensItsOwnLog() {
        MixTankApplication state = (MixTankApplication) app;
        state.sprayLog = new SprayLogModel();
        state.sprayLog.locationName = "First field";
        // The first service is destroyed before the second spray's log is set, so notification 1
        // must be built from the current state.
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1).destroy();
        state.sprayLog = new SprayLogModel();
        state.sprayLog.locationName = "Second field";
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        // The notification's PendingIntent carries the log as the SprayLogData extra.
        SprayLogModel opened = shadowOf(shown.contentIntent).getSavedIntent().getParcelableExtra("SprayLogData");
        assertEquals("Second field", opened.locationName);
    }

    @Test
    public void aRecreatedTimerKeepsItsIntervalsAndKeepsRunning() {
        SprayLogModel log = new SprayLogModel();
        log.locationName = "Ridge quarter";
        log.dateObject = new Date();
        ((MixTankApplication) app).isTimerRunning = true;
        ActivityController<SprayTimer> screen = Robolectric.buildActivity(SprayTimer.class, new Intent(app, SprayTimer.class).putExtra("SprayLogModel", log)).setup();
        pass(20);
        // Stop and start at 20 s, then 10 s more with the second interval running.
        AppRun.click(screen.get(), R.id.lht_stop_watch_button);
        AppRun.click(screen.get(), R.id.lht_stop_watch_button);
        pass(10);
        screen.recreate(); // e.g. the device is turned
        // After the recreate, both start/stop rows and the running stopwatch must be rebuilt.
        assertEquals(2, ((LinearLayout) screen.get().findViewById(R.id.spray_timer_start_stop_time)).getChildCount());
        assertTrue(((LHTStopWatch) screen.get().findViewById(R.id.spray_timer_stop_watch)).isTimerRunning());
    }

    /** A log from Jan 31, 23:00 to Feb 1, 00:30: its stop time moved to 01:00 stays on Feb 1, past other screens and a rotation. */
    @Test
    public void aStopTimeEditedAcrossAMonthEndIsKeptAndOfferedForSaving() {
        AppRun.newUserAtMainMenu("editor@example.com");
        SprayLogModel log = new SprayLogModel();
        log.locationName = "Month end";
        // Date's deprecated constructor counts months from 0, so 0 is January and 1 is February;
        // the log runs from 23:00 to 00:30.
        log.dateObject = log.startTimeObject = log.lastStartTimeObject = new Date(124, 0, 31, 23, 0);
        log.stopTimeObject = new Date(124, 1, 1, 0, 30);
        // 5400 s is the 1 h 30 min between 23:00 and 00:30.
        log.duration = 5400;
        log.sprayInterval = 1;
        Intent open = new Intent(app, SprayLogDetails.class).putExtra("activityName", "MySprayLogsFragment")
                .putExtra("sprayLogID", SqliteDataManager.getSharedInstance(app).insertSprayLog(app, log));
        ActivityController<SprayLogDetails> screen = Robolectric.buildActivity(SprayLogDetails.class, open).setup();
        AppRun.click(screen.get(), R.id.spray_log_date_and_time_stop_time);
        // The picked 01:00 must land on the stop time's day, Feb 1, giving 23:00 to 01:00, which
        // is 7200 s.
        setTime(1, 0);
        leave(screen.get()); // the mix or share screen on top, then back
        comeBack(screen.get());
        screen.recreate();
        // The edited log lives in the intent's SprayLogModel extra, which survives both leaving
        // and recreating the screen.
        SprayLogModel edited = screen.get().getIntent().getParcelableExtra("SprayLogModel");
        assertEquals(new Date(124, 1, 1, 1, 0), edited.stopTimeObject);
        assertEquals(7200, edited.duration);
        screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back with unsaved edits asks whether to save them.
        assertEquals(app.getString(R.string.spray_log_time_save_changes_alert), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void coordinatesAreRoundedInACommaLocale() {
        Locale usual = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // Six places turn 41.61234567 into 41.612346. Under a German default the format writes
            // a comma as decimal separator, and the method must still return that number.
            assertEquals(41.612346, AppUtility.roundDecimals(41.61234567, "#.######"), 0);
        } finally {
            // The default locale is shared across tests, so it is restored even when the assertion
            // fails.
            Locale.setDefault(usual);
        }
    }

    /** Expands the first saved mix of the shown Saved Mixes list and taps its "Create Spray Log". */
    private static CreateSprayLog createSprayLogFromSavedMix(SlideMenuActivity menu) {
        // Positions are taken from the list after settling, because the list is reset when the
        // server's data arrives.
        AppRun.settle(); // the list is set again (its groups closed) when the server's saved data comes
        ((ExpandableListView) menu.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        idle();
        AppRun.clickText(menu, menu.getString(R.string.mixui_create_spray_log));
        // Create Spray Log brings a new screen on top, so the menu is paused and stopped before
        // that screen is followed.
        leave(menu);
        return AppRun.follow(CreateSprayLog.class);
    }

    private static SprayLogDetails openFirstLog(SlideMenuActivity menu) {
        ListView logs = menu.findViewById(R.id.my_spray_log_listview);
        // Passes the first row's own view, so the click handler sees the same view a real tap
        // would give it.
        logs.performItemClick(logs.getChildAt(0), 0, 0);
        return AppRun.follow(SprayLogDetails.class);
    }

    /** Answers the alert that is showing. */
    private static void answer(int button) {
        // Idling afterwards lets the click's main-looper work run before the next step.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /** Picks the time in the time picker that is showing. */
    private static void setTime(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The 12-hour clock takes an hour of the other half of the day in two steps: AM/PM first.
        picker.updateTime(hour, minute);
        picker.updateTime(hour, minute);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        // One second lets the chosen time be applied and any resulting alert be shown.
        pass(1);
    }

    /** The log the stub server keeps under this location name, or null. */
    private static JsonObject serverLog(String locationName) {
        // Returns null when no kept log has this location name; the lambda assumes every kept log
        // has a locationName.
        return AppRun.keptOnServer(SavedData.LOGS, log -> locationName.equals(log.get("locationName").getAsString()));
    }

    /** A mixing order as a synced one is kept: saved on the device with the server id it was given. */
    private static void saveSyncedOrder(Context context, String name, int serverId) {
        MixingOrderModel order = new MixingOrderModel();
        order.recipeName = name;
        order.serverID = serverId;
        // Created date in the same month-day-year form the app uses.
        order.mixCreatedDate = SharedMethod.getCurrentDateTime("MMM dd, yyyy - hh:mm a");
        order.selectedProductArray = new ArrayList<>();
        // Two products, each with a category and a formulation order, so the order has products to
        // show and to copy into a log.
        for (int i = 1; i <= 2; i++) {
            ProductData product = new ProductData();
            product.productID = i;
            product.productName = "Product " + i;
            product.categoryName = "Herbicide";
            product.formulationOrder = i;
            order.selectedProductArray.add(product);
        }
        SqliteDataManager.getSharedInstance(context).insertMixingOrder(context, order);
    }

    /** The device has location hardware (as a real one has), the app may use it, and GPS has a fix. */
    private void giveDeviceAFix(double latitude, double longitude) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix is timed now, like one just taken by the GPS provider.
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private static String today() {
        // English month names, so the date matches the screen's text whatever the default locale.
        return new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(new Date());
    }

    /** The user leaves the screen: another one comes on top of it, or the Home key. */
    private static void leave(Activity screen) {
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // Pause then stop, the order the system uses when a screen loses the top.
        system.callActivityOnPause(screen);
        system.callActivityOnStop(screen);
        idle();
    }

    /** The user comes back to the screen. */
    private static void comeBack(Activity screen) {
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // Restart, start, resume, the order the system uses when a stopped screen returns.
        system.callActivityOnRestart(screen);
        system.callActivityOnStart(screen);
        system.callActivityOnResume(screen);
        idle();
    }

    /** The system ends a left screen that finished or was cleared off the top. */
    private static void close(Activity screen) {
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
        idle();
    }

    /** Lets the given seconds pass on the main looper's clock. */
    private static void pass(int seconds) {
        // idleFor advances the looper's clock and runs every task that falls due, including
        // delayed posts and timer ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void idle() {
        // Runs only the tasks due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
