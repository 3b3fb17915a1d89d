/*
 * Exercises saved mixing orders through Robolectric against the stub server. A three-product order
 * is handed to the MixingOrder screen, which stores it in the local SQLite data and on the server.
 * The first test relaunches the app, finds the order under drawer entry 2, opens, shares and
 * deletes it. The second cuts the network so the save and the delete reach the server only through
 * the scheduled tasks once it returns, and the third calls GCMService.onRunTask directly to check
 * its result codes when a local row is missing.
 */
package com.ralsavik.precisionlabs.mixtank.savedrecipe;

import static com.ralsavik.precisionlabs.mixtank.AppRun.follow;
import static com.ralsavik.precisionlabs.mixtank.AppRun.root;
import static com.ralsavik.precisionlabs.mixtank.AppRun.settle;
import static com.ralsavik.precisionlabs.mixtank.AppRun.tap;
import static com.ralsavik.precisionlabs.mixtank.AppRun.text;
import static com.ralsavik.precisionlabs.mixtank.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.TaskParams;
import com.ralsavik.precisionlabs.mixtank.AppRun;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.database.SqliteDataManager;
import com.ralsavik.precisionlabs.mixtank.mixsheet.Calculator;
import com.ralsavik.precisionlabs.mixtank.model.SubCategory;
import com.ralsavik.precisionlabs.mixtank.newmodel.MixSheetModel;
import com.ralsavik.precisionlabs.mixtank.newmodel.MixingOrderModel;
import com.ralsavik.precisionlabs.mixtank.newmodel.ProductData;
import com.ralsavik.precisionlabs.mixtank.services.GCMService;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;
import com.ralsavik.precisionlabs.mixtank.slidebar.SlideMenuActivity;
import com.ralsavik.precisionlabs.mixtank.spraylog.CreateSprayLog;
import com.ralsavik.precisionlabs.mixtank.tankmixingguide.MixingOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;

