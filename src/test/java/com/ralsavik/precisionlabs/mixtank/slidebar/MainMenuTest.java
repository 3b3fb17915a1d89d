/*
 * Drives the main menu under Robolectric against a stub server, using AppRun to create a user,
 * follow started activities, type, click and wait on background work. One test reads every drawer
 * row, taps each entry and checks that only the matching fragment is visible, looked up by its
 * class's simple name as tag, then shows that an unsent mixing order holds logout back. Another
 * seeds preserved mixing orders and spray logs as Gson JSON in the PreserveObject preferences,
 * checks they reach the device through the server, and checks they come back after logout and a
 * fresh sign-in. The rest cover the sync screen on its own, JSON list parsing and saving a mix
 * sheet; assertSavedDataFromServer is the shared check of the downloaded state.
 */
package com.ralsavik.precisionlabs.mixtank.slidebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralsavik.precisionlabs.mixtank.AppRun;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.database.SqliteDataManager;
import com.ralsavik.precisionlabs.mixtank.login.LoginActivity;
import com.ralsavik.precisionlabs.mixtank.mixsheet.SavedMixSheetListFragment;
import com.ralsavik.precisionlabs.mixtank.model.MixingGuide;
import com.ralsavik.precisionlabs.mixtank.model.MixingOrderData;
import com.ralsavik.precisionlabs.mixtank.model.Product;
import com.ralsavik.precisionlabs.mixtank.model.SprayLogData;
import com.ralsavik.precisionlabs.mixtank.more.MoreFragment;
import com.ralsavik.precisionlabs.mixtank.newmodel.MixingOrderModel;
import com.ralsavik.precisionlabs.mixtank.newmodel.ProductData;
import com.ralsavik.precisionlabs.mixtank.newmodel.SprayLogModel;
import com.ralsavik.precisionlabs.mixtank.products.AgriculturalProductsFragment;
import com.ralsavik.precisionlabs.mixtank.savedrecipe.SavedTankListFragment;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;
import com.ralsavik.precisionlabs.mixtank.spraylog.MySprayLogsFragment;
import com.ralsavik.precisionlabs.mixtank.syncdataserver.SyncingDataOnServerActivity;
import com.ralsavik.precisionlabs.mixtank.tankmixingguide.TankMixingGuideFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import stubserver.SavedData;

