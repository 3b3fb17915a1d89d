/*
 * Shows a PDF, fetched from an address built from the Share extra in the launching intent, as
 * swipeable page bitmaps, and offers sharing by email, Facebook, Twitter or printing. onCreate
 * binds the views, turns sharing off, sets up the pager adapter and starts the download. The
 * VigerPDF listener appends each rendered page and closes the static loading dialog. Sharing is
 * turned on only after getFilePath has received the downloaded file's path and File, which
 * printing also needs. onDestroy deletes that file and clears the shared dialog.
 */
package com.ralsavik.precisionlabs.mixtank.sharedclasses;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.flurry.android.FlurryAgent;
import com.ralsavik.listviewinpopup.LHTListViewInPopup;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.model.Share;
import com.ralsavik.precisionlabs.mixtank.share.SocialNetworksManager;
import com.necistudio.vigerpdf.VigerPDF;
import com.necistudio.vigerpdf.adapter.VigerAdapter;
import com.necistudio.vigerpdf.manage.OnResultListener;
import com.necistudio.vigerpdf.manage.RenderingPDFNetwork;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class PdfScreenActivity extends Activity implements
        RenderingPDFNetwork.PdfFilePath {
    /**
     * Set after a share tap and reset after DOUBLE_TAPPING_DURATION, so repeat taps inside that
     * window are ignored.
     */
    private boolean buttonPressed;

    @BindView(R.id.title_text_view)
    TextView titleTextView;

    @BindView(R.id.share_imageButton)
    ImageButton shareButton;

    /**
     * Kept in a field so the item listener can dismiss the popup after handling a choice.
     */
    private LHTListViewInPopup builder;
    /**
     * Local copy of the PDF supplied through getFilePath; it is null until then and null again
     * after a successful delete.
     */
    private File pdfFile;
    private String filePath;
    private VigerAdapter adapter;
    /**
     * Page bitmaps in render order; the same list is handed to VigerAdapter, so adding here and
     * notifying the adapter is how a new page appears in the pager.
     */
    private ArrayList<Bitmap> itemData;
    /**
     * This is static so that the static hideDialog can reach it. It holds at most one dialog,
     * shared by every instance of this screen, and onDestroy clears it.
     */
    private static ProgressDialog progress;
    ProgressDialog dialog;

    View view;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.pdf_screen);

        ButterKnife.bind(this);
        // Share starts disabled because printing needs the local file, which arrives later through
        // getFilePath.
        setShareEnabled(false);

        Share intentObj = getIntent().getParcelableExtra(Share.class.getSimpleName());
        titleTextView.setText(intentObj.headerText);
        // Must run before loadPdfFromUrl, which clears itemData and notifies adapter, and both are
        // created here.
        instantiatePdfLoader();
        loadPdfFromUrl();
    }

    private void instantiatePdfLoader() {
        ViewPager pager = (ViewPager) findViewById(R.id.pdf_view_pager);
        itemData = new ArrayList<>();
        adapter = new VigerAdapter(getApplicationContext(), itemData);
        pager.setAdapter(adapter);
    }

    private void loadPdfFromUrl() {
        itemData.clear();
        adapter.notifyDataSetChanged();
        Share intentObj = getIntent().getParcelableExtra(Share.class.getSimpleName());
        // The Share's url is appended unchanged to a fixed uploads prefix, so it is expected to be
        // a relative path.
        String url = "http://mixtank.example/uploads/" + intentObj.url;
        fromNetwork(url);
    }

    private void fromNetwork(String url) {
        // The dialog stays up until the first page arrives or the load fails.
        showDialog(this);
        new VigerPDF(this, url).initFromFile(new OnResultListener() {
            @Override
            public void resultData(final Bitmap data) {
                // Called once per rendered page; hideDialog after the first page dismisses the
                // dialog, and later calls find it not showing and do nothing.
                itemData.add(data);
                adapter.notifyDataSetChanged();
                hideDialog();
            }

            @Override
            public void progressData(final int progress) {
                Log.d("PDF_DATA", "progressData: " + progress);
            }

            @Override
            public void failed(final Throwable throwable) {
                Log.d("PDF_DATA", "failed: " + throwable.getMessage() + " => " + Arrays.toString(throwable.getStackTrace()));
                hideDialog();
                // The alert is skipped when the activity is finishing or destroyed, since the
                // listener can fire after the user has left the screen.
                if (!isFinishing() && !isDestroyed())
                    SharedMethod.showAlert(PdfScreenActivity.this, getString(R.string.failure), null, 0);
            }
        });
    }

    private void setShareEnabled(boolean enabled) {
        shareButton.setEnabled(enabled);
    }

    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 5 shows the Twitter post message; other results go to the
        // superclass only.
        if (resultCode == 5) {
            SharedMethod.showAlert(this,
                    getString(R.string.twitter_post_message), null, 0);
        }
    }

    /**
     * Callback of RenderingPDFNetwork.PdfFilePath. Share is turned on only when both values are
     * non-null, and a later call with a null value overwrites the fields without turning it off
     * again.
     */
    public void getFilePath(String filePath, File pdfFile) {
        this.filePath = filePath;
        this.pdfFile = pdfFile;
        if (filePath != null && pdfFile != null)
            setShareEnabled(true);
    }

    private String getCompletePdfUrl() {
        Share intentObj = getIntent().getParcelableExtra(
                Share.class.getSimpleName());
        // Prefixes the same uploads address used for loading with the
        // pdf_screen_google_docs_base_url string, without URL-encoding it; Facebook and Twitter
        // posts share this link rather than the file.
        return getString(R.string.pdf_screen_google_docs_base_url)
                + "http://mixtank.example/uploads/" + intentObj.url;
    }

    public void shareButtonClicked(View v) {
        if (buttonPressed)
            return;

        buttonPressed = true;

        // The Handler is created on the click thread, which is the main thread, so the reset runs
        // there and needs no synchronization with the check above.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                buttonPressed = false;
            }
        }, SharedMethod.DOUBLE_TAPPING_DURATION);

        openShareMenu();
    }

    private void openShareMenu() {
        builder = new LHTListViewInPopup(this);
        builder.setTitle(R.string.share_title);
        builder.setIcon(R.drawable.popup_title_icon);

        // icons and texts are parallel arrays, and their index is the position the switch below
        // receives: 0 email, 1 Facebook, 2 Twitter, 3 print.
        int icons[] = {
                R.drawable.email_icon, R.drawable.facebook_share_icon,
                R.drawable.twitter_share_icon, R.drawable.print_icon};
        String texts[] = {getString(R.string.share_email),
                getString(R.string.share_facebook),
                getString(R.string.share_twitter), getString(R.string.print)};
        builder.setCustomItems(this, icons, texts,
                new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View itemView,
                                            int position, long id) {

                        Share share = getIntent().getParcelableExtra(Share.class.getSimpleName());

                        switch (position) {
                            default:

                                break;

                            case 0:
                                // The email gets no recipients; its subject and HTML body come
                                // from the Share extra.
                                SharedMethod.sendHtmlEmail(PdfScreenActivity.this, new String[]{}, share.emailSubject, Html.fromHtml(share.emailBody));
                                break;

                            case 1:
                                Bundle bundle = SharedMethod.getBundleForWallPost(PdfScreenActivity.this, getCompletePdfUrl());

                                SocialNetworksManager.postToFacebook(PdfScreenActivity.this, bundle);
                                break;

                            case 2:
                                SocialNetworksManager.postToTwitter(PdfScreenActivity.this, getCompletePdfUrl());

                                break;

                            case 3:
                                printDocument(view);
                                break;
                        }

                        // Runs after every choice, including unhandled positions, so the popup
                        // always closes once an item is tapped.
                        builder.dismiss();
                    }

                });
        builder.show();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Start of flurry analytics
        FlurryAgent.onStartSession(this, getString(R.string.flurry_analytics_application_key));
        // End of flurry analytics
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Start of flurry analytics
        FlurryAgent.onEndSession(this);
        // End of flurry analytics
    }

    public void printDocument(View v) {
        // Nothing happens until getFilePath has supplied both values, or after deletePdfFile has
        // cleared them.
        if (filePath != null && pdfFile != null) {
            Toast.makeText(this, filePath + "\nFile: " + pdfFile.getName(), Toast.LENGTH_SHORT).show();
            PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

            // The job name is the app name, a space and the file name.
            String jobName = getString(R.string.app_name) + " " + pdfFile.getName();

            printManager.print(jobName, new PdfPrintDocumentAdapter(this, filePath, pdfFile, 0), null);
        }
    }

    public void deletePdfFile() {
        if (pdfFile != null) {
            boolean deleted = pdfFile.delete();

            // The fields are cleared only when the delete succeeds, so a failed delete keeps them
            // and printing still points at the file.
            if (deleted) {
                pdfFile = null;
                filePath = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The downloaded copy is removed and the loading dialog closed before the activity is torn
        // down.
        deletePdfFile();
        hideDialog();
        // Nulling the static field lets the next instance's showDialog build a new dialog bound to
        // itself.
        progress = null;
        super.onDestroy();
    }

    public static void hideDialog() {
        if (progress != null && progress.isShowing()) progress.dismiss();
    }

    private static void showDialog(PdfScreenActivity context) {
        if (context == null) return;
        // Returns early while a dialog is showing, so at most one loading dialog is visible across
        // instances.
        if (progress != null && progress.isShowing()) return;

        progress = new ProgressDialog(context);
        progress.setMessage("Loading...");
        // The dialog is not cancelable, so it stays up until the first page is rendered or the
        // load fails.
        progress.setCancelable(false);
        progress.show();
    }
}
