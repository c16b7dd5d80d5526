/*
 * Builds route replies as nano protobuf bytes and checks how RouteRequest turns them into Route2
 * objects, rejects failed or malformed replies, keeps provider extras per reply, and serializes
 * its own request. The helpers build on each other: point makes coordinates, leg wraps a step and
 * an optional single path, response wraps three legs in a ResponseProto, and request builds a
 * RouteRequest with an origin, two stops and a vehicle. The private route helper parses the
 * standard reply, swaps in other legs and re-serializes it, so each test controls only the legs.
 * The serialization test changes one global setting and sets it again afterwards.
 */
package com.garmin.navigation.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garmin.proto.generated.DataTypesProto;
import com.garmin.proto.generated.RouteEnvelopeProto;
import com.garmin.proto.generated.RouteProto.RouteProtoInfo;
import com.garmin.proto.generated.RouteProto.RouteProtoRequest;
import com.garmin.route.geo.Point2;
import com.garmin.route.geo.SearchHit;
import com.google.protobuf.nano.MessageNano;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class RouteRequestTest {

    /**
     * Fills only lat and lon; every other field of the point keeps its default.
     */
    public static DataTypesProto.ScPoint point(int lat, int lon) {
        DataTypesProto.ScPoint p = new DataTypesProto.ScPoint();
        p.lat = lat;
        p.lon = lon;
        return p;
    }

    /**
     * Maps the arguments onto Style fields by position: type to levelCount, maneuver to count,
     * name to exitName, distance to lane. The step's point is the first path point, or (0,0) when
     * no points are given, and a leg without points gets no paths array. For example, leg(1, 5,
     * "Arrive", 0) yields a step at (0,0) with no path.
     */
    public static RouteProtoInfo.RouteLegProto leg(int type, int maneuver, String name, int distance, DataTypesProto.ScPoint... path) {
        RouteProtoInfo.RouteLegProto leg = new RouteProtoInfo.RouteLegProto();
        leg.step = new RouteProtoInfo.Style();
        leg.step.levelCount = type;
        leg.step.count = maneuver;
        leg.step.exitName = name;
        leg.step.lane = distance;
        leg.step.point = path.length > 0 ? path[0] : point(0, 0);
        if (path.length > 0) {
            RouteProtoInfo.RoutePathProto p = new RouteProtoInfo.RoutePathProto();
            p.points = path;
            leg.paths = new RouteProtoInfo.RoutePathProto[] {p};
        }
        return leg;
    }

    /** A walk to a bus stop, a bus ride, then arrival; optionally with one alternate route. */
    public static byte[] response(Integer status, int resultType, boolean alternate) {
        // status is an Integer so a test can leave it null; the extras test parses such a reply
        // with result type 1, while the error test expects null with result type 0 to fail with
        // code 1.
        RouteProtoInfo info = new RouteProtoInfo();
        info.resultType = resultType;
        // 1500 is the sum of the two moving legs, 300 + 1200, and is what getTotalDistance is
        // expected to return.
        info.totalDistance = 1500;
        // Walk leg (type 0) from (10,20) to (30,40), bus leg (type 1, maneuver 4) on to (90,100),
        // then an arrival step with no path.
        info.routeLegs = new RouteProtoInfo.RouteLegProto[] {
                leg(0, 0, "Walk", 300, point(10, 20), point(30, 40)),
                leg(1, 4, "Bus 5", 1200, point(30, 40), point(90, 100)),
                leg(1, 5, "Arrive", 0)};
        RouteEnvelopeProto.ResponseProto message = new RouteEnvelopeProto.ResponseProto();
        message.status = status;
        message.route = info;
        if (alternate) {
            // The alternate is the same info object, so it parses to a second route identical to
            // the main one.
            message.alternateRoutes = new RouteProtoInfo[] {info};
        }
        return MessageNano.toByteArray(message);
    }

    /**
     * Origin (1,2), then a POI at (5,6) and an address at (7,8); the tests treat the last stop as
     * the destination and the ones before it as waypoints.
     */
    static RouteRequest request(int vehicle) {
        RouteRequest.RequestBuilder builder = new RouteRequest.RequestBuilder();
        builder.setOrigin(new Point2(1, 2));
        ArrayList<SearchHit> stops = new ArrayList<SearchHit>();
        stops.add(new SearchHit(SearchHit.HitType.POI, 5, 6));
        stops.add(new SearchHit(SearchHit.HitType.ADDRESS, 7, 8));
        builder.setStops(stops);
        builder.setVehicle(vehicle);
        return builder.build();
    }

    @Test
    public void parsesTheReplyIntoItineraryLegs() throws Exception {
        // parseRoutes returns the main route followed by the alternates, hence two entries.
        List<Route2> routes = request(1).parseRoutes(response(0, 1, true));
        assertEquals(2, routes.size());
        Route2 route = routes.get(0);

        List<Route> itinerary = route.getItinerary();
        // Three legs give only two itinerary entries; the bus entry is expected to carry two
        // steps.
        assertEquals(2, itinerary.size());
        assertEquals(0, itinerary.get(0).getType());
        assertEquals("Walk", itinerary.get(0).getName());
        assertEquals(300, itinerary.get(0).getDistance());
        assertEquals("Bus 5", itinerary.get(1).getName());
        assertEquals(2, itinerary.get(1).getSteps().size());

        // slots: step, path, step, path, step
        assertTrue(route.isManeuver(0) && route.isRouteLeg(1) && route.isManeuver(4));
        // Slot 3 is the bus path, whose second point is (90,100), so its lat is 90.
        assertEquals(90, route.getRouteLeg(3).getPoints().get(1).lat);
        // The origin comes from the first path point (10,20), not from the request's origin (1,2),
        // while the destination lat 7 matches the request's last stop.
        assertEquals(10, route.getOrigin().lat);
        assertEquals(7, route.getDestination().lat);
        assertEquals(1500, route.getTotalDistance());

        List<String> elements = route.asDisplayElement();
        // Element 1 is the first path slot drawn as a polyline; the last element is expected to
        // carry the anchor offset 0,100.
        assertTrue(elements.get(1).contains("<Type>polyline</Type>"));
        assertTrue(elements.get(elements.size() - 1).contains("<AnchorOffset>0,100</AnchorOffset>"));
    }

    /**
     * Starts from the standard reply with status 0 and result type 1, replaces only its legs and
     * parses a single route with parseRoute.
     */
    private static Route2 route(RouteProtoInfo.RouteLegProto... legs) throws Exception {
        RouteEnvelopeProto.ResponseProto message = MessageNano.mergeFrom(
                new RouteEnvelopeProto.ResponseProto(), response(0, 1, false));
        message.route.routeLegs = legs;
        return request(1).parseRoute(MessageNano.toByteArray(message));
    }

    @Test
    public void drawsARouteThatEndsOnAPath() throws Exception {
        // slots: step, path, step, path
        Route2 route = route(leg(1, 0, "Walk", 300, point(10, 20), point(30, 40)),
                leg(2, 4, "Bus 5", 1200, point(30, 40), point(90, 100)));
        // With two legs the slots end on a path, so the second-to-last element must still be a
        // polyline and the last the anchored marker.
        List<String> elements = route.asDisplayElement();
        assertTrue(elements.get(elements.size() - 2).contains("<Type>polyline</Type>"));
        assertTrue(elements.get(elements.size() - 1).contains("<AnchorOffset>0,100</AnchorOffset>"));
    }

    @Test
    public void parsesAReplyThatStartsWithAVehicleChange() throws Exception {
        // The reply opens with a leg of type 2 and maneuver 6 and no walk before it; the first
        // itinerary entry must still take its name and count as complete once the arrival follows.
        Route2 route = route(leg(2, 6, "Bus 5", 1200, point(30, 40), point(90, 100)), leg(1, 5, "Arrive", 0));
        assertEquals("Bus 5", route.getItinerary().get(0).getName());
        assertTrue(route.getItinerary().get(0).isComplete());
    }

    @Test
    public void rejectsFailedOrUnreadableReplies() {
        // Status 3 fails with code 1, as does a null status with result type 0; bytes that do not
        // parse as a reply give code 2.
        assertRouteError(response(3, 1, false), 1);
        assertRouteError(response(null, 0, false), 1);
        assertRouteError(new byte[] {10, 50, 1}, 2);
    }

    private static void assertRouteError(byte[] bytes, int code) {
        // fail() throws an AssertionError, which is not a RouteException, so it escapes the catch
        // and the test fails when no error is raised.
        try {
            request(0).parseRoute(bytes);
            fail();
        } catch (RouteRequest.RouteException e) {
            assertEquals(code, e.getCode());
        }
    }

    @Test
    public void readsDeutscheBahnExtrasAndResetsThemOnThePlainReply() throws Exception {
        // A null status with result type 1 parses successfully, so this reply differs from the
        // plain one only by the extras added below.
        RouteEnvelopeProto.ResponseProto message = MessageNano.mergeFrom(
                new RouteEnvelopeProto.ResponseProto(), response(null, 1, false));
        RouteProtoInfo.RouteExtrasProto.RouteExtraProto extra = new RouteProtoInfo.RouteExtrasProto.RouteExtraProto();
        // This provider string is what isDeutscheBahn is expected to recognise, and the entry
        // keyed Disclaimer supplies getDisclaimer's text.
        extra.provider = "deutsche bahn";
        RouteProtoInfo.RouteExtrasProto.RouteExtraProto.RouteExtraEntryProto entry =
                new RouteProtoInfo.RouteExtrasProto.RouteExtraProto.RouteExtraEntryProto();
        entry.key = "Disclaimer";
        entry.text = "Fares may vary";
        extra.entries = new RouteProtoInfo.RouteExtrasProto.RouteExtraProto.RouteExtraEntryProto[] {entry};
        message.route.extras = new RouteProtoInfo.RouteExtrasProto();
        message.route.extras.items = new RouteProtoInfo.RouteExtrasProto.RouteExtraProto[] {extra};

        RouteRequest request = request(0);
        request.parseRoutes(MessageNano.toByteArray(message));
        assertTrue(request.isDeutscheBahn());
        assertEquals("Fares may vary", request.getDisclaimer());

        // Parsing a plain reply on the same request clears both values, so they describe the last
        // reply parsed rather than sticking.
        request.parseRoutes(response(null, 1, false));
        assertFalse(request.isDeutscheBahn());
        assertNull(request.getDisclaimer());
    }

    @Test
    public void serializesStopsAsWaypointsAndTransitTypesAsSwitchedOff() throws Exception {
        // serialize reads the global transit types setting; with 2040 and vehicle 1 the message is
        // expected to carry travel mode 4 and transit types 4.
        RouteSettings.setSetting(RouteSettings.SettingKey.SETTINGS_KEY_TRANSIT_TYPES_VALUE, 2040);
        RouteRequest request = request(1);
        RouteEnvelopeProto.RequestProto message = MessageNano.mergeFrom(
                new RouteEnvelopeProto.RequestProto(), request.serialize());
        // The setting is changed right after serialize, so the assertions see only what was
        // written while 2040 was in effect.
        RouteSettings.setSetting(RouteSettings.SettingKey.SETTINGS_KEY_TRANSIT_TYPES_VALUE, 2044);
        RouteProtoRequest sent = message.routeRequest;
        assertEquals(1, (int) message.mapSet);
        // The last stop (7,8) becomes the destination, and the remaining POI (5,6) is the one
        // waypoint.
        assertEquals(7, (int) sent.destination.lat);
        assertEquals(1, sent.waypoints.length);
        assertEquals(5, (int) sent.waypoints[0].point.lat);
        assertEquals(4, (int) sent.travelMode);
        assertEquals(4, (int) sent.transitTypes);
        // the destination is back on the stop list for the next call
        assertEquals(1, MessageNano.mergeFrom(new RouteEnvelopeProto.RequestProto(),
                request.serialize()).routeRequest.waypoints.length);
    }
}
