/*
 * STAND-IN for the Fabric crash-reporting SDK (io.fabric), which no registry serves. Only the members
 * the app calls: with() starts the given kits. Nothing is sent anywhere; the kits keep their values
 * in memory.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Fabric {

    private static final List<Kit> kits = new ArrayList<Kit>();

    public static synchronized void with(Context context, Kit... started) {
        for (Kit kit : started) {
            kit.onStart(context.getApplicationContext());
            kits.add(kit);
        }
    }
}
