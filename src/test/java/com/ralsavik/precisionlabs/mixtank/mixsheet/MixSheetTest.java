/*
 * Walks mix sheets from a signed-in user's main menu: a mixing order is seeded into the local
 * database, the calculator and the rates screen are filled, and the sheet's amounts, name, share,
 * print, saved list and delete are checked both on screen and in the stub server's stored copy. A
 * second test cuts the network so the save and the delete wait for the scheduled tasks, and a
 * third checks the unit conversions of MixSheetCalculationManager directly. Every test uses one
 * field of 10 units at 20 gal per unit and a 150 gal tank, so a tank covers 7.5 units and a field
 * takes 200 gal. The private helpers share that setup and find rows, pop-ups and drawer tabs.
 */
package com.ralsavik.precisionlabs.mixtank.mixsheet;

import static com.ralsavik.precisionlabs.mixtank.AppRun.click;
import static com.ralsavik.precisionlabs.mixtank.AppRun.clickText;
import static com.ralsavik.precisionlabs.mixtank.AppRun.follow;
import static com.ralsavik.precisionlabs.mixtank.AppRun.settle;
import static com.ralsavik.precisionlabs.mixtank.AppRun.type;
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
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralsavik.precisionlabs.mixtank.AppRun;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.database.SqliteDataManager;
import com.ralsavik.precisionlabs.mixtank.newmodel.MixSheetModel;
import com.ralsavik.precisionlabs.mixtank.newmodel.MixingOrderModel;
import com.ralsavik.precisionlabs.mixtank.newmodel.ProductData;
import com.ralsavik.precisionlabs.mixtank.newmodel.ProductRates;
import com.ralsavik.precisionlabs.mixtank.slidebar.SlideMenuActivity;
import com.ralsavik.precisionlabs.mixtank.spraylog.CreateSprayLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;

import stubserver.SavedData;

