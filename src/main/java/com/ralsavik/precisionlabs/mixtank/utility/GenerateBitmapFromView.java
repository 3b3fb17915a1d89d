package com.ralsavik.precisionlabs.mixtank.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.v4.print.PrintHelper;
import android.util.Log;
import android.view.View;

import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.PdfPrintDocumentAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Renders views into bitmaps, stores them as PNG files, and sends files or bitmaps to the print
 * framework.
 */
public class GenerateBitmapFromView {

    /**
     * This method converts/inflate/draw view's hierarchy into a bitmap, so this
     * bitmap can be used to generate PDF file or can be printed using wireless printer.
     * @param view - View which needs to be converting into Bitmap file.
     * @return - Bitmap converted object from specified View.
     */
    public static Bitmap getBitmapFromView(View view) {

        /** Define a bitmap with the same size as the view **/
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

        /** Bind a canvas to it **/
        Canvas canvas = new Canvas(returnedBitmap);

        /** Get the view's background **/
        Drawable bgDrawable = view.getBackground();

        /** Has background drawable, then draw it on the canvas **/
        if (bgDrawable != null) {
            // The view must be laid out, because a zero width or height makes createBitmap throw.
            // Without a background, white fills the transparent ARGB_8888 pixels so the printed
            // page is opaque.
            bgDrawable.draw(canvas);
        } else {

            /** Does not have background drawable, then draw white background on the canvas **/
            canvas.drawColor(Color.WHITE);
        }

        /** Draw the view on the canvas **/
        view.draw(canvas);
        return returnedBitmap;
    }


    /**
     * Save bitmap images in external storage so that can be use for generating temporary PDF file
     * @param bitmapImage - Bitmap object that needs to be save
     * @return - File path of saved image, this path is required while scanning single media file into Android System
     */
    public static String saveBitmap(Bitmap bitmapImage) {

        try {

            //- Create a path where we will place our file on external
            //- storage.
            String root = Environment.getExternalStorageDirectory().toString();
            // Files go to a MixSheet folder at the external storage root. Each name starts with
            // the current time in milliseconds, as in "<millis>mix_sheet.png", so every call
            // writes a new file.
            File file = new File(root  + "/MixSheet/");

            file.mkdirs();

            String mFileName = file + "/" + new Date().getTime() + "mix_sheet.png";
            file.createNewFile();

            FileOutputStream ostream = null;
            try {
                ostream = new FileOutputStream(mFileName);
                // PNG is lossless, so the quality value 100 has no effect.
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                ostream.close();
            } catch (IOException e) {
                // A write failure is logged and gives null, as a failure of the outer block does,
                // so no path of an unwritten file is returned.
                Log.e("EXCEPTION: ", e.getMessage());
                return null;
            } finally {
                if (ostream != null) {
                    ostream.close();
                }
            }
            return mFileName;
        } catch (IOException ex) {
            return null;
        }
    }

    public static String saveBitmap(Bitmap bitmapImage, Context context) {

        try {

            //- Create a path where we will place our file on external
            //- storage.
            String root = Environment.getExternalStorageDirectory().toString();
            // Same as saveBitmap(Bitmap), but files go under Android/data/<package name> with
            // names like "MIXSHEET<millis>.png".
            File file = new File(root + "/Android/data/" + context.getPackageName());

            file.mkdirs();

            String mFileName = file + "/MIXSHEET" + new Date().getTime() + ".png";
            file.createNewFile();

            FileOutputStream ostream = null;
            try {
                ostream = new FileOutputStream(mFileName);
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                ostream.close();
            } catch (IOException e) {
                Log.e("EXCEPTION: ", e.getMessage());
                return null;
            } finally {
                if (ostream != null) {
                    ostream.close();
                }
            }
            return mFileName;
        } catch (IOException ex) {
            return null;
        }
    }

    public static void printFile(String filePath, String fileName, Activity context) {
        // A null path, as returned by a failed saveBitmap, prints nothing.
        if(filePath == null) { return; }
		try {
            //Get a print manager instance
            PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
            PrintDocumentAdapter printAdapter;

            //Set job name, which will be displayed in the print queue
            String jobName = context.getString(R.string.app_name) + " " +fileName;

            //Create a printAdapter that will respond to print events
            final File file = new File(filePath);
            printAdapter = new PdfPrintDocumentAdapter(context,filePath, file,1);
            //Start a print job, passing in a PrintDocumentAdapter implementation
            //to handle the generation of a print document
            printManager.print(jobName, printAdapter, null);
        } catch (Exception e) {
            // Any failure is logged and swallowed, and no print job is started.
            Log.e("pdf_Exception", e.getMessage());
        }
    }

    public static void doPhotoPrint(Bitmap bitmap, final String jobName, Activity context) {

        PrintHelper photoPrinter = new PrintHelper(context);
        // SCALE_MODE_FIT scales the whole bitmap onto the page without cropping.
        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);

        photoPrinter.printBitmap(jobName, bitmap, new PrintHelper.OnPrintFinishCallback() {
            @Override
            public void onFinish() {
                LHTLogger.instance().debug("Alex", "GenerateBitmapFromView", "doPhotoPrint/onFinish", jobName, null, false);
            }
        });
    }
}
