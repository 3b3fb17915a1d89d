/*
 * Robolectric tests that walk a new user through the tank mixing guide, from the category list
 * through the sub-category screen and the favourite-product picker to the mixing order, its
 * precautions, sharing and the Calculator hand-off. The first test is one long chain in which each
 * screen's result feeds the next, so a failure early on blocks every later check. The other two
 * build single screens from hand-made intents to reach the limit, favourite, empty, recreated and
 * offline cases. The helpers below only wrap the clicks, taps and database reads that these flows
 * repeat.
 */
package com.ralsavik.precisionlabs.mixtank.tankmixingguide;

import static com.ralsavik.precisionlabs.mixtank.AppRun.click;
import static com.ralsavik.precisionlabs.mixtank.AppRun.follow;
import static com.ralsavik.precisionlabs.mixtank.AppRun.returnResult;
import static com.ralsavik.precisionlabs.mixtank.AppRun.root;
import static com.ralsavik.precisionlabs.mixtank.AppRun.settle;
import static com.ralsavik.precisionlabs.mixtank.AppRun.tap;
import static com.ralsavik.precisionlabs.mixtank.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsavik.listview.LHTListView;
import com.ralsavik.precisionlabs.mixtank.AppRun;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.database.SqliteDataManager;
import com.ralsavik.precisionlabs.mixtank.mixsheet.Calculator;
import com.ralsavik.precisionlabs.mixtank.model.PreserveObjectManager;
import com.ralsavik.precisionlabs.mixtank.model.SubCategory;
import com.ralsavik.precisionlabs.mixtank.newmodel.MixingGuideNew;
import com.ralsavik.precisionlabs.mixtank.newmodel.MixingOrderModel;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;
import com.ralsavik.precisionlabs.mixtank.slidebar.SlideMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;

