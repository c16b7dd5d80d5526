/*
 * Tests guidance without any GPS fix: route options, a routing error, an interim stop, the
 * foreground notification, the show-whole-route command and leaving the guidance. Before each
 * test, registeredApp accepts registration and runs the start screen until the kernel reports
 * ready; after each test, registration is refused again. place runs the kernel's free-text search
 * and waits for its result. guidanceTo turns a place into target bytes and opens
 * NavigationActivity with them. Some tests instead save a target list to DestinationStore and open
 * guidance with restore_nav, or invoke a CommandManager command.
 */
package com.rentatec.navigator_select.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.rentatec.navigator_select.service.ChromiumServiceTest.await;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.motorbike.command.CommandManager;
import com.rentatec.navigator_select.hmi.motorbike.command.CommandManager.CommandType;
import com.rentatec.navigator_select.service.DummyForegroundService;
import com.rentatec.nk.iface.NK_ICharacterSet;
import com.rentatec.nk.iface.NK_ILocation;
import com.rentatec.nk.iface.NK_ISearchListener;
import com.rentatec.nk.iface.NK_ISearchNode;
import com.rentatec.nk.iface.NK_ISearchResult;
import com.rentatec.nk.iface.NK_ISearchResultItem;
import com.rentatec.nk.iface.NK_ITargetList;
import com.rentatec.nk.iface.NK_IViewControl;
import com.rentatec.nk.iface.NK_RouteType;
import com.rentatec.nk.iface.NK_ScreenCoordinates;
import com.rentatec.nk.iface.NK_VehicleType;
import com.rentatec.nk.standin.Registration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Route options, routing errors, the interim target, the notification and the end of the guidance (no GPS position). */
@RunWith(RobolectricTestRunner.class)
public class GuidanceTest {

    private NaviApp app;

    @Before
    public void loadKernel() throws Exception {
        app = registeredApp();
    }

    /** The app after a registered start: its kernel is loaded. */
    public static NaviApp registeredApp() throws Exception {
        // Registration must be accepted before the start screen runs; once the start screen has
        // started its next activity, the kernel is expected to be loaded.
        Registration.accept(true);
        StartScreenActivity start = Robolectric.buildActivity(StartScreenActivity.class, StartScreenTest.launcher()).setup().get();
        StartScreenTest.nextStarted(start);
        NaviApp app = (NaviApp) RuntimeEnvironment.getApplication();
        assertTrue(app.isKernelReady());
        return app;
    }

    @After
    public void refuseAgain() throws Exception {
        Registration.accept(false);
    }

    /** The first place the kernel's free-text search finds for the text. */
    public static NK_ILocation place(NaviApp app, String text) throws InterruptedException {
        // A one-element array, because the anonymous listener can only capture an effectively
        // final local, yet it must still hand back the result.
        final NK_ISearchResult[] found = new NK_ISearchResult[1];
        NK_ISearchNode node = app.getKernel().getLocationSearchFactory().createFreeTextSearch(null);
        node.attachListener(new NK_ISearchListener() {
            public void itemFound(NK_ISearchResultItem item) {
            }

            public void nextValidCharactersUpdated(NK_ICharacterSet set) {
            }

            public void searchFinished(NK_ISearchResult result) {
                found[0] = result;
            }

            public void searchStarted() {
            }

            public boolean synchronize(int id) {
                return false;
            }
        });
        // The listener is attached before the search starts, so searchFinished cannot be missed.
        node.setSearchString(text);
        node.search(-1);
        // Waits at most 200 × 10 ms, about 2 s, without idling the looper. If no result arrives,
        // found[0] stays null and the next line throws NullPointerException.
        for (int i = 0; i < 200 && found[0] == null; i++) {
            Thread.sleep(10);
        }
        // Takes the first location of the first item found.
        return (NK_ILocation) found[0].getItems().getArrayObject(0).getLocations().getArrayObject(0);
    }

