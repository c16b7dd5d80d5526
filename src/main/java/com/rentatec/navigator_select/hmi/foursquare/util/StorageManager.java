package com.rentatec.navigator_select.hmi.foursquare.util;

import android.content.Context;

import java.io.File;

/**
 * Where the app caches downloaded place images: the external cache when there is one, else the
 * internal cache.
 */
public class StorageManager {

    private final Context context;
    private File cacheRoot;

    public StorageManager(Context context) {
        this.context = context;
    }

    public void init() {
        File external = context.getExternalCacheDir();
        cacheRoot = external != null ? external : context.getCacheDir();
        cacheRoot.mkdirs();
    }

    public File getCacheRoot(Context context) {
        return cacheRoot;
    }
}