/** Saved mixes (drawer entry 2) and the scheduled tasks that save and delete mixing orders, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SavedMixesTest {

    @Test
    public void savedOrderIsFoundAfterTheAppRestartsThenOpenedSharedAndDeleted() {
        SlideMenuActivity menu = AppRun.newUserAtMainMenu("saved.mixes@example.com");
        String userID = SharedMethod.getUserID(menu);
        MixingOrder order = newOrder(menu);
        settle();
        // Opening the screen saves the order, and its stored row is read back for its recipeID,
        // serverID and name.
        MixingOrderModel saved = SqliteDataManager.getSharedInstance(order).getAllMixingOrders(order).get(0);
        order.finish();
        menu.finish();

        // Relaunching the app after both screens finish shows the order survives a restart.
        AppRun.launch();
        menu = follow(SlideMenuActivity.class);
        settle();
        // Runs the looper 100 ms ahead so the help overlay is in place before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View saves = savedMixes(menu);
        assertEquals(1, SqliteDataManager.getSharedInstance(menu).getAllMixingOrders(menu).size());
        // the first-run help overlay, closed by its cross, unlocks the drawer
        assertTrue(text(menu).contains(menu.getString(R.string.mixui_overlay_help)));
        ((View) AppRun.shown(saves, menu.getString(R.string.mixui_overlay_help)).getParent()).findViewById(R.id.cross_button).performClick();
        assertFalse(text(menu).contains(menu.getString(R.string.mixui_overlay_help)));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, ((DrawerLayout) menu.findViewById(R.id.drawer_layout)).getDrawerLockMode(menu.findViewById(R.id.left_drawer)));

        // Tapping a saved mix reveals its actions, and each action below is tapped by its label.
        tap(saves, saved.recipeName);
        tap(saves, menu.getString(R.string.mixui_view_mix_details));
        MixingOrder details = follow(MixingOrder.class);
        settle();
        // Products are listed by formulationOrder: Water Conditioner (1) first, Burndown 41 (4)
        // second, with Crop Oil Plus (6) after them.
        assertTrue(text(details).contains("1\nWater Conditioner\nAdjuvants\n2\nBurndown 41\nPost-Emergence\n"));
        tap(saves, menu.getString(R.string.mixui_create_mix_sheet));
        // Each action starts its screen with the order's local and server IDs.
        assertStarted(Calculator.class, saved);
        tap(saves, menu.getString(R.string.mixui_create_spray_log));
        assertStarted(CreateSprayLog.class, saved);
        tap(saves, menu.getString(R.string.mixui_share_this_mix));
        settle();
        tap(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), menu.getString(R.string.share_email));
        Intent email = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Add water conditioner before this product."));

        // The order must be on the server before the delete, so the later false result shows the
        // delete reached it.
        assertTrue(onServer(userID, saved));
        delete(menu, saves);
        settle();
        assertTrue(text(menu).contains(menu.getString(R.string.mixui_no_saved_mixes)));
        assertNull(SqliteDataManager.getSharedInstance(menu).getMixingOrderByID(menu, saved.recipeID));
        assertFalse(onServer(userID, saved));
    }

    @Test
    public void offlineTheOrderAndItsDeleteReachTheServerThroughTheScheduledTasks() {
        SlideMenuActivity menu = AppRun.newUserAtMainMenu("offline.mixes@example.com");
        String userID = SharedMethod.getUserID(menu);
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network reads as offline, so the save can only go through a scheduled
        // task.
        shadowOf(network).setActiveNetworkInfo(null);
        MixingOrder order = newOrder(menu);
        // The order is still stored locally while offline.
        int recipeID = SqliteDataManager.getSharedInstance(app).getAllMixingOrders(app).get(0).recipeID;
        shadowOf(network).setActiveNetworkInfo(online);
        // Once online again, the scheduled save gives the local row a server ID.
        waitFor("the scheduled save", () -> SqliteDataManager.getSharedInstance(app).getMixingOrderByID(app, recipeID).serverID > 0, 20000);
        MixingOrderModel saved = SqliteDataManager.getSharedInstance(app).getMixingOrderByID(app, recipeID);
        assertEquals(1, saved.isSync);
        assertTrue(onServer(userID, saved));
        order.finish();
        View saves = savedMixes(menu);

        shadowOf(network).setActiveNetworkInfo(null);
        delete(menu, saves);
        // The list empties at once, even though the server still holds the order.
        assertTrue(SqliteDataManager.getSharedInstance(app).getAllMixingOrders(app).isEmpty());
        shadowOf(network).setActiveNetworkInfo(online);
        // The local row is looked up by ID until it is gone, and then the server must no longer
        // hold the order.
        waitFor("the scheduled delete", () -> SqliteDataManager.getSharedInstance(app).getMixingOrderByID(app, recipeID) == null, 20000);
        assertFalse(onServer(userID, saved));
    }

    @Test
    public void scheduledTasksGoOnWhenTheLocalMixingOrderIsGone() throws Exception {
        AppRun.startServer();
        Context app = RuntimeEnvironment.getApplication();
        // Sets up the database and a user ID directly, without going through sign-up.
        com.ralsavik.database_manager.DatabaseManager.getSharedInstance(app).copyDataBase(app, "MixTank_DB", "");
        SharedMethod.saveUserID(app, "gone.order@example.com");
        SqliteDataManager data = SqliteDataManager.getSharedInstance(app);
        GCMService service = Robolectric.buildService(GCMService.class).create().get();
        // a mix sheet whose mixing order row is missing waits for it
        MixSheetModel sheet = new MixSheetModel();
        // 99 names a mixing order with no local row.
        sheet.mixingOrderID = 99;
        Bundle extras = new Bundle();
        extras.putInt("mixSheetId", (int) data.insertMixSheet(app, sheet, 0));
        // A mix sheet task whose mixing order row is missing asks to be rescheduled.
        assertEquals(GcmNetworkManager.RESULT_RESCHEDULE, service.onRunTask(new TaskParams("taskMixSheetDataAdd1", extras)));

        // the server deletes an order whose local row is already gone: the task is done
        MixingOrderModel order = new MixingOrderModel();
        order.recipeName = "Gone mix";
        extras = new Bundle();
        extras.putInt("mixOrderId", data.insertMixingOrder(app, order));
        extras.putString("requestUrl", "http://service.example/webservices/saveMixingOrder.php");
        // The add task saves the order on the server, which gives the server ID the delete task
        // needs.
        assertEquals(GcmNetworkManager.RESULT_SUCCESS, service.onRunTask(new TaskParams("taskMixingOrderAdd1", extras)));
        int serverID = data.getMixingOrderByID(app, order.recipeID).serverID;
        // The local row is removed before the delete task runs, and the task still reports
        // success.
        data.deleteMixingOrder(app, order.recipeID);
        extras = new Bundle();
        extras.putInt("mixOrderId", order.recipeID);
        extras.putInt("mixDataServerId", serverID);
        extras.putString("requestUrl", "http://api.example/webservices/deleteMixingOrder.php");
        assertEquals(GcmNetworkManager.RESULT_SUCCESS, service.onRunTask(new TaskParams("taskMixDataDelete1", extras)));
    }

    /** A new mixing order of three products, as the tank mixing guide hands it to the mixing order screen. */
    private static MixingOrder newOrder(Activity from) {
        MixingOrderModel order = new MixingOrderModel();
        order.selectedProductArray = new ArrayList<>();
        // formulationOrder values 6, 1 and 4 are out of order, so the details screen's sorting
        // shows.
        order.selectedProductArray.add(product(201, "Crop Oil Plus", 6, 2, "Adjuvants"));
        order.selectedProductArray.add(product(202, "Water Conditioner", 1, 2, "Adjuvants"));
        order.selectedProductArray.add(product(103, "Burndown 41", 4, 12, "Post-Emergence"));
        // The order is passed under MixingOrderModel's simple class name.
        from.startActivity(new Intent(from, MixingOrder.class).putExtra(MixingOrderModel.class.getSimpleName(), order));
        return follow(MixingOrder.class);
    }

    /**
     * Fills only the product fields that the mixing order screens use.
     */
    private static ProductData product(int id, String name, int formulationOrder, int subCategoryID, String subCategoryName) {
        ProductData product = new ProductData();
        product.productID = id;
        product.productName = name;
        product.formulationOrder = formulationOrder;
        product.subCategory = new SubCategory();
        product.subCategory.subCategoryID = subCategoryID;
        product.subCategory.subCategoryName = subCategoryName;
        return product;
    }

    /** Opens the drawer and taps its entry 2, as a user does; returns the saved mixes' view. */
    private static View savedMixes(SlideMenuActivity menu) {
        // the drawer's slide is drawn, which Robolectric does not do: it is opened without it
        ((DrawerLayout) menu.findViewById(R.id.drawer_layout)).openDrawer(menu.findViewById(R.id.left_drawer), false);
        // Taps the drawer entry by its text.
        tap(root(menu), "Saved Mixing Orders");
        // The saved list fragment is found by its class's simple name as its tag.
        View saves = menu.getSupportFragmentManager().findFragmentByTag(SavedTankListFragment.class.getSimpleName()).getView();
        assertTrue(saves.isShown());
        return saves;
    }

    /** Deletes the only saved mix as a user does: Delete, its cross, OK. */
    private static void delete(SlideMenuActivity menu, View saves) {
        // Delete mode shows a cross on each row, and the looper runs a second ahead so they are in
        // place. The first cross in the list is tapped, then OK confirms.
        saves.findViewById(R.id.delete_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        saves.findViewById(android.R.id.list).findViewById(R.id.cross_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Matches the text "serverID":N followed by a comma in the user's saved data, so serverID 7
     * matches "serverID":7, but not "serverID":70.
     */
    private static boolean onServer(String userID, MixingOrderModel order) {
        return AppRun.savedOnServer(userID).contains("\"serverID\":" + order.serverID + ",");
    }

    /**
     * Consumes the next started activity and checks its class and both ID extras. A missing extra
     * reads as 0.
     */
    private static void assertStarted(Class<?> screen, MixingOrderModel order) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(order.recipeID, intent.getIntExtra("mixingOrderID", 0));
        assertEquals(order.serverID, intent.getIntExtra("mixingOrderServerIdForIntent", 0));
    }
}
