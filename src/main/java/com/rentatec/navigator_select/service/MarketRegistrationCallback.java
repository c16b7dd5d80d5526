package com.rentatec.navigator_select.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Answer of ChromiumService to the registration of a store purchase: 100 when the server took it,
 * -2 for no network, any other code for a refusal. The service runs in the app's process, so the
 * callback is handed to it as a local binder.
 */
public interface MarketRegistrationCallback extends IInterface {

    void onRegistrationResult(int status) throws RemoteException;

    abstract class MarketRegistrationCallbackStub extends Binder implements MarketRegistrationCallback {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
