/*
 * Runs route planning end to end under Robolectric, with the application that
 * GuidanceTest.registeredApp prepares before each test. Stops are added on RoutePlanningActivity,
 * each through a FreeTextSearchActivity request whose result carries kernel target bytes. Starting
 * stores the stops where DestinationStore restores them and opens NavigationActivity; sharing
 * writes a .cruiser file under the app's files directory and sends it through a chooser. A
 * .cruiser file opened with the app passes through ProcessPublicIntentActivity and
 * MainMenuActivity to RoutePlanningDetailsActivity, which lists its routes. Registration is
 * refused again after each test.
 */
package com.rentatec.navigator_select.hmi.routePlanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.rentatec.navigator_select.service.ChromiumServiceTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.DestinationStore;
import com.rentatec.navigator_select.hmi.FreeTextSearchActivity;
import com.rentatec.navigator_select.hmi.GuidanceTest;
import com.rentatec.navigator_select.hmi.MainMenuActivity;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.NavigationActivity;
import com.rentatec.navigator_select.hmi.ProcessPublicIntentActivity;
import com.rentatec.nk.iface.NK_ITargetList;
import com.rentatec.nk.standin.Registration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A route planned with several stops, started and shared as a file; a route file opened with the app. */
@RunWith(RobolectricTestRunner.class)
public class RoutePlanningTest {

    private NaviApp app;

    @Before
    public void loadKernel() throws Exception {
        app = GuidanceTest.registeredApp();
    }

    @After
    public void refuseAgain() throws Exception {
        Registration.accept(false);
    }

    /** A stop typed in and added: its free-text search answers the place the kernel finds for it. */
    public static void addStop(RoutePlanningActivity planning, String address) throws InterruptedException {
        // addStop skips the real search screen. It answers the pending request itself with the
        // target bytes for the place GuidanceTest.place finds for the address.
        NaviApp app = (NaviApp) planning.getApplication();
        ((EditText) planning.findViewById(R.id.route_planning_stop)).setText(address);
        planning.findViewById(R.id.route_planning_add).performClick();
        ShadowActivity.IntentForResult search = shadowOf(planning).getNextStartedActivityForResult();
        assertEquals(FreeTextSearchActivity.class.getName(), search.intent.getComponent().getClassName());
        // receiveResult matches the pending request by its intent and delivers result code 11 with
        // the location extra.
        shadowOf(planning).receiveResult(search.intent, 11,
                new Intent().putExtra("location", app.targetBytesFor(GuidanceTest.place(app, address))));
    }

