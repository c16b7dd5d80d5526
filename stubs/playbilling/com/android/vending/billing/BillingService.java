/*
 * STAND-IN for the Market billing service connection (billing v2), which cannot be had. It never
 * binds to a billing service, so nothing can be bought through it and unbind has nothing to release.
 */
package com.android.vending.billing;

import android.content.Context;

public class BillingService {

    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public void unbind() {
        context = null;
    }
}
