package com.rentatec.navigator_select.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Answer of ChromiumService to a plain request to the content server: a status code and the body
 * of the response (null when there is none).
 */
public interface RemoteCallbacks extends IInterface {

    void onResult(int statusCode, byte[] response) throws RemoteException;

    abstract class Stub extends Binder implements RemoteCallbacks {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