    @Test
    public void plannedStopsAreStartedAndSharedAsARouteFile() throws Exception {
        RoutePlanningActivity planning = Robolectric.buildActivity(RoutePlanningActivity.class).setup().get();
        addStop(planning, "Marienplatz");
        addStop(planning, "Stephansdom");
        // Each added stop becomes one row of the list.
        assertEquals(2, ((ListView) planning.findViewById(R.id.list)).getAdapter().getCount());

        planning.findViewById(R.id.route_planning_start).performClick();
        Intent guidance = shadowOf(planning).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), guidance.getComponent().getClassName());
        // The guidance intent sets restore_nav; the stops it refers to are read back next through
        // DestinationStore.
        assertTrue(guidance.getBooleanExtra("restore_nav", false));
        NK_ITargetList saved = app.getKernel().createTargetList();
        // restoreTargetList fills a fresh kernel list with what the start stored; index 1 is the
        // second stop added.
        new DestinationStore(app).restoreTargetList(saved);
        assertEquals("Stephansdom", saved.getTarget(1).getName());

        planning.findViewById(R.id.route_planning_share).performClick();
        Intent chooser = shadowOf(planning).getNextStartedActivity();
        // The send intent sits in the chooser's EXTRA_INTENT, and the file URI sits in its
        // EXTRA_STREAM under the app's file-provider authority.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.rentatec.cruiser.provider.fileprovider", file.getAuthority());
        // The content is read from the file on disk, under its fixed name in files/routes, rather
        // than through the URI.
        String json = new String(Files.readAllBytes(new File(app.getFilesDir(), "routes/RENTATEC ROUTE.cruiser").toPath()),
                StandardCharsets.UTF_8);
        Route shared = new CruiserRouteList(json).getRoutes().get(0);
        assertEquals("Marienplatz", shared.getNames().get(0));
        assertEquals(48.20849f, shared.getCoordinates().get(1).getLatitude(), 1e-4f);
    }

    @Test
    public void unknownStopGetsTheNotFoundMessage() throws Exception {
        RoutePlanningActivity planning = Robolectric.buildActivity(RoutePlanningActivity.class).setup().get();
        ((EditText) planning.findViewById(R.id.route_planning_stop)).setText("Xyzzy");
        planning.findViewById(R.id.route_planning_add).performClick();
        ShadowActivity.IntentForResult search = shadowOf(planning).getNextStartedActivityForResult();
        // Here the real search screen runs. With no match for the typed text it finishes by
        // itself, and its result is handed back to the planning screen unchanged.
        FreeTextSearchActivity found = Robolectric.buildActivity(FreeTextSearchActivity.class, search.intent).setup().get();
        // await idles the main looper and sleeps between checks until the search screen finishes.
        await(() -> found.isFinishing());
        shadowOf(planning).receiveResult(search.intent, shadowOf(found).getResultCode(), shadowOf(found).getResultIntent());
        assertEquals(app.getString(R.string.TXT_PUBLIC_INTENT_ADDRESS_NOT_FOUND), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cruiserFileOpenedWithTheAppOffersItsRoutes() throws Exception {
        // Two routes in a JSON array; the first has a named start and an unnamed second point.
        File file = File.createTempFile("tour", ".cruiser");
        FileWriter writer = new FileWriter(file);
        writer.write("{\"route\":[{\"points\":[{\"lat\":48.13726,\"lon\":11.5755,\"name\":\"Start\"},{\"lat\":48.20849,\"lon\":16.37338}]},"
                + "{\"points\":[{\"lat\":52.51627,\"lon\":13.3777},{\"lat\":52.52508,\"lon\":13.3695}]}]}");
        writer.close();
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/octet-stream")
                .setPackage(app.getPackageName());
        // The app's intent filter must send an ACTION_VIEW of a .cruiser file with a generic MIME
        // type to ProcessPublicIntentActivity.
        assertEquals(ProcessPublicIntentActivity.class.getName(),
                app.getPackageManager().queryIntentActivities(view, 0).get(0).activityInfo.name);
        // a .gpx file is not offered to the app (the main menu reads route files of JSON)
        Intent gpx = new Intent(view).setDataAndType(Uri.fromFile(new File(file.getParent(), "tour.gpx")), "application/octet-stream");
        assertTrue(app.getPackageManager().queryIntentActivities(gpx, 0).isEmpty());

        ProcessPublicIntentActivity receiver = Robolectric.buildActivity(ProcessPublicIntentActivity.class, view).setup().get();
        // The receiving activity hands the file on to the main menu.
        Intent menuIntent = shadowOf(receiver).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), menuIntent.getComponent().getClassName());
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, menuIntent).setup().get();
        // Idling lets the menu start the planning screen for the opened file.
        shadowOf(Looper.getMainLooper()).idle();
        Intent planningIntent = shadowOf(menu).getNextStartedActivity();
        if (!planningIntent.hasExtra("rp_option")) {
            // the permission request comes first
            planningIntent = shadowOf(menu).getNextStartedActivity();
        }
        assertEquals(RoutePlanningFragment.RouteOption.OPT_LOAD_EXTERNAL_ROUTE, planningIntent.getSerializableExtra("rp_option"));

        RoutePlanningDetailsActivity planning = Robolectric.buildActivity(RoutePlanningDetailsActivity.class, planningIntent).setup().get();
        ListView routes = (ListView) planning.findViewById(R.id.list);
        assertEquals(2, routes.getAdapter().getCount());
        // The first route's label reads "Start - " because its second point has no name.
        assertEquals("Start - ", routes.getAdapter().getItem(0));
    }
}
