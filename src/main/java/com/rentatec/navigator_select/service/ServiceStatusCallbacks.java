package com.rentatec.navigator_select.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Events of ChromiumService (100: the service is ready), handed to a local binder listener. */
public interface ServiceStatusCallbacks extends IInterface {

    void onServiceEvent(int type) throws RemoteException;

    abstract class ServiceStatusListener extends Binder implements ServiceStatusCallbacks {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
