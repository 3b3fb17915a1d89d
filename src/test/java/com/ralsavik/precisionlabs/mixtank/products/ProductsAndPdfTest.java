/*
 * Drives the app's Products screens through Robolectric as a user would, by tapping drawer rows,
 * list rows and buttons and following the activity each tap starts. The first test walks product
 * types into their products and one product's detail tabs and share intents. The second covers the
 * storage permission request, the PDF viewer's pages, sharing and printing a sheet, and the
 * more-resources list. The third builds the resource list and the PDF screen straight from a Share
 * to check title order and the loading dialog on close and on failure. The helpers find rows by
 * text in map-backed adapters, pick a choice from the share popup's list, and run a print
 * adapter's layout and write steps by hand.
 */
package com.ralsavik.precisionlabs.mixtank.products;

import static com.ralsavik.precisionlabs.mixtank.AppRun.click;
import static com.ralsavik.precisionlabs.mixtank.AppRun.clickText;
import static com.ralsavik.precisionlabs.mixtank.AppRun.follow;
import static com.ralsavik.precisionlabs.mixtank.AppRun.newUserAtMainMenu;
import static com.ralsavik.precisionlabs.mixtank.AppRun.settle;
import static com.ralsavik.precisionlabs.mixtank.AppRun.text;
import static com.ralsavik.precisionlabs.mixtank.AppRun.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsavik.precisionlabs.mixtank.AppRun;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.model.Share;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.PdfScreenActivity;
import com.ralsavik.precisionlabs.mixtank.slidebar.SlideMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Semaphore;

import stubserver.StubServer;

