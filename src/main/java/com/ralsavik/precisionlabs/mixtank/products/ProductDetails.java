/*
 * Shows the details of one product and lets the user switch text tabs, share the product, and open
 * its PDFs. onCreate adds four tab buttons to the navbar, disables sharing, and requests
 * getProductDetails.php for the product id from the Intent. On success, the first response entry
 * fills the title, number, subtitle and image views. The same entry is copied into
 * productDetailsData, which holds the tab texts and the share and PDF addresses; buttons are then
 * enabled or disabled by whether those addresses are present. Every tab, share and PDF handler
 * returns early while productDetailsData is still null, that is, until a response has arrived.
 * Spec and MSDS open PdfScreenActivity with a Share object, and more resources opens
 * MoreResourceActivity.
 */
package com.ralsavik.precisionlabs.mixtank.products;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.flurry.android.FlurryAgent;
import com.ralsavik.cmlibrary.RequestData;
import com.ralsavik.cmlibrary.image_manager.ImageManager;
import com.ralsavik.control.navbar.NavigationBarControl;
import com.ralsavik.listviewinpopup.LHTListViewInPopup;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.model.ApiGetProductDetailsModel;
import com.ralsavik.precisionlabs.mixtank.model.Share;
import com.ralsavik.precisionlabs.mixtank.share.SocialNetworksManager;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.ApplicationConstants;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.PdfScreenActivity;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.precisionServiceResponse;
import com.ralsavik.scroller.LHTScroller;
import com.ralsavik.scroller.LHTScrollerButton;
import com.ralsavik.scroller.LHTScrollerDataSource;
import com.ralsavik.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ProductDetails extends Activity
{
    private View view;
    /**
     * Set in setDataOnView and used in email subjects and the more-resources Share; it stays null
     * until a response arrives.
     */
    private String productName;
    /**
     * Kept in a field so the popup's item listener can dismiss it after handling a choice.
     */
    private LHTListViewInPopup builder;
    /**
     * Null until the first successful response; after that it is reused and its fields are
     * overwritten.
     */
    private ProductDetailsData productDetailsData;
    /**
     * Injected by ButterKnife.bind in onCreate, so it is null before that call.
     */
    @BindView(R.id.more_resources_button)
    Button moreResourceButton;
    /**
     * Debounce flag for shareButtonClicked, reset by a delayed Handler task.
     */
    private boolean buttonPressed;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_details);
        // Binding must follow setContentView so that the bound views already exist.
        ButterKnife.bind(this);

        if(ApplicationConstants.FLAVOUR_NAME.equals(ApplicationConstants.FS_ADJUVANTS_FLAVOUR_NAME)){

                TextView textView = (TextView)findViewById(R.id.product_details_product_no);
                textView.setVisibility(View.GONE);

        }

        addTabButtonsToView();

        Button shareButton = (Button) findViewById(R.id.rightButton);
        // Sharing stays disabled until setShareButtonsStatus finds a non-empty share URL.
        shareButton.setEnabled(false);

        String productId = getIntent().getStringExtra(precisionServiceResponse.SELECT_RECIPE_PRODUCT.productId.getTag());
        callWebserviceWithProductId(productId);
    }

    /**
     * Request code passed with the storage permission request in startPdfScreenAndTransferData.
     */
    int REQUEST_CODE = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result code of 5 shows the message; any other result is ignored.
        if(resultCode == 5)
        {
            SharedMethod.showAlert(this, getString(R.string.twitter_post_message), null, 0);
        }
    }

    private void callWebserviceWithProductId(String productId)
    {
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        parameters.put(precisionServiceResponse.PRODUCT_DETAILS.productId.getTag(), productId);
        parameters.put("key", "YOUR_API_KEY");

        // The callbacks are found by name, so onGetProductDetailsSuccess and
        // onGetProductDetailsFailure must stay public under these names.
        SharedMethod.makeCallToWebService(this,
                this,
                "onGetProductDetailsSuccess",
                "onGetProductDetailsFailure",
                parameters,
                RequestData.RequestType.REQUEST_TYPE_GET,
                RequestData.RequestSourceType.REQUEST_DATA_FROM_CACHE_THEN_REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE,
                "getProductDetails.php",
                true);
    }

    public void onGetProductDetailsSuccess(RequestData requestData)
    {
        String responseData = requestData.responseData.toString();
        ApiGetProductDetailsModel apiGetProductDetailsModel = SharedMethod.parseResponseData
                (responseData, ApiGetProductDetailsModel.class);

        onGetProductDetailsResponse(apiGetProductDetailsModel);
    }

    public void onGetProductDetailsFailure(RequestData requestData)
    {
        SharedMethod.showAlert(this, "Unable to get data from server ", "Error", R.drawable.popup_alert_icon);
    }

    public void onGetProductDetailsResponse(ApiGetProductDetailsModel apiGetProductDetailsModel)
    {
        // A failed, null or empty response returns silently. Only element 0 of the response list
        // is ever shown.
        if (!apiGetProductDetailsModel.success)
            return;

        if (null == apiGetProductDetailsModel.response || apiGetProductDetailsModel.response.size() < 1)
            return;

        setDataOnView(apiGetProductDetailsModel.response.get(0));
    }

    private void setDataOnView(ApiGetProductDetailsModel.Response response)
    {
        TextView productName = (TextView) findViewById(R.id.product_details_product_title);
        this.productName = response.productName;
        productName.setText(this.productName);

        TextView productNo = (TextView) findViewById(R.id.product_details_product_no);
        // The label is the product_no string resource, then a space, then productNo.
        productNo.setText(getString(R.string.product_no) + " " + response.productNo);

        TextView productSubtitle = (TextView) findViewById(R.id.product_details_product_subtitle);
        productSubtitle.setText(response.productSubtitle);

        ImageView imageView = (ImageView) findViewById(R.id.product_details_product_image);
        // productImageUrl is treated as a path relative to the fixed web-services base.
        SharedMethod.getImageAndSetOnView(this, "http://products.example/webservices/" + response.productImageUrl, null, imageView,
                ImageManager.ImageSetType.Src);

        TextView detailStr = (TextView) findViewById(R.id.product_details_details);
        if(productDetailsData == null) {
            productDetailsData = new ProductDetailsData();
        }

        // These eight fields are all that the tab, share and PDF handlers read later.
        productDetailsData.detailsText = response.productDetails;
        productDetailsData.featuresText = response.productFeatures;
        productDetailsData.useRatesText = response.useRates;
        productDetailsData.packagingText = response.productPackaging;
        productDetailsData.shareUrl = response.productUrlToShare;
        productDetailsData.specLablePDFUrl = response.productSpecPdfUrl;
        productDetailsData.msdsPDFUrl = response.productMsdsPdfUrl;
        productDetailsData.moreResourcePDFUrl = response.moreResourcesPdfs;

        // Button states are set before the text, and the details text is shown first because the
        // details tab is the default.
        setShareButtonsStatus();
        setMsdsSpecAndMoreResourceButtonStatus();

        detailStr.setText(productDetailsData.detailsText);
    }

    private void setShareButtonsStatus()
    {
        // This method only enables the button. A null or empty URL leaves it in the disabled state
        // set in onCreate.
        if(productDetailsData.shareUrl == null || productDetailsData.shareUrl.equals(""))
            return;

        Button shareButton = (Button) findViewById(R.id.rightButton);
        shareButton.setEnabled(true);
    }

    private void setMsdsSpecAndMoreResourceButtonStatus()
    {
        // Each button is only ever disabled here, never re-enabled, so a later response that has a
        // URL leaves an already disabled button off.
        if(productDetailsData.specLablePDFUrl == null || productDetailsData.specLablePDFUrl.equals(""))
        {
            Button specButton = (Button) findViewById(R.id.product_details_spec_label_button);
            specButton.setEnabled(false);
        }

        if(productDetailsData.msdsPDFUrl == null || productDetailsData.msdsPDFUrl.equals(""))
        {
            Button msdsButton = (Button) findViewById(R.id.product_details_msds_button);
            msdsButton.setEnabled(false);
        }

        if(productDetailsData.moreResourcePDFUrl == null || productDetailsData.moreResourcePDFUrl.equals(""))
        {
            moreResourceButton.setEnabled(false);
        }
    }

    /**
     * Each tab calls the activity method named in setButtonCallback, so those methods must stay
     * public and take a View. The scroller goes in at navbar child index 1, under the header.
     */
    private void addTabButtonsToView()
    {
        NavigationBarControl navBar = (NavigationBarControl) findViewById(R.id.product_details_navbar);

        // The scroller draws its tabs from this data source, so all styling is set before
        // setDataSource.
        LHTScroller scroller = new LHTScroller(this);
        LHTScrollerDataSource dataSource = new LHTScrollerDataSource(this);
        dataSource.setLeftButtonPadding(0);
        dataSource.setLeftPadding(2);
        dataSource.setRightPadding(2);
        dataSource.setTextSize(12.0f);
        dataSource.setBackground(R.drawable.middle_menu_bar_bg);
        dataSource.setActiveCenter(R.drawable.selected_tab_middle);
        dataSource.setActiveLeft(R.drawable.selected_tab_left);
        dataSource.setActiveRight(R.drawable.selected_tab_right);
        dataSource.setActiveColor(getResources().getColor(R.color.white));
        dataSource.setInActiveColor(getResources().getColor(R.color.white));
        // Only the spray-guide flavour overrides the height of the active tab image.
        if(ApplicationConstants.FLAVOUR_NAME.equals(ApplicationConstants.SPRAY_GUIDE_FLAVOUR_NAME))
            dataSource.setActiveCenterImageHeight(22.8f);
        scroller.setDataSource(dataSource);

        LHTScrollerButton details = new LHTScrollerButton();
        details.setButtonText(getString(R.string.details));
        details.setButtonCallback("detailsClicked");
        // The order of addButtons calls sets the left-to-right order of the tabs.
        scroller.addButtons(details);

        LHTScrollerButton features = new LHTScrollerButton();
        features.setButtonText(getString(R.string.features));
        features.setButtonCallback("featuresClicked");
        scroller.addButtons(features);

        LHTScrollerButton useRates = new LHTScrollerButton();
        useRates.setButtonText(getString(R.string.use_rates));
        useRates.setButtonCallback("useRatesClicked");
        scroller.addButtons(useRates);

        LHTScrollerButton packaging = new LHTScrollerButton();
        packaging.setButtonText(getString(R.string.packaging));
        packaging.setButtonCallback("packagingClicked");
        scroller.addButtons(packaging);
        navBar.addView(scroller.getLHTScroller(), 1);
    }

    /**
     * All four tab handlers write into the same product_details_details view; tapping a tab before
     * data arrives does nothing.
     */
    public void detailsClicked(View view)
    {
        if(productDetailsData == null)
            return;

        TextView detailTextView = (TextView) findViewById(R.id.product_details_details);
        detailTextView.setText(productDetailsData.detailsText);
    }

    public void featuresClicked(View view)
    {
        if(productDetailsData == null)
            return;

        TextView featuresTextView = (TextView) findViewById(R.id.product_details_details);
        featuresTextView.setText(productDetailsData.featuresText);
    }

    public void useRatesClicked(View view)
    {
        if(productDetailsData == null)
            return;

        TextView userRatesTextView = (TextView) findViewById(R.id.product_details_details);
        userRatesTextView.setText(productDetailsData.useRatesText);
    }

    public void packagingClicked(View view)
    {
        if(productDetailsData == null)
            return;

        TextView packagingTextView = (TextView) findViewById(R.id.product_details_details);
        packagingTextView.setText(productDetailsData.packagingText);
    }

    public void shareButtonClicked(View view)
    {
        // A tap inside the debounce window is dropped.
        if(buttonPressed == true)
            return;

        // The network check comes before the debounce, so offline taps do not start the window.
        if(!SharedMethod.isNetworkAvailable(this))
        {
            Utility.showAlert(this, "Alert", "No internet connection", "OK", 0);
            return;
        }

        // Ignore repeated taps for a second
        buttonPressed = true;
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                buttonPressed = false;
            }
        }, SharedMethod.DOUBLE_TAPPING_DURATION);

        if(productDetailsData == null)
            return;

        showShareMenuPopup(productDetailsData.shareUrl);
    }

    private void showShareMenuPopup(final String shareUrl)
    {
        // A null URL returns silently, while an empty one gets past this check; the share button
        // stays disabled for empty URLs, though.
        if(!SharedMethod.isNetworkAvailable(this))
        {
            Utility.showAlert(this, "Alert", "No internet connection", "OK", 0);
            return;
        }

        if(shareUrl == null)
            return;

        builder = new LHTListViewInPopup(this);
        builder.setTitle(R.string.share_title);
        builder.setIcon(R.drawable.popup_title_icon);
        // iconImages and displayStrings are parallel, and position 0 is email, 1 Facebook and 2
        // Twitter, which must match the switch cases below.
        int[] iconImages = {R.drawable.email_icon, R.drawable.facebook_share_icon, R.drawable.twitter_share_icon};
        String[] displayStrings = {getString(R.string.share_email), getString(R.string.share_facebook), getString(R.string.share_twitter)};
        builder.setCustomItems(this, iconImages, displayStrings, new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                switch(position)
                {
                    case 0:
                    {
                        // shareUrl is passed twice because the email template takes it in two
                        // placeholders, followed by the footer text.
                        String emailContent = String.format(getString(R.string.email_content_product_details), shareUrl, shareUrl,
                                getString(R.string.email_footer_text));
                        // An empty recipient array leaves the choice of addressee to the user's
                        // mail app.
                        SharedMethod.sendHtmlEmail(ProductDetails.this,
                                new String[]{},
                                String.format(getString(R.string.email_subject_product_details), productName),
                                Html.fromHtml(emailContent));
                    }
                    break;

                    case 1:
                    {
                        Bundle params = SharedMethod.getBundleForWallPost(ProductDetails.this, shareUrl);
                        SocialNetworksManager.postToFacebook(ProductDetails.this, params);
                    }
                    break;

                    case 2:
                    {
                        SocialNetworksManager.postToTwitter(ProductDetails.this, shareUrl);
                    }
                    break;

                    default:
                        break;
                }

                // The popup closes after every choice, including unmatched positions.
                builder.dismiss();
            }
        });

        builder.show();
    }

    public void specButtonClicked(View view)
    {
        if(productDetailsData == null)
            return;

        Share share = new Share();
        share.headerText = getString(R.string.spec_label_button);
        // share.url stays relative for PdfScreenActivity, and only the email body gets the full
        // upload address.
        share.url = productDetailsData.specLablePDFUrl;
        share.emailBody = String.format(getString(R.string.share_email_body_spec_label_share),
                "http://products.example/uploads/" + share.url,
                "http://products.example/uploads/" + share.url,
                getString(R.string.email_footer_text));
        share.emailSubject = String.format(getString(R.string.share_email_subject_spec_label), productName);

        startPdfScreenAndTransferData(share);

    }

    public void startPdfScreenAndTransferData(Share share) {

        Intent intent = new Intent();
        intent.setClass(this, PdfScreenActivity.class);
        intent.putExtra(Share.class.getSimpleName(), share);

        // From API 23 (M) storage access must be granted at run time; on older versions it is
        // granted at install, so the screen opens directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                startActivity(intent);
            } else {
                // When permission is requested, the PDF screen is not started by this call.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE);
            }
        }
        else
        {
            startActivity(intent);
        }


    }

    public void msdsButtonClicked(View view)
    {
        if(productDetailsData == null)
            return;

        Share share = new Share();
        share.headerText = getString(R.string.msds_button);
        share.url = productDetailsData.msdsPDFUrl;
        share.emailBody = String.format(getString(R.string.share_email_body_msds_share),
                "http://products.example/uploads/" + share.url,
                "http://products.example/uploads/" + share.url,
                getString(R.string.email_footer_text));
        share.emailSubject = String.format(getString(R.string.share_email_subject_msds), productName);

        startPdfScreenAndTransferData(share);
    }

    public void onMoreResourcesButtonClicked(View view)
    {
        if(productDetailsData == null)
            return;

        ArrayList<String> pdfName = new ArrayList<String>();
        Share share = new Share();
        share.headerText  = getString(R.string.more_resources);
        share.url=  productDetailsData.moreResourcePDFUrl;
        share.productNames = productName;
        share.emailSubject = getString(R.string.more_resource_pdf);
        share.emailBody = getString(R.string.more_resource_email_body);
        // An empty URL disables the button but still opens the screen, because "".split(",")
        // yields one empty name, giving a list of size 1.
        if(share.url.equals(""))
        {
            moreResourceButton.setEnabled(false);
        }
        // The URL is a comma-separated list, so "a.pdf,b.pdf" becomes the two names "a.pdf" and
        // "b.pdf".
        String [] splitString = share.url.split(",");
        Collections.addAll(pdfName, splitString);
        share.pdfNames = pdfName;
        Intent intent = new Intent(this, MoreResourceActivity.class);
        // This screen receives the Share under the key "share", while PdfScreenActivity receives
        // it under the class's simple name.
        intent.putExtra("share", share);
        startActivity(intent);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Every session started here is ended in onStop.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_analytics_application_key));
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Holds the tab texts and the share and PDF addresses from the latest response; each field is
     * copied straight from it and may be null.
     */
    private class ProductDetailsData
    {
        public String detailsText;
        public String featuresText;
        public String useRatesText;
        public String packagingText;
        public String shareUrl;
        public String specLablePDFUrl;
        public String msdsPDFUrl;
        public String moreResourcePDFUrl;
    }
}
