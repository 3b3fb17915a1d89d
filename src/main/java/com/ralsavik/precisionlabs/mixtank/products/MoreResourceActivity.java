/*
 * Shows the PDF entries carried in a Share extra as a sorted list of short file names. On a tap it
 * opens a PDF screen with a share message built from the incoming one. onCreate binds the
 * RecyclerView, reads the extra and fills the adapter, and the adapter calls back into
 * openPdfScreen with the tapped entry. On Android M and later the PDF screen opens only if storage
 * write access is already granted.
 */
package com.ralsavik.precisionlabs.mixtank.products;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.model.Share;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.PdfScreenActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MoreResourceActivity extends Activity {

    /**
     * Extra key for the incoming Share, read in onCreate and again in openPdfScreen.
     */
    public static final String SHARE_KEY = "share";

    @BindView(R.id.product_detail_recycler_view)
    RecyclerView pdfListRecyclerView;
    /**
     * Request code sent with the storage permission request.
     */
    int REQUEST_CODE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_resource);
        // Binding must come before pdfListRecyclerView is used. Without a Share extra the list
        // stays empty.
        ButterKnife.bind(this);

        Share shareData = getIntent().getParcelableExtra(SHARE_KEY);
        if (shareData == null) {
            return;
        }
        setMoreResourceAdapter(shareData.pdfNames,shareData.productNames);
    }

    private void setMoreResourceAdapter(List<String> pdfNames, String productNames) {
        if(pdfNames == null) {
            return;
        }

        // Sorts the caller's list in place before deriving names, so fileNames and pdfNames share
        // one order and each row's label matches the entry it opens.
        Collections.sort(pdfNames);
        List<String> fileNames = getFileNameFromUrl(pdfNames);
        MoreResourceAdapter adapter = (MoreResourceAdapter) pdfListRecyclerView.getAdapter();
        // The first call sets up the layout manager and adapter; any later call only swaps the
        // data.
        if(adapter == null) {
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
            adapter = new MoreResourceAdapter(pdfNames,this,fileNames);
            pdfListRecyclerView.setLayoutManager(layoutManager);
            pdfListRecyclerView.setHasFixedSize(true);
            pdfListRecyclerView.setItemAnimator(new DefaultItemAnimator());
            pdfListRecyclerView.setAdapter(adapter);
        } else {
            adapter.refreshData(pdfNames,fileNames);
        }
    }

    // Takes the part after the last '/' (if any) and before the last '.' that follows it, one
    // name for each entry.
    private List<String> getFileNameFromUrl(List<String> pdfNames) {
        List<String> result = new ArrayList<>();
        // A null or empty input returns an empty list, never null.
        if(pdfNames != null && pdfNames.size() > 0) {
            int size = pdfNames.size();
            for(int i=0; i < size; i++) {
                String url = pdfNames.get(i);
                // Example: "docs/label.pdf" gives start 4 and end 10, so substring(5, 10)
                // returns "label"; "label.pdf" gives start -1, so substring(0, 5).
                int start = url.lastIndexOf("/");
                int end = url.length();
                if(url.lastIndexOf(".") > start) {
                    end = url.lastIndexOf(".");
                }
                result.add(url.substring(start+1,end));
            }
            return result;
        }
        return result;
    }

    public void openPdfScreen(String pdfUrl) {
        Share share = new Share();
        Share shareData = getIntent().getParcelableExtra(SHARE_KEY);
        // The email body is the incoming body, two breaks, the full address built from the prefix
        // and pdfUrl, four breaks, then the footer text. The new Share keeps the header, clears
        // the subject and stores only the relative pdfUrl.
        String url = "http://resources.example/uploads/"+pdfUrl;
        share.emailBody = (shareData.emailBody+"<br><br>"+url+"<br><br><br><br>"+getString(R.string.email_footer_text));
        share.emailSubject ="";
        share.headerText =shareData.headerText;
        share.url = pdfUrl;

        Intent intent = new Intent(MoreResourceActivity.this, PdfScreenActivity.class);
        // The extra key here is the simple class name, not SHARE_KEY, so the PDF screen must read
        // it under that name.
        intent.putExtra(Share.class.getSimpleName(), share);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                startActivity(intent);

            } else {

                // When access is missing this only asks for it; the PDF screen is not started on
                // this path.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE);

            }
        } else {

            startActivity(intent);
        }

    }
}
