/*
 * Drives the guidance screens under Robolectric while GpsPositionTest.fix moves the position, and
 * checks maneuver texts, saved destinations and the intents and services they start. Each test
 * opens the map screen, sets a fix, then starts guidance in one of several ways: by passing a
 * place's target bytes as "location", by resuming from the main menu, through a command, or from
 * route planning. drivesPastEveryStop is shared by most tests. It waits for the first distance,
 * feeds a fix at each stop and polls DestinationStore until the reached stop leaves the saved
 * list. It ends with the arrival text and an empty store. Registration is set back to refused
 * after every test.
 */
package com.rentatec.navigator_select.hmi;

import static com.rentatec.navigator_select.service.ChromiumServiceTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.motorbike.command.Command;
import com.rentatec.navigator_select.hmi.motorbike.command.CommandManager;
import com.rentatec.navigator_select.hmi.routePlanning.RoutePlanningActivity;
import com.rentatec.navigator_select.hmi.routePlanning.RoutePlanningTest;
import com.rentatec.navigator_select.service.DummyForegroundService;
import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_ITargetList;
import com.rentatec.nk.standin.Registration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The overview and the guidance (started, resumed, with an added stop or of planned stops) as GPS
 * positions follow the route; its commands (a JVM of its own: the position stays).
 */
@RunWith(RobolectricTestRunner.class)
public class GuidanceFollowTest {

    /** A fix south-east of the Brandenburger Tor, the Tor and the Berlin station (latitude, longitude). */
    static final double[] START = { 52.51, 13.39 }, TOR = { 52.51627, 13.3777 }, STATION = { 52.52508, 13.3695 };

    @After
    public void refuseAgain() throws Exception {
        // Registration.accept is static state, so it is refused again before the next test in the
        // same JVM.
        Registration.accept(false);
    }

    /** The target bytes of the place the kernel finds at the point. */
    private static byte[] placeAt(NaviApp app, double[] point) {
        // The points are stored latitude first, but NK_Coordinates takes longitude first, so the
        // indices are swapped and narrowed to float.
        return app.targetBytesFor(app.findLocation(new NK_Coordinates((float) point[1], (float) point[0])));
    }

    /**
     * The guidance leads from the position to the first stop (its distance given), then the fixes
     * pass every stop: a reached one leaves the saved list, the last one shows the arrival.
     */
    private static void drivesPastEveryStop(NavigationActivity guidance, String firstDistance, double[]... stops) throws Exception {
        NaviApp app = (NaviApp) guidance.getApplication();
        // The first distance must show before any fix moves the position; it depends on the
        // distance from START or the Tor to the first stop.
        assertEquals(firstDistance, GpsPositionTest.awaitText((TextView) guidance.findViewById(R.id.navigation_maneuver_distance), firstDistance));
        // Covers all stops but the last. With TOR and STATION there is one pass, at the Tor; with
        // one stop the loop does not run at all.
        for (int i = 0; i < stops.length - 1; i++) {
            GpsPositionTest.fix(stops[i][0], stops[i][1], 10);
            // The count expected to stay saved once stop i is reached: for two stops and i = 0 it
            // is 2 - 1 - 0 = 1.
            int left = stops.length - 1 - i;
            // Each poll reads the store back into a fresh kernel list. The condition holds once
            // the store has dropped the stop just reached.
            await(() -> {
                NK_ITargetList saved = app.getKernel().createTargetList();
                new DestinationStore(app).restoreTargetList(saved);
                return saved.getCount() == left;
            });
        }
        // The last stop is fixed outside the loop because it ends the guidance rather than
        // shortening the list.
        GpsPositionTest.fix(stops[stops.length - 1][0], stops[stops.length - 1][1], 10);
        String arrived = app.getString(R.string.TXT_GUIDANCE_ARRIVED);
        assertEquals(arrived, GpsPositionTest.awaitText((TextView) guidance.findViewById(R.id.navigation_maneuver), arrived));
        // On arrival nothing stays saved, so a later start offers no guidance to resume.
        assertFalse(new DestinationStore(app).hasSavedDestinations());
    }

    @Test
    public void interruptedGuidanceIsResumedFromTheMainMenuAtThePosition() throws Exception {
        NaviApp app = (NaviApp) GpsPositionTest.mapScreen().getApplication();
        // The fix must come before the guidance starts, so that the route begins at START.
        GpsPositionTest.fix(START[0], START[1], 10);
        // the app ended while guiding: the guidance was never left
        Robolectric.buildActivity(NavigationActivity.class, new Intent(app, NavigationActivity.class)
                .putExtra("location", placeAt(app, STATION))).setup();

        // A fresh main menu finds the saved guidance; the intent it starts must ask for it to be
        // restored.
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        Intent resumed = StartScreenTest.nextStarted(menu);
        assertTrue(resumed.getBooleanExtra("restore_nav", false));
        // From START the station is 2.2 km away, and it is the only stop.
        drivesPastEveryStop(Robolectric.buildActivity(NavigationActivity.class, resumed).setup().get(), "2.2 km", STATION);
    }

