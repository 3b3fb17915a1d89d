/*
 * Drives the launcher screen through its start paths under Robolectric, mostly by way of AppRun
 * helpers that launch it, wait on conditions and follow the next started screen. The tests cover
 * the upgrade check against the version the server reports, the first-run setup (databases and a
 * launch count), the terms and the three intro pages, and the screen later starts open as stored
 * flags change. Preferences and the application object are changed between launches, so steps
 * within a test depend on their order.
 */
package com.ralsavik.precisionlabs.mixtank.introduction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ralsavik.precisionlabs.mixtank.AppRun;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.login.LoginActivity;
import com.ralsavik.precisionlabs.mixtank.manager.SharedPreferenceManager;
import com.ralsavik.precisionlabs.mixtank.newmodel.SprayLogModel;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.MixTankApplication;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;
import com.ralsavik.precisionlabs.mixtank.slidebar.SlideMenuActivity;
import com.ralsavik.precisionlabs.mixtank.spraylog.SprayTimer;
import com.ralsavik.precisionlabs.mixtank.syncdataserver.SyncingDataOnServerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The launcher: the upgrade check and its dialog, the first-run setup and terms, the intro, and where later
 * starts go by the stored flags.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {

    /**
     * Waits until the latest dialog carries the upgrade title, because another dialog can be the
     * latest one while the start is still running; the limit is 20000 ms.
     */
    private static AlertDialog upgradeDialog(Activity splash) {
        AppRun.waitFor("the upgrade dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && splash.getString(R.string.app_upgrade_title).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()), 20000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Both version properties are JVM-wide System properties, so the finally block clears them and
     * no later test inherits them.
     */
    @Test
    public void upgradeDialogIsOptionalOrForcedAsTheServerSays() {
        System.setProperty("stub.latestVersion", "17");
        try {
            SplashScreen splash = AppRun.launch();
            AlertDialog optional = upgradeDialog(splash);
            // Declining the optional upgrade lets the start go on to the terms screen.
            optional.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            AppRun.waitFor("the terms", () -> splash.findViewById(R.id.disclaimer_accept_button) != null, 20000);

            // With the minimum equal to the latest version the upgrade becomes forced; resetting
            // the dialog shadow keeps upgradeDialog from returning the first launch's dialog.
            System.setProperty("stub.minimumVersion", "17");
            ShadowAlertDialog.reset();
            SplashScreen forcedSplash = AppRun.launch();
            AlertDialog forced = upgradeDialog(forcedSplash);
            assertNotEquals(View.VISIBLE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
            forced.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Running the main looper lets the click's store intent be recorded before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("market://details?id=com.ralsavik.precisionlabs.mixtank", store.getDataString());
        } finally {
            System.clearProperty("stub.latestVersion");
            System.clearProperty("stub.minimumVersion");
        }
    }

    /**
     * Setup counts one launch; a pause-to-resume cycle during the splash must leave the count at
     * 1.
     */
    @Test
    public void leavingAndReturningDuringTheSplashDoesNotRunTheSetupAgain() {
        Context context = RuntimeEnvironment.getApplication();
        // The activity is built directly with Robolectric here instead of through AppRun.launch,
        // so this test calls AppRun.startServer itself first.
        AppRun.startServer();
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        AppRun.waitFor("the setup", () -> SharedMethod.getAppLaunchCountFromSharedPreferences(context) == 1, 20000);
        controller.pause().stop().restart().start().resume();
        AppRun.waitFor("the terms", () -> controller.get().findViewById(R.id.disclaimer_accept_button) != null, 20000);
        AppRun.settle();
        assertEquals(1, SharedMethod.getAppLaunchCountFromSharedPreferences(context));
    }

    /** Starts the launcher again and checks the screen it opens. */
    private static void assertStartOpens(Class<? extends Activity> screen) {
        AppRun.launch();
        AppRun.follow(screen);
    }

    /**
     * One fresh install: the first launch creates both databases and counts 1, then accepting the
     * terms leads to the intro and its last page leads to login.
     */
    @Test
    public void firstRunShowsTermsAndIntroThenStartsFollowTheStoredFlags() {
        Context context = RuntimeEnvironment.getApplication();
        SplashScreen splash = AppRun.launch();
        AppRun.waitFor("the terms", () -> splash.findViewById(R.id.disclaimer_accept_button) != null, 20000);
        assertTrue(context.getDatabasePath("MixTank_DB").isFile());
        assertTrue(context.getDatabasePath("weather_db").isFile());
        assertEquals(1, SharedMethod.getAppLaunchCountFromSharedPreferences(context));
        AppRun.click(splash, R.id.disclaimer_accept_button);

        IntroActivity intro = AppRun.follow(IntroActivity.class);
        ViewPager pager = intro.findViewById(R.id.intro_viewpager);
        // The pager must hold exactly these three pages, and each page's header must match the
        // string at its index.
        int[] headers = {R.string.register_login_header, R.string.weather_header, R.string.air_print_header};
        assertEquals(headers.length, pager.getAdapter().getCount());
        for (int page = 0; page < headers.length; page++) {
            pager.setCurrentItem(page);
            // Idling after the page change lets the page fragment create its view before getView
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            View shown = ((IntroPagerAdapter) pager.getAdapter()).getItem(page).getView();
            assertEquals(intro.getString(headers[page]), ((TextView) shown.findViewById(R.id.intro_header)).getText().toString());
        }
        AppRun.clickText(intro, intro.getString(R.string.intro_get_started));
        AppRun.follow(LoginActivity.class);

        // Each flag moves the next start one screen further: intro seen goes to login, a signed-in
        // user goes to sync, a finished sync goes to the main menu.
        SharedPreferenceManager.getInstance(context).saveIntroState(true);
        assertStartOpens(LoginActivity.class);
        SharedMethod.saveUserStatus(context, true);
        assertStartOpens(SyncingDataOnServerActivity.class);
        SharedPreferenceManager.getInstance(context).saveDatabaseSyncedSuccess(true);
        assertStartOpens(SlideMenuActivity.class);
        // Four launches: the first run plus the three assertStartOpens calls.
        assertEquals(4, SharedMethod.getAppLaunchCountFromSharedPreferences(context));

        // brought back to the front while spraying: the running spray timer opens again
        MixTankApplication app = (MixTankApplication) context;
        app.isOnSprayTimer = true;
        app.sprayLog = new SprayLogModel();
        SplashScreen back = Robolectric.buildActivity(SplashScreen.class,
                new Intent(context, SplashScreen.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)).setup().get();
        Intent[] next = new Intent[1];
        // A lambda can't assign a local variable, so the one-slot array carries the started intent
        // out of the condition.
        AppRun.waitFor("the spray timer", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 20000);
        assertEquals(SprayTimer.class.getName(), next[0].getComponent().getClassName());
        // After handing over to the spray timer the splash finishes itself.
        assertTrue(back.isFinishing());
    }
}
