/*
 * Downloads an image at most once per URL and version into the app's cache folder, then shows it
 * on a view. execute builds the file name, a background thread downloads the file when it is
 * absent and decodes it, and a Handler on the main looper sets the bitmap, since views are changed
 * only on the main thread.
 */
package com.ralsavik.cmlibrary.image_manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Downloads an image on a background thread, keeps it in the app's cache folder by URL and version,
 * and sets it on the view (as its background, or as an ImageView's source) on the main thread.
 */
public class ImageManager {

    public enum ImageSetType {
        Background, Src
    }

    public ImageSetType mImageSetType = ImageSetType.Background;

    private final String imageUrl;
    private final String versionDate;

    /**
     * A new versionDate makes the image be downloaded again.
     */
    public ImageManager(String imageUrl, String versionDate) {
        this.imageUrl = imageUrl;
        this.versionDate = versionDate;
    }

    public void execute(final Context context, final View view) {
        // The name is a name-based UUID of imageUrl + versionDate, so the same pair always maps to
        // the same file, while a new versionDate gives a new name and so a new download.
        final File imageFile = new File(new File(context.getCacheDir(), "images"),
                UUID.nameUUIDFromBytes((imageUrl + versionDate).getBytes(StandardCharsets.UTF_8)).toString());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!imageFile.exists()) {
                        // Waits at most 30 s to connect and 60 s for data.
                        FileUtils.copyURLToFile(new URL(imageUrl), imageFile, 30000, 60000);
                    }
                } catch (IOException e) {
                    // Removes a partly written file, so the next execute downloads again instead
                    // of finding it.
                    imageFile.delete();
                    Log.e("ImageManager", "Could not download " + imageUrl, e);
                    return;
                }
                final Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getPath());
                // A file that does not decode leaves the view unchanged.
                if (bitmap == null) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // mImageSetType is read when this runs on the main thread, not when
                        // execute was called; Src needs the view to be an ImageView.
                        if (mImageSetType == ImageSetType.Src) {
                            ((ImageView) view).setImageBitmap(bitmap);
                        } else {
                            view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
                        }
                    }
                });
            }
        }).start();
    }
}
