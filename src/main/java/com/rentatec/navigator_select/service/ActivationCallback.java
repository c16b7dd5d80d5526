package com.rentatec.navigator_select.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Answer of ChromiumService to an activation with a serial code: 100 when the code was accepted,
 * -2 for no network, any other value for a refusal.
 */
public interface ActivationCallback extends IInterface {

    void onResult(int value) throws RemoteException;

    abstract class ActivationCallbackStub extends Binder implements ActivationCallback {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
