package com.ralsavik.precisionlabs.mixtank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralsavik.precisionlabs.mixtank.slidebar.SlideMenuActivity;
import com.ralsavik.precisionlabs.mixtank.tankmixingguide.TankMixingGuideFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The start (README, "Start the app"): starts the stub server and the app's launcher under Robolectric and
 * walks a new user through the terms, the intro, the sign-in and sign-up screens and the first sync to the
 * main menu, printing what each screen shows. Run it alone with {@code mvn -q test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void newUserReachesTheMainMenu() {
        List<String> screens = new ArrayList<>();
        AppRun.onScreen = screen -> {
            screens.add(screen.getClass().getSimpleName());
            System.out.println("== " + screen.getClass().getSimpleName() + " ==\n" + AppRun.text(screen));
        };
        SlideMenuActivity menu;
        try {
            menu = AppRun.newUserAtMainMenu("start@mixtank.example");
        } finally {
            AppRun.onScreen = screen -> { };
        }
        assertEquals("[SplashScreen, IntroActivity, LoginActivity, SignUpActivity, SyncingDataOnServerActivity, SlideMenuActivity]",
                screens.toString());
        assertTrue(menu.getSupportFragmentManager().findFragmentByTag(TankMixingGuideFragment.class.getSimpleName()).isVisible());
    }
}