/** Products tab (drawer entry 5): product types, their products, a product's details, its PDF sheets and more resources. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRun.PrintJobs.class)
public class ProductsAndPdfTest {

    /**
     * Signs up its own user, so the test starts at the main menu without relying on state left by
     * other tests.
     */
    @Test
    public void productTypesOpenTheirProductsAndAProductShowsItsDetailsTabsAndSharing() {
        SlideMenuActivity menu = newUserAtMainMenu("products.types@example.com");
        ListView types = openProductsTab(menu);
        // The types list fills after the tab opens, so the test waits for the last expected row
        // before it reads the screen text.
        waitFor("the product types", () -> rowOf(types, "Water Conditioners") >= 0, 20000);
        // Each type name is followed by a two-digit count that matches what the later taps find:
        // Adjuvants 02 (Alpha Spreader, Beta Sticker), Drift Control 01 (Drift Guard) and Water
        // Conditioners 00 ("No products found.").
        assertTrue(text(menu).contains("Adjuvants\n02\nDrift Control\n01\nWater Conditioners\n00"));

        tapRow(types, "Drift Control");
        // follow returns the category screen that the tap started, and settle lets it load its
        // products before its text is read.
        ProductCategory driftControl = follow(ProductCategory.class);
        settle();
        assertTrue(text(driftControl).contains("DRIFT CONTROL\nDrift Guard"));

        tapRow(types, "Water Conditioners");
        assertTrue(text(follow(ProductCategory.class)).contains("WATER CONDITIONERS\nNo products found."));

        tapRow(types, "Adjuvants");
        ProductCategory adjuvants = follow(ProductCategory.class);
        settle();
        assertTrue(text(adjuvants).contains("Alpha Spreader\nBeta Sticker"));
        // A category's products sit in a second list, which is found by text the same way as the
        // types.
        tapRow((ListView) adjuvants.findViewById(R.id.products_subcategory_listview), "Beta Sticker");
        ProductDetails details = follow(ProductDetails.class);
        settle();
        ImageView image = (ImageView) details.findViewById(R.id.product_details_product_image);
        // The details text is read only after the product image is set, so the check runs on a
        // fully loaded screen.
        waitFor("the product image", () -> image.getDrawable() != null, 20000);
        assertTrue(text(details).contains("Beta Sticker\nProduct No. BS-102\nSticker for rain fastness"));
        String[] tabs = {"Features", "Use Rates", "Packaging", "Details"};
        String[] texts = {"Film forming; rain fast within an hour.", "4 to 8 ounces per acre.", "1 gallon jugs.",
                "Beta Sticker keeps sprays on the leaf through rain and irrigation."};
        // Each tab click replaces the text of the single details view, so tabs[i] is checked
        // against texts[i] one tab at a time.
        for (int i = 0; i < tabs.length; i++) {
            clickText(details, tabs[i]);
            assertEquals(texts[i], ((TextView) details.findViewById(R.id.product_details_details)).getText().toString());
        }

        // No safety sheet and no more resources: the app disables those buttons (it has no message of its own)
        assertTrue(details.findViewById(R.id.product_details_spec_label_button).isEnabled());
        assertFalse(details.findViewById(R.id.product_details_msds_button).isEnabled());
        assertFalse(details.findViewById(R.id.more_resources_button).isEnabled());

        // The share button is enabled even when the sheet buttons are not.
        assertTrue(details.findViewById(R.id.rightButton).isEnabled());
        String link = "https://mixtank.example/products/beta-sticker";
        // The Email choice starts a chooser, and the email itself travels in the chooser's
        // EXTRA_INTENT extra.
        Intent email = share(details, R.id.rightButton, "Email").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("MixTank product: Beta Sticker", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(link));
        // Facebook and Twitter carry the product link URL-encoded in the started intent's data: at
        // the end of the Facebook URI, and as the text parameter for Twitter.
        assertTrue(share(details, R.id.rightButton, "Facebook").getDataString().endsWith(android.net.Uri.encode(link)));
        assertTrue(share(details, R.id.rightButton, "Twitter").getDataString().contains("text=" + android.net.Uri.encode(link)));
    }

    /**
     * Grants the storage permission partway through, so it can check both the request and the
     * opened sheet.
     */
    @Test
    public void specSheetShowsItsPagesSharesAndPrintsAndMoreResourcesOpenTheirSheets() throws Exception {
        SlideMenuActivity menu = newUserAtMainMenu("products.sheets@example.com");
        ListView types = openProductsTab(menu);
        waitFor("the product types", () -> rowOf(types, "Adjuvants") >= 0, 20000);
        tapRow(types, "Adjuvants");
        ProductCategory adjuvants = follow(ProductCategory.class);
        settle();
        tapRow((ListView) adjuvants.findViewById(R.id.products_subcategory_listview), "Alpha Spreader");
        ProductDetails details = follow(ProductDetails.class);
        settle();

        // Without the storage permission the tap only asks for it
        click(details, R.id.product_details_spec_label_button);
        // The first tap must ask for write-external-storage alone, and the request shows up as a
        // started activity with the request-permissions action.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(details).getLastRequestedPermission().requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // Grants the permission, so the same tap opens the sheet this time.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        click(details, R.id.product_details_spec_label_button);
        PdfScreenActivity spec = follow(PdfScreenActivity.class);
        // The stub's spec label PDF renders as three pages, and the screen is titled after the
        // button that opened it.
        assertEquals(3, pagesShown(spec));
        assertEquals("Spec Label", ((TextView) spec.findViewById(R.id.title_text_view)).getText().toString());

        // The email text holds only the upload-relative path, while Facebook and Twitter carry
        // this full URL encoded.
        String sheet = "http://mixtank.example/uploads/products/alpha-spreader-spec.pdf";
        Intent email = share(spec, R.id.share_imageButton, "Email").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Alpha Spreader specimen label", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("products/alpha-spreader-spec.pdf"));
        assertTrue(share(spec, R.id.share_imageButton, "Facebook").getDataString().contains(android.net.Uri.encode(sheet)));
        assertTrue(share(spec, R.id.share_imageButton, "Twitter").getDataString().contains(android.net.Uri.encode(sheet)));

        // The Print choice is read from the PrintJobs shadow registered in @Config, and the job
        // name is "MixTank " followed by the sheet's file name.
        share(spec, R.id.share_imageButton, "Print");
        assertEquals("MixTank alpha-spreader-spec.pdf", AppRun.PrintJobs.NAMES.get(AppRun.PrintJobs.NAMES.size() - 1));
        // What the print adapter writes must match the stub file byte for byte, so the downloaded
        // PDF is printed unchanged.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/uploads/products/alpha-spreader-spec.pdf")),
                printed(AppRun.PrintJobs.lastAdapter));

        // The details screen is still alive under the PDF screen, so its button can be clicked
        // directly.
        click(details, R.id.more_resources_button);
        MoreResourceActivity resources = follow(MoreResourceActivity.class);
        RecyclerView list = (RecyclerView) resources.findViewById(R.id.product_detail_recycler_view);
        waitFor("the resources", () -> list.getChildCount() == 2, 5000);
        assertEquals("alpha-spreader-tank-mix-chart", ((TextView) list.getChildAt(0).findViewById(R.id.pdfName_textView)).getText());
        assertEquals("alpha-spreader-use-guide", ((TextView) list.getChildAt(1).findViewById(R.id.pdfName_textView)).getText());
        // The second row opens the use guide: two pages, titled "More Resources" rather than "Spec
        // Label".
        list.getChildAt(1).performClick();
        PdfScreenActivity guide = follow(PdfScreenActivity.class);
        assertEquals(2, pagesShown(guide));
        assertEquals("More Resources", ((TextView) guide.findViewById(R.id.title_text_view)).getText().toString());
    }

    @Test
    public void resourcesWithoutASlashOrAnExtensionKeepTheirTitlesAndASheetThatFailsOrClosesDropsItsDialog() {
        // No user or drawer is needed here, only the stub server, because both screens are built
        // straight from intents.
        AppRun.startServer();
        Share share = new Share();
        // Titles are the part after the last slash with ".pdf" removed: "label.pdf" gives label
        // and "docs/v1.2/readme" gives readme, where the dot in the folder name is not taken as an
        // extension. Rows appear in the reverse of this list's order.
        share.pdfNames = new ArrayList<>(Arrays.asList("label.pdf", "docs/v1.2/readme", "docs/guide.pdf"));
        // MoreResourceActivity reads the Share under SHARE_KEY.
        MoreResourceActivity resources = Robolectric.buildActivity(MoreResourceActivity.class,
                new Intent().putExtra(MoreResourceActivity.SHARE_KEY, share)).setup().get();
        RecyclerView list = (RecyclerView) resources.findViewById(R.id.product_detail_recycler_view);
        waitFor("the resources", () -> list.getChildCount() == 3, 5000);
        for (int i = 0; i < 3; i++)
            assertEquals(new String[]{"guide", "readme", "label"}[i], ((TextView) list.getChildAt(i).findViewById(R.id.pdfName_textView)).getText());

        // a sheet the server holds back (the screen is closed meanwhile), then answers with an error
        Semaphore answer = new Semaphore(0);
        // The route blocks each request on the semaphore until the test releases permits, then
        // throws, so the download fails only after the test allows it.
        StubServer.route("mixtank.example", "/uploads/products/held.pdf", request -> {
            answer.acquireUninterruptibly();
            throw new IOException("no such sheet");
        });
        share.headerText = "More Resources";
        share.url = "products/held.pdf";
        // PdfScreenActivity reads the Share under the Share class's simple name, which is a
        // different key from the resource list's.
        Intent sheet = new Intent().putExtra(Share.class.getSimpleName(), share);
        ActivityController<PdfScreenActivity> closed = Robolectric.buildActivity(PdfScreenActivity.class, sheet).setup();
        // Right after setup the latest dialog is the loading one, shown while the held request
        // waits.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Destroying the screen while its download is still blocked must dismiss the loading
        // dialog.
        closed.pause().stop().destroy();
        assertFalse(loading.isShowing());
        // Ten permits let the held request and any later ones to this route go on to fail instead
        // of blocking.
        answer.release(10);
        // This second screen's request fails at once, and the wait below ends when the latest
        // alert is no longer the ProgressDialog.
        PdfScreenActivity failed = Robolectric.buildActivity(PdfScreenActivity.class, sheet).setup().get();
        waitFor("the alert", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 20000);
        // The failure alert shows the app's failure string.
        assertEquals(failed.getString(R.string.failure), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No ProgressDialog may still be showing once the failure alert is up.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
    }

    /** Taps drawer entry 5 (Products) as a user does and returns the product types list. */
    private static ListView openProductsTab(SlideMenuActivity menu) {
        ListView drawer = (ListView) menu.findViewById(R.id.left_drawer);
        // Checks that entry 5 reads "Products" before tapping it, so a reordered drawer fails here
        // rather than opening another tab.
        assertEquals("Products", ((TextView) drawer.getAdapter().getView(5, null, drawer).findViewById(R.id.slide_bar_row_text)).getText());
        drawer.performItemClick(drawer.getAdapter().getView(5, null, drawer), 5, drawer.getAdapter().getItemId(5));
        // Runs the main looper 50 ms ahead so the drawer tap's fragment switch completes before
        // the list is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ListView types = (ListView) menu.findViewById(R.id.agricultural_products_listview);
        assertTrue(types.isShown());
        return types;
    }

    /**
     * Returns the index of the first row whose adapter item is a Map holding the text as a value,
     * or -1. Rows that are not Maps are skipped, and an adapter that is still null gives -1, so
     * waitFor can keep polling.
     */
    private static int rowOf(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof Map && ((Map<?, ?>) list.getAdapter().getItem(i)).containsValue(text))
                return i;
        return -1;
    }

    /**
     * Clicks the row named by the text with a fresh view from the adapter, then idles so the
     * click's work runs. It fails with "no row ..." when the text is absent.
     */
    private static void tapRow(ListView list, String text) {
        int row = rowOf(list, text);
        assertTrue("no row " + text, row >= 0);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the share button, picks the choice in the popup and returns the intent the app starts. */
    private static Intent share(Activity activity, int button, String choice) {
        // Runs posted work up to a second ahead before the tap, so a share button that is still
        // settling has finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(activity, button);
        Dialog popup = ShadowDialog.getLatestDialog();
        // The popup's choices are the first ListView found in its window.
        ListView choices = findList(popup.getWindow().getDecorView());
        // Clicks every item equal to the choice, passing its index as the id.
        for (int i = 0; i < choices.getAdapter().getCount(); i++)
            if (choice.equals(choices.getAdapter().getItem(i)))
                choices.performItemClick(choices.getAdapter().getView(i, null, choices), i, i);
        shadowOf(Looper.getMainLooper()).idle();
        // Picking a choice must close the popup.
        assertFalse(popup.isShowing());
        // Takes the next started activity off the application's queue, so each call consumes one
        // intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Depth-first search that returns the first ListView in the tree, or null when there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null)
                return list;
        }
        return null;
    }

    /**
     * Waits until the share button is enabled and the pager has pages, then returns the page
     * count. The enabled button is taken as the sign that the sheet has loaded.
     */
    private static int pagesShown(PdfScreenActivity pdf) {
        ViewPager pager = (ViewPager) pdf.findViewById(R.id.pdf_view_pager);
        waitFor("the pages", () -> pdf.findViewById(R.id.share_imageButton).isEnabled() && pager.getAdapter().getCount() > 0, 20000);
        return pager.getAdapter().getCount();
    }

    /** Runs the print framework's layout and write steps on the adapter and returns what it wrote. */
    private static byte[] printed(PrintDocumentAdapter adapter) throws Exception {
        assertNotNull(adapter);
        PrintDocumentInfo[] layout = new PrintDocumentInfo[1];
        // The layout runs with no old attributes and A4 media, and the callback only records the
        // document info it receives.
        adapter.onLayout(null, new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build(),
                new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
                    @Override
                    public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                        layout[0] = info;
                    }
                }, new Bundle());
        // The adapter must describe its output as a document.
        assertEquals(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT, layout[0].getContentType());
        // Temporary file that the adapter writes the printed PDF into.
        File out = File.createTempFile("print", ".pdf");
        PageRange[][] written = new PageRange[1][];
        // the adapter closes what it writes to
        adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_WRITE_ONLY),
                new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        written[0] = pages;
                    }
                });
        // onWriteFailed is not overridden, so a failed write leaves written[0] null and this
        // assertion reports it.
        assertNotNull("the write failed", written[0]);
        return Files.readAllBytes(out.toPath());
    }
}
