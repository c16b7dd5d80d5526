package com.rentatec.navigator_select.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.util.Xml;

import com.garmin.navigation.route.RouteRequest;
import com.garmin.route.geo.Point2;
import com.garmin.route.geo.SearchHit;
import com.garmin.route.geo.math.GeoDistance;
import com.rentatec.navigator_select.hmi.FeatureChecker;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.mmr.MultiModalRouteCache;
import com.rentatec.navigator_select.hmi.mmr.Route;
import com.rentatec.navigator_select.http.chromium.BoundingBoxConverter;
import com.rentatec.navigator_select.http.chromium.ChromiumProductInfo;
import com.rentatec.navigator_select.http.chromium.ChromiumResponse;
import com.rentatec.navigator_select.http.chromium.ChromiumSession;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The app's client of the content, registration and route server (the "Chromium" server at
 * NaviApp.getChromiumUrl()): each call of ChromiumServiceApi builds its query (command first) and
 * sends it through ChromiumSession, GET or POST by its kind, and hands the server's result code
 * (-2 when the server can't be reached) and data on to the callback. A file is fetched from the
 * place that the server answers for it (download_file, content_url).
 */
public class ChromiumService extends Service {

    private final LocalBinder binder = new LocalBinder();

    /** Result code of a refused activation or registration. */
    static final int REFUSED = -1;
    /** Result code for a server that can't be reached. */
    public static final int NO_CONNECTION = -2;
    /** Result code of a request the server carried out. */
    public static final int DONE = 100;
    /** Download result: nothing fetched, the newer file stored before stays. */
    static final int DOWNLOAD_KEEP_STORED = 104;
    /** Route result: the server's answer held no readable route. */
    static final int ROUTES_ERROR = 66666;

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

    private ChromiumSession session;

    private synchronized void answer(Runnable job) {
        pending = worker.submit(job);
    }

    private synchronized void cancelPending() {
        if (pending != null) {
            pending.cancel(true);
            pending = null;
        }
    }

    /**
     * Sends one request, as a POST when post is set (with entity as its body, if any). The session
     * is made on the first request, so it takes the server address that is set by then.
     */
    synchronized ChromiumResponse send(BoundingBoxConverter request, boolean post, byte[] entity) {
        return post ? session().requestPost(null, request, entity) : session().requestGet(null, request);
    }

    private synchronized ChromiumSession session() {
        if (session == null) {
            session = new ChromiumSession((NaviApp) getApplication());
        }
        return session;
    }

    /** The server's result code, or -2 when it could not be reached. */
    static int code(ChromiumResponse response) {
        return response.statusCode == NO_CONNECTION ? NO_CONNECTION : response.resultCode;
    }

    /** The data of an answer: its text, else what its connection still holds; null without either. */
    static byte[] data(ChromiumResponse response) throws IOException {
        if (response.entity != null) {
            return response.entity.getBytes(StandardCharsets.UTF_8);
        }
        return response.connection != null ? readAll(response.connection.getInputStream()) : null;
    }

    /**
     * Sends an activation or registration; when the server takes it, its feature list is fetched
     * into feature_list.xml, which the kernel and the shops read.
     */
    int register(BoundingBoxConverter request, boolean post) {
        int result = code(send(request, post, null));
        if (result == DONE) {
            ChromiumResponse features = send(new BoundingBoxConverter("feature_list"), false, null);
            if (code(features) == DONE && features.entity != null) {
                try {
                    OutputStream out = openFileOutput("feature_list.xml", Context.MODE_PRIVATE);
                    out.write(features.entity.getBytes(StandardCharsets.UTF_8));
                    out.close();
                } catch (IOException e) {
                    Log.d("ChromiumService", "feature list not stored: " + e);
                }
            }
        }
        return result;
    }

    /** The file's bytes from the place the server answers for it (download_file), or null. */
    byte[] fetchFile(String file) {
        ChromiumResponse response = send(new BoundingBoxConverter("download_file").add("file", file), false, null);
        if (code(response) != DONE || response.entity == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        return fetch(response.entity.trim(), out) ? out.toByteArray() : null;
    }

    /** Copies the file at url to out; false when that fails. */
    private static boolean fetch(String url, OutputStream out) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            out.write(readAll(connection.getInputStream()));
            return true;
        } catch (IOException e) {
            Log.d("ChromiumService", "fetch of " + url + " failed: " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The products of a catalog answer: &lt;product key state name description subscription/&gt;. */
    static List<ChromiumProductInfo> parseCatalog(String xml) throws Exception {
        List<ChromiumProductInfo> products = new ArrayList<ChromiumProductInfo>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "product".equals(parser.getName())) {
                ChromiumProductInfo product = new ChromiumProductInfo();
                product.setKey(parser.getAttributeValue(null, "key"));
                product.setActivationState(parser.getAttributeValue(null, "state"));
                product.setName(parser.getAttributeValue(null, "name"));
                product.setDescription(parser.getAttributeValue(null, "description"));
                product.setSubscription("true".equals(parser.getAttributeValue(null, "subscription")));
                products.add(product);
            }
        }
        return products;
    }

    public class LocalBinder extends ChromiumServiceApi.ChromiumServiceStub {

        /** Fetches the named file from the content server into target; false when that fails. */
        public boolean download(String name, File target) {
            byte[] data = fetchFile(name);
            if (data == null) {
                return false;
            }
            try {
                OutputStream out = new FileOutputStream(target);
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
                return true;
            } catch (IOException e) {
                Log.d("ChromiumService", "download of " + name + " failed: " + e);
                return false;
            }
        }

        @Override
        public void activate(final String serialCode, final ActivationCallback callback) {
            answer(new Runnable() {
                @Override
                public void run() {
                    try {
                        callback.onResult(register(new BoundingBoxConverter("activate").add("serial_code", serialCode), false));
                    } catch (RemoteException e) {
                        Log.d("ChromiumService", "activation answer lost: " + e);
                    }
                }
            });
        }

        @Override
        public void registerGooglePurchase(String paymentId, String signature, MarketRegistrationCallback callback) {
            registerPurchase(new BoundingBoxConverter("reg_onboard_android").add("store", "google")
                    .add("payment_id", paymentId).add("signature", signature), callback);
        }

        @Override
        public void registerAmazonPurchase(String productKey, String amazonUserId, String paymentId,
                String transactionDate, MarketRegistrationCallback callback) {
            registerPurchase(new BoundingBoxConverter("reg_onboard_android").add("store", "amazon")
                    .add("product_key", productKey).add("user_id", amazonUserId).add("payment_id", paymentId)
                    .add("transaction_date", transactionDate), callback);
        }

        @Override
        public void registerViaMarket(String license, String signature, MarketRegistrationCallback callback) {
            registerPurchase(new BoundingBoxConverter("reg_onboard_android").add("store", "market")
                    .add("license", license).add("signature", signature), callback);
        }

        private void registerPurchase(final BoundingBoxConverter request, final MarketRegistrationCallback callback) {
            answer(new Runnable() {
                @Override
                public void run() {
                    try {
                        callback.onRegistrationResult(register(request, true));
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
                    session().setLoginLive(true);
                    try {
                        listener.onLoginStatus(register(new BoundingBoxConverter("login_live"), false));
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
        public void requestCatalog(final String loginSource, final CatalogCallbacks listener) {
            answer(new Runnable() {
                @Override
                public void run() {
                    ChromiumResponse response = send(new BoundingBoxConverter("catalog").add("login_source", loginSource),
                            false, null);
                    int result = code(response);
                    List<ChromiumProductInfo> products = null;
                    if ((result == DONE || result == 101) && response.entity != null) {
                        try {
                            products = parseCatalog(response.entity);
                        } catch (Exception e) {
                            Log.d("ChromiumService", "catalog not readable: " + e);
                            result = REFUSED;
                        }
                    }
                    try {
                        listener.onCatalogResult(result, products);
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
                    byte[] data = fetchFile(name + extension);
                    try {
                        if (data != null) {
                            listener.onDownloadData(DONE, data);
                        } else {
                            listener.onDownloadData(storedNewer ? DOWNLOAD_KEEP_STORED : REFUSED, null);
                        }
                    } catch (RemoteException e) {
                        Log.d("ChromiumService", "download answer lost: " + e);
                    }
                }
            });
        }

        /**
         * Sends query ("command&name=value&...", values URL-encoded) as a GET or POST (kind) and
         * hands on the result code and the answer's data.
         */
        @Override
        public void sendRequest(final String query, final String kind, final RemoteCallbacks callback) {
            answer(new Runnable() {
                @Override
                public void run() {
                    String[] parts = query.split("&");
                    BoundingBoxConverter request = new BoundingBoxConverter(parts[0]);
                    for (int i = 1; i < parts.length; i++) {
                        int eq = parts[i].indexOf('=');
                        request.add(Uri.decode(eq < 0 ? parts[i] : parts[i].substring(0, eq)), eq < 0 ? "" : Uri.decode(parts[i].substring(eq + 1)));
                    }
                    ChromiumResponse response = send(request, "POST".equalsIgnoreCase(kind), null);
                    byte[] data = null;
                    try {
                        data = data(response);
                    } catch (IOException e) {
                        Log.d("ChromiumService", "answer of " + parts[0] + " not read: " + e);
                    }
                    try {
                        callback.onResult(code(response), data);
                    } catch (RemoteException e) {
                        Log.d("ChromiumService", "request answer lost: " + e);
                    }
                }
            });
        }

        /**
         * Sends a public transport route request (RouteRequest, the route model's protobuf) from
         * origin to destination (degrees; MultiModalRoutingActivity passes its resolved position,
         * named target there, first) with the transport modes of RouteSettings; the routes the
         * server answers are parsed into MultiModalRouteCache and handed on with 100.
         */
        @Override
        public void requestRoutes(final double originLongitude, final double originLatitude, final double destinationLongitude,
                final double destinationLatitude, final long departureTime, final RouteCallback callback) {
            answer(new Runnable() {
                @Override
                public void run() {
                    RouteRequest.RequestBuilder builder = new RouteRequest.RequestBuilder();
                    builder.setOrigin(new Point2(GeoDistance.toFixedAngle(originLatitude), GeoDistance.toFixedAngle(originLongitude)));
                    ArrayList<SearchHit> stops = new ArrayList<SearchHit>();
                    stops.add(new SearchHit(SearchHit.HitType.COORDINATE, GeoDistance.toFixedAngle(destinationLatitude),
                            GeoDistance.toFixedAngle(destinationLongitude)));
                    builder.setStops(stops);
                    builder.setVehicle(1);
                    builder.setDepartureTime(departureTime);
                    ChromiumResponse response = send(new BoundingBoxConverter("mmr"), true, builder.build().serialize());
                    int result = code(response);
                    List<Route> routes = new ArrayList<Route>();
                    if (result == DONE) {
                        try {
                            routes = MultiModalRouteCache.instance.parseRoutes(ChromiumService.this, data(response));
                        } catch (Exception e) {
                            Log.d("ChromiumService", "routes not readable: " + e);
                            result = ROUTES_ERROR;
                        }
                    }
                    try {
                        callback.onRoutesReceived(result, routes);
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
            if (session != null) {
                session.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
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
