package com.rentatec.navigator_select.util;

import android.content.Context;

import com.rentatec.navigator_select.hmi.DestinationStore;
import com.rentatec.navigator_select.hmi.helper.HelperPreferences;

/**
 * Tells whether an interrupted navigation waits to be resumed: its target list is still saved in
 * the destination store, and it is not paused.
 */
public class NavigationRestoreHelper {

    public static boolean needsRestore(Context context) {
        return new DestinationStore(context).hasSavedDestinations() && !HelperPreferences.isNavigationPaused(context);
    }
}
