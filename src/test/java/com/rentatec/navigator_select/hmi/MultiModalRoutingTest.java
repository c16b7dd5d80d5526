/*
 * Checks public transport routing against a local server. Each test gets a fresh server whose url
 * is handed to NaviApp. The main test opens routing from a destination's overview, first with no
 * position, where a no-GPS dialog appears, and then after a fix. It checks the request's transit
 * types and the routes that come back, then follows one route through its overview, its navigation
 * steps and its itinerary. Other tests fill MultiModalRouteCache.instance directly by parsing
 * built route protos, and build the itinerary or navigation screen over it. One test checks that a
 * route overview with no route in memory goes back to the start screen.
 */
package com.rentatec.navigator_select.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.rentatec.navigator_select.service.ChromiumServiceTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garmin.navigation.route.RouteRequestTest;
import com.garmin.proto.generated.DataTypesProto;
import com.garmin.proto.generated.RouteEnvelopeProto;
import com.garmin.proto.generated.RouteProto.RouteProtoInfo;
import com.garmin.route.geo.math.GeoDistance;
import com.google.protobuf.nano.MessageNano;
import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.mmr.MultiModalItineraryActivity;
import com.rentatec.navigator_select.hmi.mmr.MultiModalNavigationActivity;
import com.rentatec.navigator_select.hmi.mmr.MultiModalRouteCache;
import com.rentatec.navigator_select.hmi.mmr.MultiModalRouteOverviewActivity;
import com.rentatec.navigator_select.hmi.mmr.MultiModalRoutingActivity;
import com.rentatec.navigator_select.hmi.mmr.Route;
import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.standin.Registration;
import com.rentatec.server.standin.ChromiumServer;


