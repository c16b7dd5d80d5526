/*
 * Tests the app's server client, and the screens that use it, against a ChromiumServer created
 * before each test with port 0 and serving files from a temporary folder. NaviApp is pointed at
 * the server's URL, and the server is stopped after each test. The server records each request in
 * its log, and tests look for the exact command line sent. The screens answer asynchronously, so
 * await keeps idling the main looper until a condition holds. Activation, purchase registration,
 * the shop, map download, the config file, a binding connection and route requests are covered.
 */
package com.rentatec.navigator_select.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.GoogleInAppPurchaseActivity;
import com.android.vending.billing.RegisterBuyedProductActivity;
import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.ActivateOneActivity;
import com.rentatec.navigator_select.hmi.DownloadFilesActivity;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.TmoBillingErrorActivity;
import com.rentatec.navigator_select.hmi.chromium.ChromiumBindingConnection;
import com.rentatec.navigator_select.hmi.chromium.ChromiumListener;
import com.rentatec.navigator_select.hmi.mmr.Route;
import com.rentatec.navigator_select.util.configFile.ConfigFileLoader;
import com.rentatec.nk.standin.Registration;
import com.rentatec.server.standin.ChromiumServer;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The app's server client (ChromiumService over ChromiumSession) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChromiumServiceTest {

    @Rule
    public TemporaryFolder content = new TemporaryFolder();

    private ChromiumServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = new ChromiumServer(0, content.getRoot());
        // Set before any screen is built, so each screen's requests reach this server.
        NaviApp.setChromiumUrl(server.url());
    }

    @After
    public void stopServer() {
        // One test stops the server early to see how the shop behaves with no server.
        server.stop();
    }

    /**
     * Checks done up to 1000 times, idling the main looper and sleeping 10 ms between checks, then
     * asserts that it holds. RoutePlanningTest imports it too.
     */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /**
     * Walks the view tree depth first, collecting the text of each TextView that is shown, and
     * returns the list it was given so the call fits inside a condition.
     */
    public static List<String> texts(View view, List<String> found) {
        if (view instanceof TextView && view.isShown()) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    @Test
    public void activationIsSentAndStaysRefused() throws Exception {
        final Activity activation = Robolectric.buildActivity(ActivateOneActivity.class,
                new Intent().putExtra("extra_key_serial_code", "1234-5678")).setup().get();
        await(() -> activation.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activation).getResultCode());
        // Passing the whole log as the message makes a failure list every request the server
        // received.
        assertTrue(server.log.toString(), server.log.contains("GET cmd=activate&serial_code=1234-5678"));
        assertTrue(!app.getFileStreamPath("feature_list.xml").exists());
    }

    @Test
    public void purchaseRegistrationIsSentAndRefused() throws Exception {
        // The purchase and signature maps are keyed by product, here live_traffic, and passed as
        // the json and signature extras.
        HashMap<String, String> purchase = new HashMap<String, String>();
        purchase.put("live_traffic", "{\"orderId\":\"12\"}");
        HashMap<String, String> signature = new HashMap<String, String>();
        signature.put("live_traffic", "c2lnbmF0dXJl");
        final Activity register = Robolectric.buildActivity(RegisterBuyedProductActivity.class,
                new Intent().putExtra("json", purchase).putExtra("signature", signature)).setup().get();
        await(() -> shadowOf(register).peekNextStartedActivity() != null);
        assertEquals(TmoBillingErrorActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        // Only the prefix up to payment_id= is compared; the rest of the request line is not
        // checked.
        assertTrue(server.log.toString(), server.log.get(0).startsWith("POST cmd=reg_onboard_android&store=google&payment_id="));
    }

    @Test
    public void shopShowsTheCatalogOfTheServer() throws Exception {
        final Activity shop = Robolectric.buildActivity(GoogleInAppPurchaseActivity.class).setup().get();
        // The catalog comes in asynchronously, so the condition searches all shown texts of the
        // window for the entry Bonus features.
        await(() -> texts(shop.getWindow().getDecorView(), new ArrayList<String>()).contains("Bonus features"));
        assertTrue(server.log.contains("GET cmd=catalog&login_source=android_market"));
    }

    @Test
    public void shopWithoutTheServerSaysTheNetworkIsNotAvailable() throws Exception {
        // With the server stopped before the shop opens, the catalog request fails. The shop then
        // starts a message screen carrying the network text in text_message.
        server.stop();
        final Activity shop = Robolectric.buildActivity(GoogleInAppPurchaseActivity.class).setup().get();
        await(() -> shadowOf(shop).peekNextStartedActivity() != null);
        assertEquals("The network is not available.", shadowOf(shop).getNextStartedActivity().getStringExtra("text_message"));
    }

    @Test
    public void mapDownloadWritesTheFilesOfTheContentList() throws Exception {
        new File(content.getRoot(), "maps").mkdirs();
        // The bytes include 0, 10, 13 and 0xFF, so the equality below proves a byte-for-byte copy
        // with no line-end conversion and no stop at a zero byte.
        Files.write(new File(content.getRoot(), "maps/germany.map").toPath(), new byte[] {1, 2, 3, 0, 10, 13, (byte) 0xFF});
        Files.write(new File(content.getRoot(), "poi.dat").toPath(), "pois".getBytes(StandardCharsets.UTF_8));
        // the device's storage is mounted
        ShadowEnvironment.setExternalStorageState(app.getExternalFilesDirs(null)[0], Environment.MEDIA_MOUNTED);

        final Activity download = Robolectric.buildActivity(DownloadFilesActivity.class,
                new Intent().putExtra("download_files", true)).setup().get();
        await(() -> download.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(download).getResultCode());
        // Files land under NaviApp.getRootDir at the same relative paths they have in the served
        // folder.
        File root = new File(NaviApp.getRootDir());
        assertTrue(java.util.Arrays.equals(new byte[] {1, 2, 3, 0, 10, 13, (byte) 0xFF},
                Files.readAllBytes(new File(root, "maps/germany.map").toPath())));
        assertEquals("pois", new String(Files.readAllBytes(new File(root, "poi.dat").toPath()), StandardCharsets.UTF_8));
        assertTrue(server.log.contains("GET cmd=content_url&item_id=1"));
    }

    @Test
    public void mapDownloadRefusesContentLargerThanTheFreeSpace() throws Exception {
        File storage = app.getExternalFilesDirs(null)[0];
        ShadowEnvironment.setExternalStorageState(storage, Environment.MEDIA_MOUNTED);
        // a map 1 GB larger than the storage's free space (a sparse file takes no room)
        long size = storage.getUsableSpace() + (1L << 30);
        new File(content.getRoot(), "maps").mkdirs();
        try (RandomAccessFile map = new RandomAccessFile(new File(content.getRoot(), "maps/world.map"), "rw")) {
            map.setLength(size);
        }

        final Activity download = Robolectric.buildActivity(DownloadFilesActivity.class,
                new Intent().putExtra("download_files", true)).setup().get();
        await(() -> shadowOf(download).peekNextStartedActivity() != null);
        // The refusal text is the not-enough-space string filled with the map's full size as
        // formatFileSize shows it, not with the shortfall.
        assertEquals(download.getString(R.string.TXT_NOT_ENOUGH_SPACE_ON_SD, Formatter.formatFileSize(download, size)),
                shadowOf(download).getNextStartedActivity().getStringExtra("text_message"));
    }

    @Test
    public void loadedKernelFetchesTheConfigFile() throws Exception {
        // Registration is accepted so the kernel can load, and refused again in finally for the
        // tests that follow.
        Registration.accept(true);
        try {
            ((NaviApp) app).postOrQueue(new Handler(Looper.getMainLooper()), () -> { });
            await(() -> ConfigFileLoader.loaded);
            assertTrue(server.log.contains("GET cmd=download_file&file=config_file.xml"));
        } finally {
            Registration.accept(false);
        }
    }

    @Test
    public void screensReachTheServerThroughABindingConnection() throws Exception {
        final int[] status = { 0 };
        // The listener copies the connection's status into the array because a lambda cannot
        // assign a local variable. 0 means no answer yet.
        new ChromiumBindingConnection(ChromiumListener.ChromiumQuery.FUEL_PRICE, ChromiumListener.ChromiumKind.POST,
                connection -> status[0] = connection.getStatus()).bind(app);
        await(() -> status[0] != 0);
        assertEquals(ChromiumServer.NOT_AVAILABLE, status[0]);
        assertTrue(server.log.contains("POST cmd=fuel_price"));
    }

    @Test
    public void routesAreWalkedFromStartToTargetOrNotAvailable() throws Exception {
        // The service's binder is wrapped by asInterface, as a bound client would see it.
        ChromiumServiceApi service = ChromiumServiceApi.ChromiumServiceStub.asInterface(
                Robolectric.setupService(ChromiumService.class).onBind(null));
        final List<Object> answers = new ArrayList<Object>();
        RouteCallback callback = new RouteCallback.RouteCallbackStub() {
            @Override
            public void onRoutesReceived(int result, List<Route> routes) {
                // Each callback adds two entries, the result and the routes. Indices 0 and 1
                // belong to the first request, and 2 and 3 to the second.
                answers.add(result);
                answers.add(routes);
            }
        };
        service.requestRoutes(13.3777, 52.5163, 13.3950, 52.5200, 1000000L, callback);
        await(() -> answers.size() == 2);
        assertEquals(100, answers.get(0));
        com.garmin.navigation.route.Route walk = ((List<Route>) answers.get(1)).get(0).getItinerary().get(0);
        assertEquals("Walk", walk.getName());
        assertTrue(walk.getDistance() > 1100 && walk.getDistance() < 1300);

        service.requestRoutes(11.5755, 48.1372, 13.3950, 52.5200, 1000000L, callback);
        await(() -> answers.size() == 4);
        // Only the result of the second request, 66667, is checked; its routes are not.
        assertEquals(66667, answers.get(2));
    }
}
