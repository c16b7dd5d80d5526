package com.rentatec.navigator_select.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.rentatec.navigator_select.hmi.FeatureChecker;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.mmr.Route;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The app's link to the content server (the "Chromium" server at NaviApp.getChromiumUrl()): bound
 * services fetch files from it. The activation, registration, catalog and route servers behind
 * ChromiumServiceApi can't be had: activation and registrations are refused (the licence check
 * stays in force), catalogs and routes answer that the server is not reachable.
 */
public class ChromiumService extends Service {

    private final LocalBinder binder = new LocalBinder();

    /** Result code of a refused activation or registration. */
    static final int REFUSED = -1;
    /** Result code for a server that can't be reached. */
    static final int NO_CONNECTION = -2;
    /** Download result: the file arrived. */
    static final int DOWNLOAD_DONE = 100;
    /** Download result: nothing fetched, the newer file stored before stays. */
    static final int DOWNLOAD_KEEP_STORED = 104;
    /** Route result: multi-modal routing is not available. */
    static final int ROUTES_NOT_AVAILABLE = 66667;

    /** Whether the feature list the content server granted (feature_list.xml) holds the feature. */
    public static boolean isEnabled(String feature) {
        return FeatureChecker.hasFeature(NaviApp.loadChromiumProducts(NaviApp.getAppContext()), feature);
    }

    /** Whether the content server can be reached now (the device is online). */
    public static boolean isAvailable() {
        return NaviApp.instance() != null && NaviApp.instance().isNetworkConnected();
    }

    /** Answers go out on this thread, as they would from a remote binder. */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    private Future<?> pending;

    private synchronized void answer(Runnable job) {
        pending = worker.submit(job);
    }

    private synchronized void cancelPending() {
        if (pending != null) {
            pending.cancel(true);
            pending = null;
        }
    }

    public class LocalBinder extends ChromiumServiceApi.ChromiumServiceStub {

        /** Fetches the named file from the content server into target; false when that fails. */
        public boolean download(String name, File target) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(NaviApp.getChromiumUrl() + name).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[4096];
                    int length;
                    while ((length = in.read(buffer)) > 0) {
                        out.write(buffer, 0, length);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                return true;
            } catch (Exception e) {
                Log.d("ChromiumService", "download of " + name + " failed: " + e);
                return false;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        public void activate(String serialCode, final ActivationCallback callback) {
            answer(new Runnable() {
                @Override
                public void run() {
                    try {
                        callback.onResult(REFUSED);
                    } catch (RemoteException e) {
                        Log.d("ChromiumService", "activation answer lost: " + e);
                    }
                }
            });
        }

        @Override
        public void registerGooglePurchase(String paymentId, String signature, MarketRegistrationCallback callback) {
            refuse(callback);
        }

        @Override
        public void registerAmazonPurchase(String productKey, String amazonUserId, String paymentId,
                String transactionDate, MarketRegistrationCallback callback) {
            refuse(callback);
        }

        @Override
        public void registerViaMarket(String license, String signature, MarketRegistrationCallback callback) {
            refuse(callback);
        }

        private void refuse(final MarketRegistrationCallback callback) {
            answer(new Runnable() {
                @Override
                public void run() {
                    try {
                        callback.onRegistrationResult(REFUSED);
                    } catch (RemoteException e) {
                        Log.d("ChromiumService", "registration answer lost: " + e);
                    }
                }
            });
        }

        @Override
        public void registerLiveLogin(final LoginLiveListener listener) {
            answer(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onLoginStatus(REFUSED);
                    } catch (RemoteException e) {
                        Log.d("ChromiumService", "login answer lost: " + e);
                    }
                }
            });
        }

        @Override
        public void registerCatalogListener(String loginSource, CatalogCallbacks listener) {
            requestCatalog(loginSource, listener);
        }

        @Override
        public void requestCatalog(String loginSource, final CatalogCallbacks listener) {
            answer(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onCatalogResult(NO_CONNECTION, null);
                    } catch (RemoteException e) {
                        Log.d("ChromiumService", "catalog answer lost: " + e);
                    }
                }
            });
        }

        @Override
        public void requestProducts(String loginSource, CatalogCallbacks listener) {
            requestCatalog(loginSource, listener);
        }

        @Override
        public void cancelRequests() {
            cancelPending();
        }

        @Override
        public void cancelRequest() {
            cancelPending();
        }

        /**
         * Fetches name + extension from the content server and hands its bytes over with 100. When
         * that fails, a newer file stored before (storedNewer) is kept with 104, else -1.
         */
        @Override
        public void downloadFile(final String name, final String extension, final boolean storedNewer,
                final DownloadFileListener listener) {
            answer(new Runnable() {
                @Override
                public void run() {
                    byte[] data = null;
                    try {
                        File target = File.createTempFile(name, extension, getCacheDir());
                        if (download(name + extension, target)) {
                            data = readAll(target);
                        }
                        target.delete();
                    } catch (IOException e) {
                        Log.d("ChromiumService", "download of " + name + " failed: " + e);
                    }
                    try {
                        if (data != null) {
                            listener.onDownloadData(DOWNLOAD_DONE, data);
                        } else {
                            listener.onDownloadData(storedNewer ? DOWNLOAD_KEEP_STORED : REFUSED, null);
                        }
                    } catch (RemoteException e) {
                        Log.d("ChromiumService", "download answer lost: " + e);
                    }
                }
            });
        }

        @Override
        public void sendRequest(String query, String kind, final RemoteCallbacks callback) {
            answer(new Runnable() {
                @Override
                public void run() {
                    try {
                        callback.onResult(NO_CONNECTION, null);
                    } catch (RemoteException e) {
                        Log.d("ChromiumService", "request answer lost: " + e);
                    }
                }
            });
        }

        @Override
        public void requestRoutes(double targetLongitude, double targetLatitude, double startLongitude,
                double startLatitude, long departureTime, final RouteCallback callback) {
            answer(new Runnable() {
                @Override
                public void run() {
                    try {
                        callback.onRoutesReceived(ROUTES_NOT_AVAILABLE, new ArrayList<Route>());
                    } catch (RemoteException e) {
                        Log.d("ChromiumService", "route answer lost: " + e);
                    }
                }
            });
        }

        @Override
        public void cancelRouteRequest() {
            cancelPending();
        }

        @Override
        public void disconnect() {
            cancelPending();
        }
    }

    private static byte[] readAll(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int offset = 0;
            int length;
            while (offset < data.length && (length = in.read(data, offset, data.length - offset)) > 0) {
                offset += length;
            }
        } finally {
            in.close();
        }
        return data;
    }

    @Override
    public void onDestroy() {
        worker.shutdownNow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
