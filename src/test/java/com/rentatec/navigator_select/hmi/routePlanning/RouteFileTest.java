/*
 * Checks route files. CruiserRouteList parses the JSON format and RouteDocument writes routes back
 * in it, so the first test round-trips a route and compares points, names and settings.
 * XmlRouteList reads GPX, giving one route per rte element and falling back to the wpt points when
 * there is none.
 */
package com.rentatec.navigator_select.hmi.routePlanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.rentatec.navigator_select.util.RegionSettings;
import com.rentatec.nk.iface.NK_Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RouteFileTest {

    @Test
    public void cruiserFileKeepsPointsAndSettings() throws Exception {
        String json = "{\"route\":{\"points\":[{\"lat\":48.1,\"lon\":11.5,\"name\":\"Start\"},{\"lat\":48.2,\"lon\":11.6}],"
                + "\"route_profile\":3,\"ferries\":2,\"moto\":{\"curviness\":2,\"bending\":1,\"ferry\":0,\"toll\":1,\"round_trip\":true}}}";
        Route route = new CruiserRouteList(json).getRoutes().get(0);
        Route again = new CruiserRouteList(new RouteDocument(Collections.singletonList(route)).toString()).getRoutes().get(0);

        assertEquals(11.6f, again.getCoordinates().get(1).getLongitude(), 1e-5f);
        assertEquals("Start", again.getNames().get(0));
        // A point without a name reads back as an empty string, not null.
        assertEquals("", again.getNames().get(1));
        // route_profile 3 reads as ROUTE_SHORT and ferries 2 as PREFERENCE_FORBID. Motorways,
        // absent from the file, come back as PREFERENCE_NORMAL.
        assertEquals(RegionSettings.RouteProfile.ROUTE_SHORT, again.getRouteProfile());
        assertEquals(NK_Preference.PREFERENCE_FORBID, again.getFerries());
        assertEquals(NK_Preference.PREFERENCE_NORMAL, again.getMotorways());
        assertEquals(1, again.getMoto().getToll());
    }

    @Test
    public void gpxGivesOneRoutePerRteElseTheWaypoints() {
        String routes = "<?xml version=\"1.0\"?><gpx><wpt lat=\"1\" lon=\"2\"/><rte><rtept lat=\"48.5\" lon=\"9.1\"><name>A</name></rtept>"
                + "<rtept lat=\"48.6\" lon=\"9.2\"/></rte><rte><rtept lat=\"50\" lon=\"8\"/></rte></gpx>";
        RouteList list = new XmlRouteList(routes);
        // The wpt before the rte elements is left out once any rte exists, so two routes result.
        assertEquals(2, list.getRoutes().size());
        assertEquals("A", list.getRoutes().get(0).getNames().get(0));
        assertEquals(48.6f, list.getRoutes().get(0).getCoordinates().get(1).getLatitude(), 1e-5f);
        assertNull(list.getRoutes().get(0).getMoto());

        RouteList waypoints = new XmlRouteList("<gpx><wpt lat=\"1\" lon=\"2\"><name>W</name></wpt></gpx>");
        // Without an rte element, the single wpt becomes the route's point.
        assertEquals(2f, waypoints.getRoutes().get(0).getCoordinates().get(0).getLongitude(), 0f);
    }
}
