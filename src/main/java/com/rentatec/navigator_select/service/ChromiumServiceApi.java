package com.rentatec.navigator_select.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The calls that ChromiumService answers for the screens bound to it: activation, registration of
 * store purchases, product catalogs, file downloads, multi-modal routes and plain requests to the
 * content server. Results come back through the callbacks handed in. The service runs in the
 * app's process, so its binder is the local ChromiumServiceStub.
 */
public interface ChromiumServiceApi extends IInterface {

    String DESCRIPTOR = "com.rentatec.navigator_select.service.IChromiumServiceApi";

    void activate(String serialCode, ActivationCallback callback) throws RemoteException;

    void registerGooglePurchase(String paymentId, String signature, MarketRegistrationCallback callback)
            throws RemoteException;

    void registerAmazonPurchase(String productKey, String amazonUserId, String paymentId, String transactionDate,
            MarketRegistrationCallback callback) throws RemoteException;

    void registerViaMarket(String license, String signature, MarketRegistrationCallback callback)
            throws RemoteException;

    void registerLiveLogin(LoginLiveListener listener) throws RemoteException;

    void registerCatalogListener(String loginSource, CatalogCallbacks listener) throws RemoteException;

    void requestCatalog(String loginSource, CatalogCallbacks listener) throws RemoteException;

    void requestProducts(String loginSource, CatalogCallbacks listener) throws RemoteException;

    void cancelRequests() throws RemoteException;

    void cancelRequest() throws RemoteException;

    void downloadFile(String name, String extension, boolean download, DownloadFileListener listener)
            throws RemoteException;

    void sendRequest(String query, String kind, RemoteCallbacks callback) throws RemoteException;

    void requestRoutes(double originLongitude, double originLatitude, double destinationLongitude, double destinationLatitude,
            long departureTime, RouteCallback callback) throws RemoteException;

    void cancelRouteRequest() throws RemoteException;

    void disconnect() throws RemoteException;

    abstract class ChromiumServiceStub extends Binder implements ChromiumServiceApi {

        public ChromiumServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service's interface when the binder is ChromiumService's, else null. */
        public static ChromiumServiceApi asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ChromiumServiceApi ? (ChromiumServiceApi) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /** The name some callers bind through; the same stub. */
    abstract class Stub extends ChromiumServiceStub {
    }
}
