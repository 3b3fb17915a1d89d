package com.ralsavik.precisionlabs.mixtank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.ralsavik.cmlibrary.webrequestlibrary.WebRequestQueue;
import com.ralsavik.precisionlabs.mixtank.introduction.IntroActivity;
import com.ralsavik.precisionlabs.mixtank.introduction.SplashScreen;
import com.ralsavik.precisionlabs.mixtank.login.LoginActivity;
import com.ralsavik.precisionlabs.mixtank.registeration.SignUpActivity;
import com.ralsavik.precisionlabs.mixtank.slidebar.SlideMenuActivity;
import com.ralsavik.precisionlabs.mixtank.syncdataserver.SyncingDataOnServerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import stubserver.SavedData;
import stubserver.StubServer;

/**
 * Drives the app under Robolectric as a user would: starts the stub server, runs the main looper while the
 * app's background work goes on, and starts the activities the app starts, as the system would.
 */
public final class AppRun {

    /**
     * Stands for the print framework (Robolectric's PrintManager has no print service): keeps each job the app
     * hands to PrintManager. A test names it in its @Config(shadows).
     */
    @Implements(PrintManager.class)
    public static class PrintJobs {
        /** The names of the jobs, oldest first. */
        public static final List<String> NAMES = new ArrayList<>();
        /** The document of the last job. */
        public static PrintDocumentAdapter lastAdapter;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            NAMES.add(name);
            lastAdapter = adapter;
            return null;
        }
    }

    /** Told of each screen newUserAtMainMenu reaches, once it shows (AppStart prints them). */
    public static Consumer<Activity> onScreen = screen -> { };

    private AppRun() {
    }

    /** Starts the stub server and gives the device the id every real device has (Robolectric leaves it unset). */
    public static void startServer() {
        try {
            StubServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device-1");
    }

    /** Starts the server and the app's launcher. */
    public static SplashScreen launch() {
        startServer();
        return Robolectric.buildActivity(SplashScreen.class).setup().get();
    }

    /** Runs the main looper, moving its clock on, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A new user from the launcher to the main menu: accepts the terms, passes the intro, signs up from the
     * sign-in screen, syncs and continues.
     */
    public static SlideMenuActivity newUserAtMainMenu(String email) {
        SplashScreen splash = launch();
        waitFor("the terms", () -> splash.findViewById(R.id.disclaimer_accept_button) != null, 20000);
        onScreen.accept(splash);
        click(splash, R.id.disclaimer_accept_button);
        IntroActivity intro = follow(IntroActivity.class);
        onScreen.accept(intro);
        clickText(intro, intro.getString(R.string.intro_get_started));
        LoginActivity login = follow(LoginActivity.class);
        onScreen.accept(login);
        clickText(login, login.getString(R.string.login_no_account));
        SignUpActivity signUp = follow(SignUpActivity.class);
        type(signUp, R.id.firstName_editText, "Ann");
        type(signUp, R.id.lastName_editText, "Grower");
        type(signUp, R.id.email_editText, email);
        type(signUp, R.id.password_editText, "secret1");
        onScreen.accept(signUp);
        click(signUp, R.id.createAccount_button);
        SyncingDataOnServerActivity sync = follow(SyncingDataOnServerActivity.class);
        settle();
        waitFor("the sync", () -> sync.findViewById(R.id.continue_button).isShown(), 20000);
        onScreen.accept(sync);
        click(sync, R.id.continue_button);
        SlideMenuActivity menu = follow(SlideMenuActivity.class);
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the first entry is shown after 40 ms
        onScreen.accept(menu);
        return menu;
    }

    /** What the stub server keeps for a user, as the app downloads it (getAllMixSheetData.php): orders with their sheets and logs. */
    public static String savedOnServer(String userID) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://mixtank-api.example/webservices/getAllMixSheetData.php").openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(("userID=" + URLEncoder.encode(userID, "UTF-8")).getBytes(StandardCharsets.UTF_8));
            try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
                return in.useDelimiter("\\A").next();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A copy of the first item that the stub server keeps in this map of {@link SavedData} and that matches, or null. */
    public static JsonObject keptOnServer(Map<Integer, JsonObject> kind, Predicate<JsonObject> which) {
        synchronized (SavedData.class) {
            return kind.values().stream().filter(which).findFirst().map(JsonObject::deepCopy).orElse(null);
        }
    }

    /** Taps the row of the list (by id) that shows this text, as a user would. */
    public static void clickRow(Activity activity, int listId, String text) {
        ListView list = activity.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (find(row, text) != null) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Does the tap and returns the message (toast) that the screen shows after it, once it comes. */
    public static String toastAfter(Runnable tap) {
        int shown = ShadowToast.shownToastCount();
        tap.run();
        waitFor("a message", () -> ShadowToast.shownToastCount() > shown, 20000);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Waits until no web request is queued or in flight and their callbacks have run (a callback may start
     * another request).
     */
    public static void settle() {
        waitFor("the web requests", () -> {
            if (WebRequestQueue.getSharedInstance().getQueueSize() != 0)
                return false;
            shadowOf(Looper.getMainLooper()).idle();
            return WebRequestQueue.getSharedInstance().getQueueSize() == 0;
        }, 20000);
    }

    /** Waits for the next activity the app starts, starts it and returns it. */
    public static <T extends Activity> T follow(Class<T> expected) {
        final Intent[] next = new Intent[1];
        waitFor("an activity to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 20000);
        assertNotNull(next[0].getComponent());
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the visible view that shows this text. */
    public static void clickText(Activity activity, String text) {
        View view = find(root(activity), text);
        assertNotNull("nothing shows " + text, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The root of the views the activity shows (its window's decor view). */
    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * Taps the visible text where a user would, once the screen is drawn: a row of a list (as the list's item
     * click) or the nearest clickable view that holds it.
     */
    public static void tap(View root, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View view = shown(root, text);
        for (; ; view = (View) view.getParent()) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                break;
            }
            if (view.isClickable() || !(view.getParent() instanceof View)) {
                view.performClick();
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The visible view that shows this text. */
    public static View shown(View root, String text) {
        View view = find(root, text);
        assertNotNull("nothing shows " + text, view);
        return view;
    }

    /** Hands the result of a finished activity started for a result back to the activity that started it. */
    public static void returnResult(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen as the system rebuilds it from the state it saved, e.g. when the device is turned. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T turned(T activity) {
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, state);
        return Robolectric.buildActivity((Class<T>) activity.getClass(), activity.getIntent()).setup(state).get();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The texts the screen shows, one line each. */
    public static String text(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(root(activity), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }
}
