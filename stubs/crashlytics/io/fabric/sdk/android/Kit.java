/*
 * STAND-IN for the Fabric SDK's kit base class (see Fabric): a kit is started with the app context.
 */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    protected Context context;

    protected void onStart(Context context) {
        this.context = context;
    }
}