    @Test
    public void stopAddedToTheRunningGuidanceIsPassedOnTheWay() throws Exception {
        NaviApp app = (NaviApp) GpsPositionTest.mapScreen().getApplication();
        GpsPositionTest.fix(START[0], START[1], 10);
        ActivityController<NavigationActivity> running = Robolectric.buildActivity(NavigationActivity.class,
                new Intent(app, NavigationActivity.class).putExtra("location", placeAt(app, STATION))).setup();

        // the guidance screen carries out the command: it looks for the stop to add
        CommandManager.getInstance().getCommand(CommandManager.CommandType.ADD_INTERIM_DESTINATION).invoke(app);
        // The command started an activity from the app. Its intent is handed to the running
        // guidance as a new intent, and the guidance in turn starts the overview for an interim
        // stop, as the next line checks.
        running.newIntent(shadowOf(app).getNextStartedActivity());
        assertEquals(DestinationOverviewActivity.ACTION_ADD_INTERIM, StartScreenTest.nextStarted(running.get()).getAction());
        // The overview is built directly with the Tor's bytes under "location" and the interim
        // action.
        DestinationOverviewActivity overview = Robolectric.buildActivity(DestinationOverviewActivity.class,
                new Intent(app, DestinationOverviewActivity.class).setAction(DestinationOverviewActivity.ACTION_ADD_INTERIM)
                        .putExtra("location", placeAt(app, TOR))).setup().get();
        overview.findViewById(R.id.start_navigation).performClick();
        // The intent the start button sends goes to the running guidance as a new intent, not to a
        // second guidance activity.
        running.newIntent(shadowOf(overview).getNextStartedActivity());
        // Runs the work the new intent posted before the distances are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The Tor now comes first, 1.1 km from START, and the station second.
        drivesPastEveryStop(running.get(), "1.1 km", TOR, STATION);
    }

    @Test
    public void guidanceGoesOnAfterTheScreenIsRecreated() throws Exception {
        NaviApp app = (NaviApp) GpsPositionTest.mapScreen().getApplication();
        GpsPositionTest.fix(START[0], START[1], 10);
        ActivityController<NavigationActivity> running = Robolectric.buildActivity(NavigationActivity.class,
                new Intent(app, NavigationActivity.class).putExtra("location", placeAt(app, STATION))).setup();
        // Waits until the route is shown before the activity is recreated.
        GpsPositionTest.awaitText((TextView) running.get().findViewById(R.id.navigation_maneuver_distance), "2.2 km");

        // the device is turned: the kernel goes on guiding
        running.recreate();
        // running.get() returns the recreated activity, so the arrival text is read from the new
        // screen.
        GpsPositionTest.fix(STATION[0], STATION[1], 10);
        String arrived = app.getString(R.string.TXT_GUIDANCE_ARRIVED);
        assertEquals(arrived, GpsPositionTest.awaitText((TextView) running.get().findViewById(R.id.navigation_maneuver), arrived));
    }

    @Test
    public void plannedStopsAreGuidedFromThePositionPastEach() throws Exception {
        GpsPositionTest.mapScreen();
        GpsPositionTest.fix(START[0], START[1], 10);
        RoutePlanningActivity planning = Robolectric.buildActivity(RoutePlanningActivity.class).setup().get();
        RoutePlanningTest.addStop(planning, "Brandenburger Tor");
        RoutePlanningTest.addStop(planning, "Hauptbahnhof Berlin");
        planning.findViewById(R.id.route_planning_start).performClick();
        drivesPastEveryStop(Robolectric.buildActivity(NavigationActivity.class, shadowOf(planning).getNextStartedActivity()).setup().get(),
                "1.1 km", TOR, STATION);
    }

