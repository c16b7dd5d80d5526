package com.rentatec.navigator_select.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.rentatec.navigator_select.http.chromium.ChromiumProductInfo;

import java.util.List;

/**
 * Answer of ChromiumService to a catalog request: a result code (100 and 101 carry the product
 * list, -2 means no network) and the products. The service runs in the app's process, so the
 * listener is handed to it as a local binder.
 */
public interface CatalogCallbacks extends IInterface {

    void onCatalogResult(int result, List<ChromiumProductInfo> products) throws RemoteException;

    abstract class CatalogListener extends Binder implements CatalogCallbacks {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
