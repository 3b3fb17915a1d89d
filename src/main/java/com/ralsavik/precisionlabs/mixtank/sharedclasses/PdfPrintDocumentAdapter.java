/*
 * Serves a saved file to Android's print framework. onLayout records the chosen print attributes
 * and reports the job name and page count. onWrite then fills the framework's file descriptor,
 * either copying the file's bytes or rendering the image as one PDF page. In image mode onLayout
 * must run before onWrite, because writeImagePage builds its PrintedPdfDocument from the
 * attributes stored there. mode is compared only with 0, so any other value takes the image path.
 */
package com.ralsavik.precisionlabs.mixtank.sharedclasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Hands a saved file to the print framework. Mode 0: the file is a PDF and is printed as it is.
 * Mode 1: the file is an image (a PNG saved by GenerateBitmapFromView), printed scaled onto one
 * page.
 */
public class PdfPrintDocumentAdapter extends PrintDocumentAdapter {
    private final Context context;
    private final String filePath;
    private final File file;
    private final int mode;
    /**
     * Replaced on every onLayout call and null until the first one.
     */
    private PrintAttributes printAttributes;

    public PdfPrintDocumentAdapter(Context context, String filePath, File file, int mode) {
        this.context = context;
        this.filePath = filePath;
        this.file = file;
        this.mode = mode;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                         LayoutResultCallback callback, Bundle extras) {
        // A cancelled layout returns before touching printAttributes, so the previous attributes
        // stay in place.
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        printAttributes = newAttributes;
        PrintDocumentInfo info = new PrintDocumentInfo.Builder(file.getName())
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(mode == 0 ? PrintDocumentInfo.PAGE_COUNT_UNKNOWN : 1)
                .build();
        // Reporting the content as changed makes the framework ask for a new write after this
        // layout.
        callback.onLayoutFinished(info, true);
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {
        // try-with-resources closes the stream over the destination descriptor on both the success
        // and the IOException paths.
        try (OutputStream output = new FileOutputStream(destination.getFileDescriptor())) {
            if (mode == 0) {
                // The bytes come from filePath; the file field only supplies the job name. The
                // requested page ranges are not applied.
                FileUtils.copyFile(new File(filePath), output);
            } else {
                writeImagePage(output);
            }
            // All pages are reported written, whatever range was requested.
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        } catch (IOException e) {
            callback.onWriteFailed(e.getMessage());
        }
    }

    private void writeImagePage(OutputStream output) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        // decodeFile gives null for a missing or undecodable file. Raising IOException routes that
        // to onWriteFailed in onWrite.
        if (bitmap == null)
            throw new IOException("Not an image: " + filePath);
        PrintedPdfDocument document = new PrintedPdfDocument(context, printAttributes);
        PdfDocument.Page page = document.startPage(0);
        Canvas canvas = page.getCanvas();
        Rect content = page.getInfo().getContentRect();
        // The smaller ratio fits the whole image inside the content area with its aspect kept. For
        // example, content 500x700 and bitmap 1000x1000 give min(0.5, 0.7) = 0.5, drawn at
        // 500x500. Small images are scaled up the same way.
        float scale = Math.min((float) content.width() / bitmap.getWidth(), (float) content.height() / bitmap.getHeight());
        // Translating before scaling keeps the offset in page units, so the image starts at the
        // content area's top-left corner.
        canvas.translate(content.left, content.top);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, null);
        document.finishPage(page);
        document.writeTo(output);
        document.close();
    }
}