/** Mix sheets from the app's start: calculator, use rates, the sheet, its saved list and the sync tasks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRun.PrintJobs.class)
public class MixSheetTest {

    @Test
    public void aUserMakesRenamesSharesPrintsFindsAndDeletesAMixSheet() {
        SlideMenuActivity menu = AppRun.newUserAtMainMenu("sheets@example.com");
        // Server id 7001 is the key serverSheet uses to find this sheet among those the stub
        // server keeps.
        seedOrder(menu, "North Field", 7001);
        EnterUseRates rates = AppRun.turned(fillCalculatorAndRates(menu, "North Field"));
        ((EditText) row(rates, 1).findViewById(R.id.enter_quantity_edittext)).setText("");
        // An empty quantity in the second row must block the save with the incomplete-form alert.
        click(rates, R.id.enter_use_rates_save_button);
        assertEquals(rates.getString(R.string.feedback_popup_incomplete_form), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ((EditText) row(rates, 1).findViewById(R.id.enter_quantity_edittext)).setText("12.5");
        click(rates, R.id.enter_use_rates_save_button);
        settle();

        MixSheetActivity sheet = follow(MixSheetActivity.class);
        assertEquals(sheet.getString(R.string.mix_sheet_alert_title_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertSheetShowsTheAmounts(sheet);
        // The server copy takes its name from the order plus " Mix Sheet", and it keeps the field
        // unit and both products.
        JsonObject stored = serverSheet(7001);
        assertEquals("North Field Mix Sheet", stored.get("mixSheetName").getAsString());
        assertEquals("1,000 ft²", stored.get("fieldSizeUnit").getAsString());
        assertEquals(2, stored.getAsJsonArray("products").size());
        int sheetId = sheet.getIntent().getIntExtra("mixSheetID", 0);
        // The local products keep their own bases; they are sorted so the comparison doesn't
        // depend on storage order.
        assertEquals(Arrays.asList("1,000 ft²", "Per 100 Gallons"), SqliteDataManager.getSharedInstance(sheet).getMixSheetProducts(sheet, sheetId)
                .stream().map(product -> product.rates.areaVolume).sorted().collect(Collectors.toList()));

        // A blank name is rejected with an alert and the field goes back to the stored name.
        EditText name = sheet.findViewById(R.id.mix_sheet_name);
        name.setText(" ");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(sheet.getString(R.string.mixing_sheet_enter_recipe_name), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("North Field Mix Sheet", name.getText().toString());
        name.setText("North Field, May");
        // The accepted rename reaches the server, and the products survive the update.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        assertEquals("North Field, May", serverSheet(7001).get("mixSheetName").getAsString());
        assertEquals(2, serverSheet(7001).getAsJsonArray("products").size());

        click(sheet, R.id.rightButton);
        choose(sheet.getString(R.string.share_email));
        // The share started a chooser, so the email intent is read from its EXTRA_INTENT.
        Intent email = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("North Field, May", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // The body holds Alpha Oil's per-field amount and Beta Dust's per-tank amount.
        assertTrue(body, body.contains("2 gal 4 pt") && body.contains("18.75 fl oz"));
        // A second of looper time passes before the same button is tapped again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(sheet, R.id.rightButton);
        choose(sheet.getString(R.string.print));
        // The PrintJobs shadow registered in @Config records the job name.
        waitFor("the print job", () -> AppRun.PrintJobs.NAMES.contains("Printing Mix Sheet"), 10000);

        // Launching again now lands on the main menu; entry 3 of the drawer shows the saved
        // sheets.
        AppRun.launch();
        SlideMenuActivity restarted = follow(SlideMenuActivity.class);
        settle();
        View list = openDrawerEntry(restarted, 3);
        ListView rows = list.findViewById(R.id.listview);
        assertEquals(1, rows.getAdapter().getCount());
        String saved = ((TextView) rows.getChildAt(0).findViewById(R.id.saving_time)).getText().toString();
        // The saved time reads either as minutes or hours ago, or as a full date and time.
        assertTrue(saved, saved.matches("Saved (\\d+ (minute|hour)\\(s\\) ago|on \\w{3} \\d\\d, \\d{4} at \\d\\d:\\d\\d [AP]M)"));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        MixSheetActivity reopened = follow(MixSheetActivity.class);
        assertEquals("North Field, May", ((EditText) reopened.findViewById(R.id.mix_sheet_name)).getText().toString());
        assertSheetShowsTheAmounts(reopened);
        // The list's delete button comes first, then the row's own delete button; afterwards the
        // server, the list and the local table are all empty.
        list.findViewById(R.id.delete_button).performClick();
        idle();
        rows.getChildAt(0).findViewById(R.id.saved_mix_sheet_row_delete_button).performClick();
        settle();
        assertNull(serverSheet(7001));
        assertEquals(0, rows.getAdapter().getCount());
        assertTrue(SqliteDataManager.getSharedInstance(restarted).getMixSheetData(restarted).isEmpty());
    }

    /**
     * With no active network the save stays local with server id 0; once the network is back, the
     * scheduled tasks upload it and later delete it.
     */
    @Test
    public void offlineTheScheduledTasksSaveAndDeleteTheSheet() throws InterruptedException {
        SlideMenuActivity menu = AppRun.newUserAtMainMenu("sheets-offline@example.com");
        // A second order with the same products makes sure the sheet is filed under the South
        // Field order and not under its twin.
        seedOrder(menu, "Spare Mix", 7003); // another saved order with the same products
        int orderId = seedOrder(menu, "South Field", 7002);
        EnterUseRates rates = fillCalculatorAndRates(menu, "South Field");
        ConnectivityManager connectivity = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            click(rates, R.id.enter_use_rates_save_button);
            SqliteDataManager data = SqliteDataManager.getSharedInstance(menu);
            // The two-second sleep gives any background upload time to run before the check that
            // nothing reached the server.
            Thread.sleep(2000);
            assertEquals(0, data.getMixSheetData(menu).get(0).serverID);
            assertNull(serverSheet(7002));
            shadowOf(connectivity).setActiveNetworkInfo(network);
            // Reads the table afresh on each poll until exactly one sheet exists and it has a
            // server id.
            waitFor("the sheet task", () -> data.getMixSheetData(menu).size() == 1 && data.getMixSheetData(menu).get(0).serverID != 0, 20000);
            int sheetId = data.getMixSheetData(menu).get(0).mixSheetID, serverId = data.getMixSheetData(menu).get(0).serverID;
            JsonObject stored = serverSheet(7002);
            assertEquals(serverId, stored.get("serverID").getAsInt());
            assertEquals(Arrays.asList("Alpha Oil", "Beta Dust"), stored.getAsJsonArray("products").asList().stream()
                    .map(product -> product.getAsJsonObject().get("productName").getAsString()).collect(Collectors.toList()));
            assertEquals(2, data.getMixSheetProducts(menu, sheetId).size());
            // Products are filed under the sheet's local id; none exist under the order's local
            // id.
            assertNull(data.getMixSheetProducts(menu, orderId));

            MixSheetActivity sheet = follow(MixSheetActivity.class);
            assertSheetShowsTheAmounts(sheet);
            // The spray log intent carries both the local sheet id and its server id.
            click(sheet, R.id.button_create_spray_log);
            Intent log = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(CreateSprayLog.class.getName(), log.getComponent().getClassName());
            assertEquals(sheetId, log.getIntExtra("mixSheetID", 0));
            assertEquals(serverId, log.getIntExtra("mixSheetServerIdForIntent", 0));

            View list = openDrawerEntry(menu, 3);
            list.findViewById(R.id.delete_button).performClick();
            idle();
            // The network drops only for the tap itself, so the deletion has to come from the
            // scheduled task once it returns.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            ((ListView) list.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.saved_mix_sheet_row_delete_button).performClick();
            shadowOf(connectivity).setActiveNetworkInfo(network);
            waitFor("the delete task", () -> data.getMixSheetDataByID(menu, sheetId) == null, 20000);
            assertNull(serverSheet(7002));
        } finally {
            // Restored in finally as well, so a failed assertion doesn't leave the device offline.
            shadowOf(connectivity).setActiveNetworkInfo(network);
        }
    }

    /** Each unit the rate pop-up offers, per field and per load, as §A's rules and the unit tables give them. */
    @Test
    public void everyRateUnitConvertsItsAmounts() {
        // The activity is only built, never created; it supplies resources and a context to the
        // calculation.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        MixSheetModel sheet = new MixSheetModel();
        // 10 acres at 20 gal per acre with a 150 gal tank: 200 gal per field and 7.5 acres per
        // tank.
        sheet.fieldSize = 10;
        sheet.sprayVolume = 20;
        sheet.sprayVolumeUnit = "Gallons";
        sheet.tankSize = 150;
        // Columns are quantity, unit, expected per-field and per-tank text; for example 32 fl oz
        // times 10 is 320 fl oz, or 2 gal 64 fl oz, and times 7.5 it is 240 fl oz, or 1 gal 112 fl
        // oz.
        String[][] cases = {
                {"32", "Fluid Ounces", "2 gal 64 fl oz", "1 gal 112 fl oz"},
                {"2", "Pints", "2 gal 4 pt", "1 gal 7 pt"},
                {"0.5", "Quarts", "1 gal 1 qt", "3.75 qt"},
                {"2.25", "Gallons", "22 gal 64 fl oz", "16 gal 112 fl oz"},
                {"1.5", "Dry Ounces", "15 oz", "11.25 oz"},
                {"1.5", "Pounds", "15 lb", "11.25 lb"},
                {"150", "Milliliters", "1 L 500 ml", "1 L 125 ml"},
                {"0.25", "Liters", "2 L 500 ml", "1 L 875 ml"},
                {"200", "Grams", "2 kg", "1 kg 500 g"},
                {"0.25", "Kilograms", "2 kg 500 g", "1 kg 875 g"},
                {"1", "Percent", "2 gal", "1.5 gal"}};
        String[] offered = activity.getResources().getStringArray(R.array.unit_array);
        // The case count must equal the number of units the pop-up offers, and each case's unit
        // must be among them.
        assertEquals(cases.length, offered.length);
        for (String[] c : cases) {
            assertTrue(c[1], Arrays.asList(offered).contains(c[1]));
            ProductData product = new ProductData();
            product.rates = new ProductRates();
            product.rates.quantity = Double.parseDouble(c[0]);
            product.rates.unit = c[1];
            // Percent is rated per 100 gallons, so 1% of 200 gal is 2 gal and of 150 gal is 1.5
            // gal; every other unit is rated per acre.
            product.rates.areaVolume = c[1].equals("Percent") ? "Per 100 Gallons" : "Acres";
            MixSheetCalculationManager.setValuesInPerLoadAndPerFieldsOfProduct(activity, product, sheet);
            // The unit is the assertion message, so a failure names the unit that converts
            // wrongly.
            assertEquals(c[1], c[2] + " | " + c[3], product.perField + " | " + product.perTank);
        }
    }

    /** Saves an order as the mixing guide does; one with a server id (as a synced order has) gets two products. */
    private static int seedOrder(Activity activity, String name, int serverId) {
        // Pending main-looper work runs first, so the insert follows whatever the screen started.
        idle();
        MixingOrderModel order = new MixingOrderModel();
        order.recipeName = name;
        order.serverID = serverId;
        order.mixCreatedDate = "Jan 05, 2024 - 09:30 AM";
        order.selectedProductArray = new ArrayList<>();
        // Only an order with a nonzero server id gets products: ids 9101 and 9102 with formulation
        // orders 1 and 2.
        if (serverId != 0)
            for (String product : new String[]{"Alpha Oil", "Beta Dust"}) {
                ProductData data = new ProductData();
                data.productID = 9101 + order.selectedProductArray.size();
                data.productName = product;
                data.formulationOrder = order.selectedProductArray.size() + 1;
                data.categoryName = "Herbicides";
                order.selectedProductArray.add(data);
            }
        return SqliteDataManager.getSharedInstance(activity).insertMixingOrder(activity, order);
    }

    /** Saved mixes -> the order -> Create Mix Sheet; 10 x 1,000 ft², 20 gal each, a 150 gal tank; two rates. */
    private static EnterUseRates fillCalculatorAndRates(SlideMenuActivity menu, String order) {
        // Drawer entry 2 lists the saved orders; the group whose recipe name matches is clicked.
        ExpandableListView orders = openDrawerEntry(menu, 2).findViewById(android.R.id.list);
        for (int i = 0; i < orders.getExpandableListAdapter().getGroupCount(); i++)
            if (((MixingOrderModel) orders.getExpandableListAdapter().getGroup(i)).recipeName.equals(order))
                orders.performItemClick(null, i, i);
        idle();
        clickText(menu, menu.getString(R.string.mixui_create_mix_sheet));
        Calculator calculator = follow(Calculator.class);
        View next = calculator.findViewById(R.id.enter_product_rate_button);
        type(calculator, R.id.field_size_edit_text, "10");
        click(calculator, R.id.thousnad_square_feet_button);
        type(calculator, R.id.spray_volume_edit_text, "20");
        // Field size, area unit and spray volume are not enough; the button enables only once the
        // tank size and nozzle are typed too.
        assertFalse(next.isEnabled());
        type(calculator, R.id.tank_size_edit_text, "150");
        type(calculator, R.id.nozzle_used_edit_text, "XR8004");
        assertTrue(next.isEnabled());
        click(calculator, R.id.enter_product_rate_button);

        EnterUseRates rates = follow(EnterUseRates.class);
        assertEquals(order, ((TextView) rates.findViewById(R.id.tank_mix_name_textview)).getText().toString());
        // Row 0 gets 2 pt per 1,000 ft² and row 1 gets 12.5 fl oz per 100 gal, the rates
        // assertSheetShowsTheAmounts checks.
        rate(rates, 0, "2", "Pints", "1,000 ft²");
        rate(rates, 1, "12.5", "Fluid Ounces", "Per 100 Gallons");
        return rates;
    }

    private static void rate(EnterUseRates rates, int index, String quantity, String unit, String basis) {
        ((EditText) row(rates, index).findViewById(R.id.enter_quantity_edittext)).setText(quantity);
        row(rates, index).findViewById(R.id.select_unit_textview).performClick();
        choose(unit);
        row(rates, index).findViewById(R.id.select_area_volume_textview).performClick();
        choose(basis);
    }

    private static View row(EnterUseRates rates, int index) {
        // Rows are the children of the sections container in product order, so index 0 is the
        // first product.
        return ((LinearLayout) rates.findViewById(R.id.enter_use_rates_sections_conatiner)).getChildAt(index);
    }

    /** 10 x 1,000 ft² at 20 gal, tank 150 gal: 2 pt per 1,000 ft² and 12.5 fl oz per 100 gal. */
    private static void assertSheetShowsTheAmounts(MixSheetActivity sheet) {
        assertEquals("1,000 ft²", ((TextView) sheet.findViewById(R.id.field_area_unit_textview)).getText().toString());
        LinearLayout products = sheet.findViewById(R.id.product_view_section_container);
        // 2 pt times 10 is 20 pt, or 2 gal 4 pt, and times 7.5 it is 15 pt, or 1 gal 7 pt; 12.5 fl
        // oz per 100 gal over 200 gal is 25 fl oz and over 150 gal is 18.75 fl oz.
        String[][] expected = {{"Alpha Oil", "2 pt/1,000 ft²", "2 gal 4 pt", "1 gal 7 pt"},
                {"Beta Dust", "12.5 fl oz/100 gal", "25 fl oz", "18.75 fl oz"}};
        assertEquals(2, products.getChildCount());
        int[] ids = {R.id.product_name_textview, R.id.textview_rate, R.id.textview_perfield, R.id.textview_pertank};
        for (int p = 0; p < 2; p++)
            for (int i = 0; i < ids.length; i++)
                assertEquals(expected[p][i], ((TextView) products.getChildAt(p).findViewById(ids[i])).getText().toString());
    }

    /** Picks the row with this text in the pop-up list the app shows last. */
    private static void choose(String text) {
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is taken as a ListView; if no row's item equals the text, nothing is
        // clicked and no error is raised.
        ListView items = (ListView) shadowOf(popup).getView();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (text.equals(items.getAdapter().getItem(i)))
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
        idle();
    }

    /** Opens the drawer and picks the entry at this position (the header is 0); returns the shown tab. */
    private static View openDrawerEntry(SlideMenuActivity menu, int position) {
        menu.openDrawer();
        ListView drawer = menu.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, position, position);
        idle();
        settle();
        // The first fragment that isn't hidden is taken as the shown tab; if none is found the
        // helper fails.
        for (Fragment tab : menu.getSupportFragmentManager().getFragments())
            if (!tab.isHidden())
                return tab.getView();
        throw new AssertionError("no tab is shown");
    }

    private static void idle() {
        // Runs only the main-looper tasks due within 200 ms of looper time, not the whole queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The sheet the stub server keeps for this order's server id, or null. */
    private static JsonObject serverSheet(int orderServerId) {
        // The match is on the sheet's mixingOrderID, the server id given to seedOrder.
        return AppRun.keptOnServer(SavedData.SHEETS, sheet -> sheet.get("mixingOrderID").getAsInt() == orderServerId);
    }
}
