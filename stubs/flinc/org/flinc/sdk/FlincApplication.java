/*
 * STAND-IN for the flinc ride-sharing SDK (org.flinc.sdk), which no registry serves. The SDK's
 * application object, bound to the app context; the flinc service can't be had, so it holds no
 * account and offers no rides.
 */
package org.flinc.sdk;

import android.content.Context;

public class FlincApplication {

    private final Context context;

    public FlincApplication(Context context) {
        this.context = context;
    }

    /** No flinc account can be signed in to, as the service can't be had. */
    public boolean isUserLoggedIn() {
        return false;
    }

    /** The flinc app can't be had either, so it is never installed. */
    public static boolean isFlincAppInstalled(Context context) {
        return false;
    }
}
