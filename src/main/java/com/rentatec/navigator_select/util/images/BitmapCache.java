package com.rentatec.navigator_select.util.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.rentatec.navigator_select.hmi.NaviApp;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Cache of the app's skin images; it is complete while no image the app asked for was missing.
 */
public class BitmapCache {

    private static final Set<String> missing = new HashSet<String>();
    private static final BitmapCache instance = new BitmapCache();
    private final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>(64);

    public static synchronized boolean isComplete() {
        return missing.isEmpty();
    }

    public static synchronized void clear() {
        missing.clear();
    }

    public static BitmapCache getInstance() {
        return instance;
    }

    // Used by the Foursquare client: downloaded images in memory, by their url
    private final Map<String, Bitmap> loaded = new HashMap<String, Bitmap>();

    public synchronized Bitmap get(String key) {
        return loaded.get(key);
    }

    public synchronized void put(String key, Bitmap bitmap) {
        if (bitmap != null) {
            loaded.put(key, bitmap);
        }
    }

    /** Whether the path names a readable file. */
    public static boolean isValidPath(String path) {
        return path != null && new File(path).canRead();
    }

    /**
     * Path of a skin image for the screen: the images of extra large screens and of each density
     * (dpi) lie in their own folders of the skin.
     */
    public static String getImagePath(String name, int dpi, boolean xlarge) {
        return NaviApp.getRootDir() + File.separator + "skin" + File.separator + (xlarge ? "xlarge" : "normal")
                + File.separator + dpi + File.separator + name;
    }

    /**
     * Loads an image file off the UI thread, scaled down by the sample size, into an ImageView or as
     * the background of another view; the progress view shows while it loads. A missing or
     * unreadable file leaves the view as it is.
     */
    public void load(final String path, final View target, final int sampleSize, final View progress) {
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize;
                return path == null ? null : BitmapFactory.decodeFile(path, options);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap == null) {
                    synchronized (BitmapCache.class) {
                        missing.add(path);
                    }
                } else if (target instanceof ImageView) {
                    ((ImageView) target).setImageBitmap(bitmap);
                } else if (target != null) {
                    target.setBackgroundDrawable(new BitmapDrawable(target.getResources(), bitmap));
                }
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

}
