/*
 * STAND-IN for the Crashlytics crash-reporting kit, which no registry serves. It keeps the custom
 * keys the app sets (they would go with a crash report) and sends nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

import java.util.HashMap;
import java.util.Map;

public class Crashlytics extends Kit {

    private static final Map<String, Object> keys = new HashMap<String, Object>();

    public static synchronized void setBool(String key, boolean value) {
        keys.put(key, value);
    }

    /** A non-fatal error: logged here, as no report is sent. */
    public static void logException(Throwable throwable) {
        android.util.Log.w("Crashlytics", "non-fatal", throwable);
    }
}
