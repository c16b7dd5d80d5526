package com.rentatec.navigator_select.util;

import android.content.Context;

import com.rentatec.navigator_select.hmi.DestinationStore;

/**
 * Tells whether an interrupted navigation waits to be resumed: its target list is still saved in
 * the destination store.
 */
public class NavigationRestoreHelper {

    public static boolean needsRestore(Context context) {
        return new DestinationStore(context).hasSavedDestinations();
    }
}
