/*
 * Tests the shared MultiModalRouteCache singleton. parseRoutes builds Route objects from a route
 * response and makes one of them current, and a copy is written to the mmRouteCache preferences
 * off the calling thread. loadRoute then rebuilds a new Route from that copy.
 */
package com.rentatec.navigator_select.hmi.mmr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garmin.navigation.route.RouteRequestTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiModalRouteCacheTest {

    private final MultiModalRouteCache cache = MultiModalRouteCache.instance;

    @Test
    public void persistsTheParsedRoutesAndLoadsThemAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<Route> routes = cache.parseRoutes(context, RouteRequestTest.response(0, 1, true));
        assertEquals(2, routes.size());
        // For this response, the current route is the one at index 1.
        assertEquals(routes.get(1), cache.getRoute());

        // the bytes are written off the calling thread
        for (int i = 0; i < 100 && !context.getSharedPreferences("mmRouteCache", Context.MODE_PRIVATE)
                .getBoolean("hasCachedMMRoute", false); i++) {
            Thread.sleep(50);
        }
        // Dropping the in-memory route makes loadRoute read the stored copy, which assertNotSame
        // proves is a new object.
        cache.setRoute(null);
        assertTrue(cache.hasCachedRoute(context));
        Route loaded = cache.loadRoute(context);
        assertNotSame(routes.get(1), loaded);
        assertEquals("Bus 5", loaded.getItinerary().get(1).getName());
    }

    @Test
    public void loadsNothingWithoutAStoredRoute() {
        // Robolectric starts each test with empty preferences, so with no current route there is
        // nothing to load.
        cache.setRoute(null);
        assertNull(cache.loadRoute(RuntimeEnvironment.getApplication()));
    }
}