/**
 * The main menu: its drawer, the user's saved data kept on the server and downloaded, logout and signing in again.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Screens in drawer order: tapping row n (counting from 1) must show ENTRIES[n - 1], so this
     * array and the drawer's string array must keep the same order; row 7, one past the last
     * entry, is logout.
     */
    private static final Class<?>[] ENTRIES = {TankMixingGuideFragment.class, SavedTankListFragment.class,
            SavedMixSheetListFragment.class, MySprayLogsFragment.class, AgriculturalProductsFragment.class, MoreFragment.class};

    /** Taps a row of the drawer list (position 0 is its header). */
    private static void tapDrawer(SlideMenuActivity menu, int position) {
        ListView list = menu.findViewById(R.id.left_drawer);
        // Builds the row's view from the adapter and passes the position as both position and id,
        // so the listener gets the same index a real tap gives; the 50 ms idle then runs
        // main-looper tasks due in that time, such as the fragment change.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void eachDrawerEntryShowsItsScreenAndUnsentDataHoldsLogoutBack() {
        SlideMenuActivity menu = AppRun.newUserAtMainMenu("drawer@mixtank.example");
        List<String> rows = new ArrayList<>();
        ListView list = menu.findViewById(R.id.left_drawer);
        // Starting at 1 skips the header, so the collected texts line up one to one with the
        // string array.
        for (int position = 1; position < list.getCount(); position++)
            rows.add(((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.slide_bar_row_text)).getText().toString());
        assertEquals(Arrays.asList(menu.getResources().getStringArray(R.array.slide_bar_list_item_array)), rows);
        for (int entry = 1; entry <= ENTRIES.length; entry++) {
            tapDrawer(menu, entry);
            for (Class<?> screen : ENTRIES) {
                Fragment fragment = menu.getSupportFragmentManager().findFragmentByTag(screen.getSimpleName());
                // The message names the entry and the screen. From the first tap on, this calls
                // isVisible on every tag, so every screen's fragment must already be in the
                // manager, or the lookup's null fails here.
                assertEquals(entry + " " + screen.getSimpleName(), screen == ENTRIES[entry - 1], fragment.isVisible());
            }
        }

        // a mixing order not yet sent to the server holds the logout back, also one saved while Yes/No is open
        tapDrawer(menu, 7);
        // The logout prompt is taken before the order is saved, so the Yes tap has to check for
        // unsent data again rather than use what held when the prompt opened.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        MixingOrderModel unsent = new MixingOrderModel();
        unsent.recipeName = "Unsent mix";
        // isSync 0 marks the order as not yet on the server; this is what keeps the user signed
        // in.
        unsent.isSync = 0;
        SqliteDataManager.getSharedInstance(menu).insertMixingOrder(menu, unsent);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(menu.getString(R.string.data_syncing_in_process), ShadowToast.getTextOfLatestToast());
        // Yes is refused with a toast and the menu stays open.
        assertFalse(menu.isFinishing());
        tapDrawer(menu, 7);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu.getString(R.string.data_syncing_in_process), shadowOf(notice).getMessage().toString());
        // The second tap shows only a notice; its positive button is not shown, so logout can't be
        // confirmed while the order is unsent.
        assertFalse(notice.getButton(AlertDialog.BUTTON_POSITIVE).isShown());
    }

    @Test
    public void savedDataKeptOnTheServerComesBackAfterLogoutAndSignIn() {
        Context context = RuntimeEnvironment.getApplication();
        // what an older version of the app kept: one mixing order (of old recipe id 5) and a spray log of it
        Product product = new Product();
        product.productID = 7;
        product.productName = "Weed Stop";
        product.formulationOrder = 2;
        MixingGuide guide = new MixingGuide();
        guide.categoryName = "Herbicides";
        guide.selectedProductArray = new ArrayList<>(Arrays.asList(product));
        MixingOrderData order = new MixingOrderData();
        order.recipeID = 5;
        order.recipeName = "Old mix";
        order.mixingGuides = new ArrayList<>(Arrays.asList(guide));
        SprayLogData log = new SprayLogData();
        log.sprayLogID = 1;
        log.recipeID = 5;
        log.locationName = "North field";
        // One Date serves as date, start, last start and stop, so the seeded log has zero length.
        log.date = log.startTime = log.lastStartTime = log.stopTime = new Date();
        // commit writes synchronously, so the preserved data is in place before the user is
        // created below.
        context.getSharedPreferences("PreserveObject", Context.MODE_PRIVATE).edit()
                .putString("MixingOrderData[]", new Gson().toJson(new MixingOrderData[]{order}))
                .putString("SprayLogData[]", new Gson().toJson(new SprayLogData[]{log})).commit();

        SlideMenuActivity menu = AppRun.newUserAtMainMenu("saved@mixtank.example");
        // Recipe id 5 is not expected to survive; the check compares the log's mixingOrderID with
        // whatever recipeID the device gave the order.
        assertSavedDataFromServer(context);

        tapDrawer(menu, 7);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu.getString(R.string.confirm_logout), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LoginActivity login = AppRun.follow(LoginActivity.class);
        // Logout finishes the menu, clears the signed-in status and empties the local orders, so
        // the second check can only pass on data downloaded again from the server.
        assertTrue(menu.isFinishing());
        assertFalse(SharedMethod.getUserStatus(context));
        assertTrue(SqliteDataManager.getSharedInstance(context).getAllMixingOrders(context).isEmpty());

        AppRun.click(login, R.id.login_button);
        // An empty email and then an empty password are each refused locally with their own toast,
        // before any request is sent.
        assertEquals(login.getString(R.string.enter_email), ShadowToast.getTextOfLatestToast());
        AppRun.type(login, R.id.email_editText, "saved@mixtank.example");
        AppRun.click(login, R.id.login_button);
        assertEquals(login.getString(R.string.empty_password), ShadowToast.getTextOfLatestToast());
        AppRun.type(login, R.id.password_editText, "wrong1");
        AppRun.click(login, R.id.login_button);
        // The third toast is the server's answer to the wrong password; counting toasts waits for
        // that asynchronous reply instead of a fixed delay.
        AppRun.waitFor("the refusal", () -> ShadowToast.shownToastCount() == 3, 20000);
        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());

        AppRun.type(login, R.id.password_editText, "secret1");
        AppRun.click(login, R.id.login_button);
        // Signing in passes through the sync screen, whose continue button is shown only once its
        // work is done.
        SyncingDataOnServerActivity sync = AppRun.follow(SyncingDataOnServerActivity.class);
        AppRun.settle();
        AppRun.waitFor("the sync", () -> sync.findViewById(R.id.continue_button).isShown(), 20000);
        AppRun.click(sync, R.id.continue_button);
        AppRun.follow(SlideMenuActivity.class);
        AppRun.settle();
        assertSavedDataFromServer(context);
    }

    @Test
    public void theSyncScreenMovesPreservedOrdersWithTheirCategory() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppRun.startServer();
        // Copies the bundled database into place and saves the user id directly, so the sync
        // screen can be started without the login flow.
        com.ralsavik.database_manager.DatabaseManager.getSharedInstance(context).copyDataBase(context, "MixTank_DB", "");
        SharedMethod.saveUserID(context, "sync.category@example.com");
        Product product = new Product();
        product.productID = 7;
        product.productName = "Weed Stop";
        MixingGuide guide = new MixingGuide();
        guide.categoryName = "Herbicides";
        guide.selectedProductArray = new ArrayList<>(Arrays.asList(product));
        MixingOrderData order = new MixingOrderData();
        order.recipeName = "Old mix";
        order.mixingGuides = new ArrayList<>(Arrays.asList(guide));
        context.getSharedPreferences("PreserveObject", Context.MODE_PRIVATE).edit()
                .putString("MixingOrderData[]", new Gson().toJson(new MixingOrderData[]{order})).commit();

        SyncingDataOnServerActivity sync = Robolectric.buildActivity(SyncingDataOnServerActivity.class).setup().get();
        AppRun.settle();
        AppRun.waitFor("the sync", () -> sync.findViewById(R.id.continue_button).isShown(), 20000);
        SqliteDataManager data = SqliteDataManager.getSharedInstance(context);
        // The moved order gets a new recipeID on the device, so its products are looked up by that
        // id; the first product must carry the category from its preserved guide.
        ProductData moved = data.getAllProductByMixingOrderID(context, data.getAllMixingOrders(context).get(0).recipeID).get(0);
        assertEquals("Weed Stop Herbicides", moved.productName + " " + moved.categoryName);
    }

    @Test
    public void aJsonListParsesIntoItsTypeAndAMixSheetIsSavedOnTheServer() {
        // The type token picks the element class, here one ProductData with only its name set.
        List<ProductData> products = SharedMethod.parseResponseDataToList("[{\"productName\":\"Weed Stop\"}]", ProductData.class);
        assertEquals("Weed Stop", products.get(0).productName);
        AppRun.startServer();
        HashMap<String, Object> sheet = new HashMap<>();
        // Both parts are sent as JSON strings; the id 999999 is what finds the sheet among those
        // the stub server keeps.
        sheet.put("mixSheet", "{\"mixingOrderID\":999999}");
        sheet.put("products", "[]");
        SharedMethod.callToSaveDataToServer(RuntimeEnvironment.getApplication(), sheet, null, false);
        AppRun.settle();
        // keptOnServer returns null when no kept sheet matches, so non-null means the save
        // arrived.
        assertNotNull(AppRun.keptOnServer(SavedData.SHEETS, kept -> kept.get("mixingOrderID").getAsInt() == 999999));
    }

    /**
     * Checks the local state after a download: exactly one order, named Old mix, with a positive
     * serverID, its first product carrying the guide's category, and the first spray log pointing
     * at the order's device recipeID.
     */
    private static void assertSavedDataFromServer(Context context) {
        ArrayList<MixingOrderModel> orders = SqliteDataManager.getSharedInstance(context).getAllMixingOrders(context);
        assertEquals(1, orders.size());
        assertEquals("Old mix", orders.get(0).recipeName);
        assertTrue(orders.get(0).serverID > 0);
        SqliteDataManager data = SqliteDataManager.getSharedInstance(context);
        ProductData product = data.getAllProductByMixingOrderID(context, orders.get(0).recipeID).get(0);
        assertEquals("Weed Stop Herbicides", product.productName + " " + product.categoryName);
        SprayLogModel log = data.getAllSprayLogs(context).get(0);
        assertEquals("North field", log.locationName);
        assertEquals(orders.get(0).recipeID, log.mixingOrderID);
    }
}
