package com.rentatec.navigator_select.util.images;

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
}