import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Public transport routing from a destination's overview, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MultiModalRoutingTest {

    @Rule
    public TemporaryFolder content = new TemporaryFolder();

    private ChromiumServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh server for each test, over the rule's temporary folder; its url is set on
        // NaviApp before the test body runs.
        server = new ChromiumServer(0, content.getRoot());
        NaviApp.setChromiumUrl(server.url());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // Registration is turned off here too, so no test leaves it on for the next one.
        Registration.accept(false);
    }

    /**
     * Takes the next intent that from started, which removes it from the queue, and checks its
     * class. It then builds the screen from that same intent so the extras carry over; if nothing
     * was started, getComponent throws on the null intent.
     */
    private static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Public transport routing from the overview of Berlin's main station. */
    private static MultiModalRoutingActivity routingFromOverview(NaviApp app) throws Exception {
        // The destination is the location the app finds at the station's coordinates (longitude
        // first), turned into the bytes the overview takes as its location extra.
        byte[] destination = app.targetBytesFor(app.findLocation(new NK_Coordinates(13.36950f, 52.52508f)));
        DestinationOverviewActivity overview = Robolectric.buildActivity(DestinationOverviewActivity.class,
                new Intent().putExtra("location", destination)).setup().get();
        overview.findViewById(R.id.destination_public_transport).performClick();
        return next(overview, MultiModalRoutingActivity.class);
    }

    @Test
    public void publicTransportFromTheOverviewListsRoutesOpensOneAndStartsItsNavigation() throws Exception {
        NaviApp app = (NaviApp) RuntimeEnvironment.getApplication();
        // the licensed features of the kernel (the server stand-in grants none)
        KernelSettingsTest.featuresListed("LIVE_MMR");
        // The transport choice is stored before any screen opens, so it shapes the request whose
        // transit types the server log shows below.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("mmr_transportation_selected_pref", "1").commit();
        GpsPositionTest.mapScreen();
        // no position yet and no start resolved before: no route is looked for
        MultiModalRoutingActivity.cachedLocation = null;
        // The routing screen returned here is not used; only the no-GPS dialog it shows is
        // checked.
        routingFromOverview(app);
        // The message is read from android.R.id.message, the platform dialog's message view, and
        // matched against the app's no-GPS string.
        await(() -> ShadowDialog.getLatestDialog() != null && app.getString(R.string.TXT_AT_THE_MOMENT_NO_GPS).equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));

        GpsPositionTest.fix(52.5163, 13.3777, 0);
        await(() -> app.getLastCoordinates() != null);
        // A second routing screen opens now that a position exists; routes are awaited in the
        // shared cache rather than on the screen.
        final MultiModalRoutingActivity routing = routingFromOverview(app);
        await(() -> MultiModalRouteCache.instance.getRoutes() != null && !MultiModalRouteCache.instance.getRoutes().isEmpty());
        // the second mode of the settings (8) is on, the others are off
        assertTrue(server.log.toString(), server.log.contains("mmr transit types off: " + (2044 ^ 8)));
        // the routes cross the service binder (RouteCallback) as parcels
        Parcel parcel = Parcel.obtain();
        // The routes are written as a typed list and read back with Route.CREATOR from position 0;
        // without the rewind, reading would start at the end of what was written.
        parcel.writeTypedList(MultiModalRouteCache.instance.getRoutes());
        parcel.setDataPosition(0);
        assertEquals(MultiModalRouteCache.instance.getRoutes().get(0).getItinerary().get(0).getName(),
                parcel.createTypedArrayList(Route.CREATOR).get(0).getItinerary().get(0).getName());

        View firstRow = routing.findViewById(R.id.firstLayout);
        // a walk of about 1.1 km: its duration in the list, the overview and the itinerary
        String duration = ((TextView) firstRow.findViewById(R.id.DurationValue)).getText().toString();
        // The pattern is h:mm:ss with 10 to 29 minutes, for example 0:14:05, which leaves the
        // exact walking time open.
        assertTrue(duration, duration.matches("0:[1-2]\\d:\\d\\d"));
        firstRow.findViewById(R.id.layoutButton).performClick();
        MultiModalRouteOverviewActivity routeOverview = next(routing, MultiModalRouteOverviewActivity.class);
        assertEquals(duration, ((TextView) routeOverview.findViewById(R.id.total_time)).getText().toString());
        // the map is centred on the route's bounding box (its corners found by the kernel)
        assertTrue(ShadowLog.getLogsForTag("RouteOverviewActivity").stream().noneMatch(log -> log.msg.contains("Error")));
        NK_Coordinates centre = app.getKernel().getDrawingEngine().getViewControl().getPosition();
        // The centre is the midpoint of the fix and the station: (52.5163 + 52.52508) / 2 =
        // 52.52069 and (13.3777 + 13.3695) / 2 = 13.3736, each within 0.0005.
        assertEquals((52.5163 + 52.52508) / 2, centre.getLatitude(), 0.0005);
        assertEquals((13.3777 + 13.36950) / 2, centre.getLongitude(), 0.0005);

        routeOverview.findViewById(R.id.start_navigation_button).performClick();
        MultiModalNavigationActivity navigation = next(routeOverview, MultiModalNavigationActivity.class);
        View step = navigation.findViewById(R.id.mm_content_area);
        // The content area is clicked further down, so it is awaited enabled first.
        await(step::isEnabled);
        // the route's guidance on the map starts at the route's origin (fixed angles, longitude first)
        String element = ShadowLog.getLogsForTag("MultiModalNavigationAct").stream().map(log -> log.msg)
                .filter(msg -> msg.contains("MMR adding element id (2)")).findFirst().get();
        // (?s) lets the pattern cross line breaks, and the lazy .*? stops at the first Coordinates
        // tag. That keeps its two integers, longitude then latitude, joined by a space for the
        // split.
        String[] lonLat = element.replaceAll("(?s).*?<Coordinates>(-?\\d+),(-?\\d+).*", "$1 $2").split(" ");
        // GeoDistance.toDegrees turns the integer angles back into degrees; the 0.001 tolerance
        // allows for their rounding.
        assertEquals(13.3777, GeoDistance.toDegrees(Integer.parseInt(lonLat[0])), 0.001);
        assertEquals(52.5163, GeoDistance.toDegrees(Integer.parseInt(lonLat[1])), 0.001);

        // "next step" walks past the Reichstag to the arrival, each step named on top
        TextView top = navigation.findViewById(R.id.mm_top_text);
        assertEquals("Brandenburger Tor", top.getText().toString());
        View nextStep = navigation.findViewById(R.id.mm_right_spinner);
        nextStep.performClick();
        assertEquals("Reichstag", top.getText().toString());
        nextStep.performClick();
        assertEquals("Hauptbahnhof", top.getText().toString());
        // At the last step the next button is disabled, since there is no step after the arrival.
        assertFalse(nextStep.isEnabled());

        step.performClick();
        MultiModalItineraryActivity itinerary = next(navigation, MultiModalItineraryActivity.class);
        ListView items = (ListView) itinerary.findViewById(R.id.itinerary_group_list_view);
        assertTrue(items.getCount() > 0);
        // Row 0 is built directly through the adapter with a null convertView, so no layout pass
        // of the ListView is needed.
        View summary = items.getAdapter().getView(0, null, items);
        assertEquals(duration, ((TextView) summary.findViewById(R.id.total_time)).getText().toString());
        // the trip summary's walking distance is the walk's
        assertEquals("1.1 km", ((TextView) summary.findViewById(R.id.mode_text_1)).getText().toString());
    }

    @Test
    public void routeOverviewOpenedBeforeTheKernelIsLoadedGoesToTheStartScreen() {
        // as after the process was ended: no kernel and no route in memory
        MultiModalRouteCache.instance.setRoute(null);
        MultiModalRouteOverviewActivity overview = Robolectric.buildActivity(MultiModalRouteOverviewActivity.class)
                .setup().pause().get();
        assertTrue(overview.isFinishing());
        assertEquals(StartScreenActivity.class.getName(), shadowOf(overview).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void busTimeOfAMultiModalRouteShowsInItsTripSummaryAndItinerary() throws Exception {
        NaviApp app = (NaviApp) RuntimeEnvironment.getApplication();
        KernelSettingsTest.featuresListed("LIVE_MMR");
        GpsPositionTest.mapScreen();
        // The times preference is turned on before the route is parsed and the screen is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("mm_times", true).commit();
        // walk 2 min, bus 10 min, walk 3 min: a step's order is the time (ms) of the item before it
        RouteEnvelopeProto.ResponseProto reply = MessageNano.mergeFrom(new RouteEnvelopeProto.ResponseProto(),
                RouteRequestTest.response(0, 1, false));
        DataTypesProto.ScPoint at = RouteRequestTest.point(10, 20);
        reply.route.routeLegs = new RouteProtoInfo.RouteLegProto[] { RouteRequestTest.leg(1, 0, "Walk", 150, at, at),
                RouteRequestTest.leg(2, 0, "Bus 5", 3000, at, at), RouteRequestTest.leg(1, 0, "Walk", 200, at, at),
                RouteRequestTest.leg(1, 0, "Arrive", 0) };
        // Legs 1 to 3 get level 2 and an order of 2, 10 and 3 minutes in ms, which is 120000,
        // 600000 and 180000; leg 0 keeps its own values.
        for (int i = 1; i < 4; i++) {
            reply.route.routeLegs[i].step.level = 2;
            reply.route.routeLegs[i].step.order = new int[] { 2, 10, 3 }[i - 1] * 60000;
        }
        // parseRoutes fills the shared cache, which the itinerary screen, built with no intent,
        // reads from.
        MultiModalRouteCache.instance.parseRoutes(app, MessageNano.toByteArray(reply));
        MultiModalItineraryActivity itinerary = Robolectric.buildActivity(MultiModalItineraryActivity.class).setup().get();
        ListView items = (ListView) itinerary.findViewById(R.id.itinerary_group_list_view);
        // The bus's 600000 ms appears as 0:10:00 in row 0's second mode text and as 10 min in row
        // 2.
        assertEquals("0:10:00", ((TextView) items.getAdapter().getView(0, null, items).findViewById(R.id.mode_text_2)).getText().toString());
        assertEquals("10 min", ((TextView) items.getAdapter().getView(2, null, items).findViewById(R.id.mm_itinerary_item_distance)).getText().toString());
    }

    @Test
    public void boardingARideThatEndsAtTheDestinationShowsTheRide() throws Exception {
        NaviApp app = (NaviApp) RuntimeEnvironment.getApplication();
        GpsPositionTest.mapScreen();
        // walk, then the bus to the destination stop, which is left there: two itinerary items
        RouteEnvelopeProto.ResponseProto reply = MessageNano.mergeFrom(new RouteEnvelopeProto.ResponseProto(),
                RouteRequestTest.response(0, 1, false));
        DataTypesProto.ScPoint at = RouteRequestTest.point(10, 20);
        reply.route.routeLegs = new RouteProtoInfo.RouteLegProto[] { RouteRequestTest.leg(1, 0, "Walk", 150, at, at),
                RouteRequestTest.leg(2, 4, "Bus 5", 3000, at, at), RouteRequestTest.leg(1, 5, "Arrive", 0) };
        // The arrival leg's primary text names the stop that mm_last_stop must show.
        reply.route.routeLegs[2].step.primaryText = "Hauptbahnhof";
        MultiModalRouteCache.instance.parseRoutes(app, MessageNano.toByteArray(reply));
        Route route = MultiModalRouteCache.instance.getRoute();
        assertEquals(2, route.getItinerary().size());
        MultiModalNavigationActivity navigation = Robolectric.buildActivity(MultiModalNavigationActivity.class).setup().get();
        // The route taken from the cache is passed straight to applyRoute on the screen, which was
        // built without an intent.
        navigation.applyRoute(route);
        // One step forward brings the ride into view.
        navigation.findViewById(R.id.mm_right_spinner).performClick();
        // the ride to board, and where to get off
        assertEquals(View.VISIBLE, navigation.findViewById(R.id.mm_itinerary_info_view).getVisibility());
        String getOff = ((TextView) navigation.findViewById(R.id.mm_last_stop)).getText().toString();
        assertTrue(getOff, getOff.contains("Hauptbahnhof"));
    }
}