    @Test
    public void blockCommandBlocksASectionOfTheGuidedRoute() throws Exception {
        NaviApp app = (NaviApp) GpsPositionTest.mapScreen().getApplication();
        GpsPositionTest.fix(START[0], START[1], 10);
        NavigationActivity guidance = Robolectric.buildActivity(NavigationActivity.class,
                new Intent(app, NavigationActivity.class).putExtra("location", placeAt(app, STATION))).setup().get();
        GpsPositionTest.awaitText((TextView) guidance.findViewById(R.id.navigation_maneuver_distance), "2.2 km");

        Command block = CommandManager.getInstance().getCommand(CommandManager.CommandType.BLOCK_ROUTE);
        // The command returns 0 on both calls; each call toggles the block, so the first sets it
        // and the second releases it.
        assertEquals(0, block.invoke(app));
        assertTrue(app.getKernel().getRouteGuidance().blockingExistent());
        // a second tap releases it
        assertEquals(0, block.invoke(app));
        assertFalse(app.getKernel().getRouteGuidance().blockingExistent());
        guidance.onBackPressed(); // the kernel stays for the next test: no guidance may go on
    }

    @Test
    public void routeOfMoreThanADayShowsItsHours() throws Exception {
        NaviApp app = (NaviApp) GpsPositionTest.mapScreen().getApplication();
        GpsPositionTest.fix(38.7223, -9.1393, 10); // Lisbon
        DestinationOverviewActivity overview = Robolectric.buildActivity(DestinationOverviewActivity.class,
                new Intent(app, DestinationOverviewActivity.class).putExtra("location", placeAt(app, new double[] { 48.20849, 16.37338 })))
                .setup().get();
        TextView summary = (TextView) overview.findViewById(R.id.destination_route_summary);
        // Times above 24 hours stay in hours rather than turning into days.
        assertEquals("2298 km, 45 h 58 min", GpsPositionTest.awaitText(summary, "2298 km, 45 h 58 min"));
    }

    @Test
    public void overviewAndGuidanceFollowThePositionUntilArrival() throws Exception {
        NaviApp app = (NaviApp) GpsPositionTest.mapScreen().getApplication();
        // A fix at the Tor, 1.1 km from the station.
        GpsPositionTest.fix(52.51627, 13.37770, 10);
        // Longitude first, as NK_Coordinates needs.
        byte[] station = app.targetBytesFor(app.findLocation(new NK_Coordinates(13.3695f, 52.52508f)));
        DestinationOverviewActivity overview = Robolectric.buildActivity(DestinationOverviewActivity.class,
                new Intent(app, DestinationOverviewActivity.class).putExtra("location", station)).setup().get();
        // The summary joins distance and driving time with a comma.
        assertEquals("1.1 km, 1 min", GpsPositionTest.awaitText((TextView) overview.findViewById(R.id.destination_route_summary), "1.1 km, 1 min"));

        // Clearing the started services makes getNextStartedService below return the service the
        // guidance starts.
        shadowOf(app).clearStartedServices();
        overview.findViewById(R.id.start_navigation).performClick();
        // The guidance is built from the intent the overview's start button sent.
        NavigationActivity guidance = Robolectric.buildActivity(NavigationActivity.class, shadowOf(overview).getNextStartedActivity()).setup().get();
        TextView maneuver = (TextView) guidance.findViewById(R.id.navigation_maneuver);
        assertEquals("Destination ahead", GpsPositionTest.awaitText(maneuver, "Destination ahead"));
        assertEquals("1.1 km", ((TextView) guidance.findViewById(R.id.navigation_maneuver_distance)).getText().toString());
        // The primary info field holds a time: one or more digits, a colon and two digits.
        assertTrue(((TextView) guidance.findViewById(R.id.info_field_text_primary)).getText().toString().matches("\\d+:\\d\\d"));
        assertEquals(DummyForegroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        GpsPositionTest.fix(52.5207, 13.3736, 10);
        TextView distance = (TextView) guidance.findViewById(R.id.navigation_maneuver_distance);
        // Halfway to the station the distance is shown in metres.
        assertEquals("561 m", GpsPositionTest.awaitText(distance, "561 m"));
        GpsPositionTest.fix(52.52508, 13.3695, 10);
        assertEquals(app.getString(R.string.TXT_GUIDANCE_ARRIVED), GpsPositionTest.awaitText(maneuver, app.getString(R.string.TXT_GUIDANCE_ARRIVED)));
        // Arrival clears the saved destinations.
        assertFalse(new DestinationStore(app).hasSavedDestinations());

        // arriving at home asks the main menu for the rating
        NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class,
                new Intent(app, NavigationActivity.class).putExtra("location", station).putExtra("home", true)).setup().get();
        // Polls up to 500 times, sleeping 10 ms and idling the main looper each round, about 5 s
        // in all. If no activity is started, rating stays null and the next assertion throws
        // NullPointerException.
        Intent rating = null;
        for (int i = 0; i < 500 && rating == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            rating = shadowOf(home).getNextStartedActivity();
        }
        assertEquals(MainMenuActivity.class.getName(), rating.getComponent().getClassName());
        assertEquals("action_user_rating", rating.getAction());
    }
}