/** The tank mixing guide (drawer entry 1), the product pickers and the mixing order, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class TankMixingGuideTest {

    /**
     * Herbicides has sub-categories, so its pick goes through SelectProductCategory; Adjuvants has
     * none, so its picker opens straight from the menu.
     */
    @Test
    public void picksInTwoCategoriesMakeAMixingOrderThatIsSavedRenamedAndShared() {
        SlideMenuActivity menu = AppRun.newUserAtMainMenu("guide.mixer@example.com");
        // The user ID is kept to read back, later on, what the server stored for this user.
        String userID = SharedMethod.getUserID(menu);

        tap(root(menu), "Herbicides");
        SelectProductCategory subcategories = follow(SelectProductCategory.class);
        settle();
        tap(root(subcategories), "Post-Emergence");
        SelectFavoriteProductActivity picker = follow(SelectFavoriteProductActivity.class);
        settle();
        tap(root(picker), "Burndown 41");
        // The right button confirms the picks, and returnResult passes the picker's result to the
        // sub-category screen, which then shows the count 1 under Post-Emergence.
        click(picker, R.id.rightButton);
        returnResult(subcategories, picker);
        assertTrue(text(subcategories).contains("Post-Emergence\n1\n"));
        subcategories.onBackPressed();
        returnResult(menu, subcategories);
        // "1/3" is one pick against the Herbicides limit of 3; Adjuvants below reaches "2/2", its
        // full limit of 2.
        assertTrue(text(menu).contains("Herbicides\n1/3"));

        tap(root(menu), "Adjuvants");
        picker = follow(SelectFavoriteProductActivity.class);
        settle();
        tap(root(picker), "Crop Oil Plus");
        tap(root(picker), "Water Conditioner");
        click(picker, R.id.rightButton);
        returnResult(menu, picker);
        assertTrue(text(menu).contains("Adjuvants\n2/2"));
        // Edit lists the picks under their categories, Done hides them
        View edit = menu.getSupportFragmentManager().findFragmentByTag(TankMixingGuideFragment.class.getSimpleName()).getView().findViewById(R.id.rightButton);
        edit.performClick();
        // leaving the guide and coming back keeps the picks and the done mode
        menu.selectItem(2);
        menu.selectItem(1);
        settle();
        assertTrue(text(menu).contains("Herbicides\n1/3\nBurndown 41\nAdjuvants\n2/2\nCrop Oil Plus\nWater Conditioner\n"));
        edit.performClick();
        assertFalse(text(menu).contains("Burndown 41"));
        // rotated while the order's dialog is open: the new screen's button asks again
        click(menu, R.id.tank_mix_guide_get_mixing_order);
        AlertDialog beforeRotation = ShadowAlertDialog.getLatestAlertDialog();
        menu = AppRun.turned(menu);
        settle();

        click(menu, R.id.tank_mix_guide_get_mixing_order);
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(asked != beforeRotation && menu.getString(R.string.tank_mix_guide_alert_title).equals(shadowOf(asked).getTitle().toString()));
        // Only the positive button of the dialog shown after the rotation leads on to MixingOrder.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MixingOrder order = follow(MixingOrder.class);
        settle();
        // formulation order, the sub-category (else the category) beside each product, and two precautions
        assertTrue(text(order), text(order).contains("1\nWater Conditioner\nAdjuvants\n2\nBurndown 41\nPost-Emergence\n3\nCrop Oil Plus\nAdjuvants\n"));
        assertEquals("2", ((TextView) order.findViewById(R.id.precautions_badge)).getText().toString());
        // savedOrder also checks that exactly one order row exists, so a rename that inserted a
        // second row would fail here.
        MixingOrderModel saved = savedOrder(order);
        assertTrue(saved.serverID > 0);
        assertEquals(2, saved.precautionCount);
        // The saved recipe name must appear as a JSON field in what the server received for this
        // user.
        assertTrue(AppRun.savedOnServer(userID).contains("\"recipeName\":\"" + saved.recipeName + "\""));

        EditText name = (EditText) order.findViewById(R.id.mixing_order_recipe_name_editable);
        name.setText("North field mix");
        // The name is committed by the keyboard's done action, not by focus loss, and must keep
        // the same server ID, so it is an update.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        assertEquals("North field mix", savedOrder(order).recipeName);
        assertEquals(saved.serverID, savedOrder(order).serverID);
        assertTrue(AppRun.savedOnServer(userID).contains("\"recipeName\":\"North field mix\""));
        // A blank name ("  ") is refused with a dialog; the field falls back to the last good name
        // and the stored name stays unchanged.
        name.setText("  ");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(order.getString(R.string.mixing_order_enter_recipe_name), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("North field mix", name.getText().toString());
        assertEquals("North field mix", savedOrder(order).recipeName);

        // The page's HTML is read from the WebView's last loadDataWithBaseURL call; Water
        // Conditioner has no precaution, which matches the count of 2.
        click(order, R.id.mixing_order_product_precaution);
        MixingPrecaution precautions = follow(MixingPrecaution.class);
        settle();
        String page = shadowOf((WebView) precautions.findViewById(R.id.mixing_precaution_product_description_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("Burndown 41<br>Add water conditioner") && page.contains("Crop Oil Plus") && !page.contains("Water Conditioner<br>"));

        // The public link is built from the server ID, so sharing needs the order to have been
        // saved on the server first.
        String link = "mixingorder.php?id=" + saved.serverID;
        Intent email = share(order, "Email");
        // The Email choice starts an intent that carries the actual SENDTO intent under
        // EXTRA_INTENT.
        Intent sendTo = email.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, sendTo.getAction());
        String body = sendTo.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // The mail body holds the recipe name and the precaution text, not just a link.
        assertTrue(body, body.contains("North field mix") && body.contains("Add last, after all pesticides."));
        assertTrue(viewed(share(order, "Facebook")).contains(link));
        assertTrue(viewed(share(order, "Twitter")).contains(link));

        // The bottom button asks first, and only the yes answer starts Calculator.
        click(order, R.id.mixing_order_bottom_button);
        tap(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), order.getString(R.string.yes_alert_text));
        Intent calculator = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Calculator.class.getName(), calculator.getComponent().getClassName());
        // getIntExtra defaults to 0, so a missing server ID extra fails here, because the saved
        // server ID was checked to be above 0.
        assertEquals(saved.recipeID, calculator.getIntExtra("mixingOrderID", 0));
        assertEquals(saved.serverID, calculator.getIntExtra("mixingOrderServerIdForIntent", 0));
    }

    @Test
    public void pickerKeepsFavouritesLimitsThePicksAndTellsOfAnEmptyCategory() {
        // This test makes no user through the menu, so it starts the server itself before building
        // the pickers.
        AppRun.startServer();
        // Category 3 has no products, so the picker shows its empty-list message.
        SelectFavoriteProductActivity picker = picker(category(3, "Micronutrients", 1));
        assertTrue(text(picker).contains(picker.getString(R.string.mixui_no_products_found)));

        picker = picker(category(2, "Adjuvants", 2));
        tap(root(picker), "Crop Oil Plus");
        tap(root(picker), "Water Conditioner");
        // A third pick against a limit of 2 is refused with an error dialog, which is why only 2
        // picks come back below.
        tap(root(picker), "Drift Control");
        assertEquals(picker.getString(R.string.select_product_error_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        star(picker, "Drift Control");
        click(picker, R.id.my_favorites_id);
        // The favourites tab lists only the starred Drift Control.
        assertTrue(text(picker).contains("Drift Control") && !text(picker).contains("Crop Oil Plus"));
        click(picker, R.id.rightButton);
        // The result carries the MixingGuideNew under its class's simple name, with each pick
        // tagged with its category name.
        MixingGuideNew picked = shadowOf(picker).getResultIntent().getParcelableExtra(MixingGuideNew.class.getSimpleName());
        assertEquals(2, picked.selectedProductArray.size());
        assertEquals("Adjuvants", picked.selectedProductArray.get(0).categoryName);

        // a new picker finds the favourite kept and the picks checked; unstarring on the favourites tab removes it
        picker = picker(picked);
        assertEquals(2, ((LHTListView) picker.findViewById(R.id.all_product_listview)).getAllSelectedItems().size());
        click(picker, R.id.my_favorites_id);
        star(picker, "Drift Control");
        // The looper is advanced one second so that work posted with a delay runs before the row
        // is checked to be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(text(picker).contains("Drift Control"));
        // The favourite store must be empty too, not only the list on screen.
        assertTrue(PreserveObjectManager.getAllFavoriteProducts(picker).products.isEmpty());
    }

    @Test
    public void screensStartedWithoutSubCategoryOrResponseOrPrecautionsStillWork() {
        AppRun.startServer();
        // a favourite kept, and the picker opened without a sub-category: switching tabs lists it
        SelectFavoriteProductActivity picker = picker(category(2, "Adjuvants", 2));
        star(picker, "Drift Control");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectFavoriteProductActivity.class)
                .putExtra(MixingGuideNew.class.getSimpleName(), category(2, "Adjuvants", 2));
        // Unlike the picker helper, this intent has no SubCategory extra.
        picker = Robolectric.buildActivity(SelectFavoriteProductActivity.class, intent).setup().get();
        settle();
        click(picker, R.id.my_favorites_id);
        click(picker, R.id.all_products_id);
        assertTrue(text(picker).contains("Crop Oil Plus"));

        // recreated before the first sub-category answer was kept: the list is asked for again
        intent = new Intent(RuntimeEnvironment.getApplication(), SelectProductCategory.class)
                .putExtra(MixingGuideNew.class.getSimpleName(), category(1, "Herbicides", 3));
        // Creating with an empty, non-null Bundle acts as a recreation whose saved state lacks the
        // sub-category answer, so the screen must fetch the list again.
        SelectProductCategory subcategories = Robolectric.buildActivity(SelectProductCategory.class, intent)
                .create(new android.os.Bundle()).start().postCreate(null).resume().visible().get();
        settle();
        assertTrue(text(subcategories).contains("Post-Emergence"));

        // precautions that cannot be fetched, with none kept, are told of
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(network).setActiveNetworkInfo(null);
        MixingPrecaution precautions = Robolectric.buildActivity(MixingPrecaution.class,
                new Intent().putExtra("selectedProductIDs", "999")).setup().get();
        settle();
        // The expected message includes its trailing space, as the app shows it.
        assertEquals("Unable to get data from server ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Builds a guide entry whose selection limit is the number shown after the slash on the menu.
     */
    private static MixingGuideNew category(int id, String name, int selections) {
        MixingGuideNew guide = new MixingGuideNew();
        guide.categoryID = id;
        guide.categoryName = name;
        guide.totalNumberOfSelections = selections;
        return guide;
    }

    /** The product picker as the guide opens it for a category without sub-categories. */
    private static SelectFavoriteProductActivity picker(MixingGuideNew guide) {
        // The category doubles as its own sub-category, with the same ID and name.
        SubCategory category = new SubCategory();
        category.subCategoryID = guide.categoryID;
        category.subCategoryName = guide.categoryName;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectFavoriteProductActivity.class)
                .putExtra(MixingGuideNew.class.getSimpleName(), guide).putExtra(SubCategory.class.getSimpleName(), category);
        SelectFavoriteProductActivity picker = Robolectric.buildActivity(SelectFavoriteProductActivity.class, intent).setup().get();
        settle();
        return picker;
    }

    /** Taps the star of the product's row. */
    private static void star(SelectFavoriteProductActivity picker, String product) {
        // Two parent steps lead from the product's label to its list row, which holds the star; a
        // deeper or shallower row layout breaks this lookup.
        View row = (View) AppRun.shown(root(picker), product).getParent().getParent();
        row.findViewById(R.id.favourite).performClick();
        // Idling the looper lets the click's posted work finish before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MixingOrderModel savedOrder(MixingOrder order) {
        // Reads every mixing order in SQLite and fails unless exactly one exists.
        ArrayList<MixingOrderModel> orders = SqliteDataManager.getSharedInstance(order).getAllMixingOrders(order);
        assertEquals(1, orders.size());
        return orders.get(0);
    }

    /** Shares the order the way a user picks in its share menu; returns the activity the app starts. */
    private static Intent share(MixingOrder order, String way) {
        // The right button opens the share menu, and the way is tapped by its label in that
        // dialog.
        click(order, R.id.rightButton);
        settle();
        tap(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), way);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String viewed(Intent view) {
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The data string is percent-decoded, so an encoded "mixingorder.php%3Fid%3D7" reads as
        // "mixingorder.php?id=7" and matches the plain link.
        return android.net.Uri.decode(view.getDataString());
    }
}
