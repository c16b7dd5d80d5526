/*
 * STAND-IN for the Market billing service connection (billing v2), whose other side, Google Play's
 * MarketBillingService, cannot be had. It asks Android to bind the Market billing service
 * (MarketBillingService, the app's interface of it) and, once bound, asks whether billing is
 * supported; where no store answers the bind, nothing can be bought through it. unbind releases
 * the binding.
 */
package com.android.vending.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class BillingService implements ServiceConnection {

    private Context context;
    private MarketBillingService marketService;
    private boolean bound;

    public void setContext(Context context) {
        this.context = context;
        Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending");
        try {
            bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            Log.d("BillingService", "Market billing service not available");
        }
    }

    /** Whether the Market billing service is bound and says that billing is supported. */
    public boolean isBillingSupported() {
        if (marketService == null) {
            return false;
        }
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", "CHECK_BILLING_SUPPORTED");
        request.putInt("API_VERSION", 1);
        request.putString("PACKAGE_NAME", context.getPackageName());
        try {
            Bundle response = marketService.sendBillingRequest(request);
            return response != null && response.getInt("RESPONSE_CODE", -1) == 0;
        } catch (RemoteException e) {
            return false;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        marketService = MarketBillingService.MarketBillingStub.asInterface(service);
        Log.d("BillingService", "billing supported: " + isBillingSupported());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        marketService = null;
    }

    public void unbind() {
        if (context != null && bound) {
            context.unbindService(this);
        }
        bound = false;
        marketService = null;
        context = null;
    }
}