    private ActivityController<NavigationActivity> guidanceTo(String placeText) throws InterruptedException {
        Intent intent = new Intent(app, NavigationActivity.class).putExtra("location", app.targetBytesFor(place(app, placeText)));
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class, intent).setup();
        // Runs work posted during setup before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static NavigationFragment fragmentOf(NavigationActivity activity) {
        // The fragment in navigation_container is read directly so that its calculator field can
        // be checked.
        return (NavigationFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_container);
    }

    @Test
    public void routingErrorShowsItsMessage() throws Exception {
        // no position yet: the route has no origin
        NavigationActivity guidance = guidanceTo("Marienplatz").get();
        // With no fix ever set the route has no origin, and the status view shows the
        // unknown-error text.
        assertEquals(app.getString(R.string.TXT_ERROR_STATUS_UNKNOWN),
                ((TextView) guidance.findViewById(R.id.navigation_status)).getText().toString());
    }

    @Test
    public void changedRouteProfileAndVehicleTypeReachTheCalculator() throws Exception {
        // apply() updates the preferences in memory at once, so the guidance built next reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("vehicle_type", "3")
                .putString("route_profile", "4").apply();
        NavigationFragment fragment = fragmentOf(guidanceTo("Marienplatz").get());
        assertEquals(NK_VehicleType.VEHICLE_BICYCLE, fragment.calculator.getVehicleType());
        assertEquals(NK_RouteType.ROUTE_SCENIC, fragment.calculator.getRouteType());

        // A new guidance is opened so that its calculator reads the changed profile; profile "0"
        // gives ROUTE_OPTIMUM even with the alternate speed profile set.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("route_profile", "0")
                .putString(app.getString(R.string.pref_speed_profile), NaviApp.getAlternateSpeedProfile()).apply();
        assertEquals(NK_RouteType.ROUTE_OPTIMUM, fragmentOf(guidanceTo("Marienplatz").get()).calculator.getRouteType());
    }

    @Test
    public void interimDestinationJoinsTheRunningRoute() throws Exception {
        guidanceTo("Marienplatz");
        // The interim stop is added while the guidance to Marienplatz runs.
        Intent interim = new Intent(app, DestinationOverviewActivity.class).setAction(DestinationOverviewActivity.ACTION_ADD_INTERIM)
                .putExtra("location", app.targetBytesFor(place(app, "Stephansdom")));
        DestinationOverviewActivity overview = Robolectric.buildActivity(DestinationOverviewActivity.class, interim).setup().get();
        overview.findViewById(R.id.start_navigation).performClick();

        Intent next = shadowOf(overview).getNextStartedActivity();
        // The overview's start button asks the guidance to restore itself from the saved list.
        assertTrue(next.getBooleanExtra("restore_nav", false));
        NK_ITargetList saved = app.getKernel().createTargetList();
        new DestinationStore(app).restoreTargetList(saved);
        // The interim stop is saved first and the running destination second.
        assertEquals(2, saved.getCount());
        assertEquals("Stephansdom", saved.getTarget(0).getName());
        assertEquals("Marienplatz", saved.getTarget(1).getName());
    }

    @Test
    public void guidanceRunsWithItsNotification() throws Exception {
        // Two targets are saved straight to the store; the guidance below is given restore_nav and
        // no location.
        NK_ITargetList targets = app.getKernel().createTargetList();
        targets.insertTarget(0, app.restoreTarget(app.targetBytesFor(place(app, "Marienplatz"))));
        targets.insertTarget(1, app.restoreTarget(app.targetBytesFor(place(app, "Stephansdom"))));
        new DestinationStore(app).saveTargetList(targets);
        // Clearing the started services makes getNextStartedService return the service the
        // guidance starts.
        shadowOf(app).clearStartedServices();
        ActivityController<NavigationActivity> guidance = Robolectric.buildActivity(NavigationActivity.class,
                new Intent(app, NavigationActivity.class).putExtra("restore_nav", true)).setup();
        shadowOf(Looper.getMainLooper()).idle();

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DummyForegroundService.class.getName(), service.getComponent().getClassName());
        // The service receives the notification as a parcelable extra; FLAG_ONGOING_EVENT marks it
        // as ongoing.
        Notification notification = service.getParcelableExtra(DummyForegroundService.EXTRA_NOTIFICATION);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The first notification action carries the quit text.
        assertEquals(app.getString(R.string.TXT_QUIT), notification.actions[0].title.toString());

        guidance.get().onBackPressed();
        // Leaving the guidance stops the same foreground service.
        assertEquals(DummyForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void showEntireRouteCommandShowsTheWholeRouteOnTheMap() throws Exception {
        NK_ILocation from = place(app, "Marienplatz"), to = place(app, "Stephansdom");
        NK_ITargetList targets = app.getKernel().createTargetList();
        targets.insertTarget(0, app.restoreTarget(app.targetBytesFor(from)));
        targets.insertTarget(1, app.restoreTarget(app.targetBytesFor(to)));
        new DestinationStore(app).saveTargetList(targets);
        // The command starts an activity from the app; that intent builds the guidance below.
        CommandManager.getInstance().getCommand(CommandType.SHOW_ENTIRE_ROUTE).invoke(app);
        Robolectric.buildActivity(NavigationActivity.class, shadowOf(app).getNextStartedActivity()).setup();

        NK_IViewControl view = app.getKernel().getDrawingEngine().getViewControl();
        // Waits until the view control has a position, before any screen coordinates are read.
        await(() -> view.getPosition() != null);
        // Both ends of the route must project inside the view: x from 0 to its width and y from 0
        // to its height, both inclusive.
        for (NK_ILocation end : new NK_ILocation[] { from, to }) {
            NK_ScreenCoordinates point = view.getScreenCoordinates(end.getCoordinates());
            assertTrue(point.getX() >= 0 && point.getX() <= view.getSize().getX());
            assertTrue(point.getY() >= 0 && point.getY() <= view.getSize().getY());
        }
    }

    @Test
    public void leavingGuidanceEndsIt() throws Exception {
        ActivityController<NavigationActivity> guidance = guidanceTo("Marienplatz");
        // guidanceTo saved the destination when the guidance started.
        assertTrue(new DestinationStore(app).hasSavedDestinations());
        guidance.get().onBackPressed();
        // Back ends the guidance: the activity finishes and the store is emptied.
        assertTrue(guidance.get().isFinishing());
        assertFalse(new DestinationStore(app).hasSavedDestinations());
    }
}
