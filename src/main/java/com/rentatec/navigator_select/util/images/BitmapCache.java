package com.rentatec.navigator_select.util.images;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.Set;

/**
 * Cache of the app's skin images; it is complete while no image the app asked for was missing.
 */
public class BitmapCache {

    private static final Set<String> missing = new HashSet<String>();

    public static synchronized boolean isComplete() {
        return missing.isEmpty();
    }

    public static synchronized void clear() {
        missing.clear();
    }

    // Used by billing
    /** Shows the image file in the view; a file that cannot be read is noted as missing and the view stays as it was. */
    public static void loadImage(ImageView view, String path, Resources resources) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            synchronized (BitmapCache.class) {
                missing.add(path);
            }
            return;
        }
        view.setImageDrawable(new BitmapDrawable(resources, bitmap));
    }
}
