/*
 * Parses route file JSON into Route objects and appends them in file order. The "route" member may
 * hold a single object or an array of them. Missing required fields throw JSONException, while
 * routing settings fall back to defaults.
 */
package com.rentatec.navigator_select.hmi.routePlanning;

import com.rentatec.navigator_select.util.RegionSettings;
import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_Moto;
import com.rentatec.nk.iface.NK_Preference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes of a ".cruiser" file: a JSON object whose "route" member holds one route object or an
 * array of them (the format RouteDocument writes).
 */
public class CruiserRouteList extends RouteList {

    public CruiserRouteList(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        // optJSONArray returns null when "route" is an object or is missing. A single object is
        // then wrapped in a one-element array, and a member that is missing or not an object makes
        // getJSONObject throw.
        JSONArray array = root.optJSONArray(RouteDocument.ROUTE);
        if (array == null) {
            array = new JSONArray().put(root.getJSONObject(RouteDocument.ROUTE));
        }
        for (int i = 0; i < array.length(); i++) {
            routes.add(parseRoute(array.getJSONObject(i)));
        }
    }

    private static Route parseRoute(JSONObject object) throws JSONException {
        Route route = new Route();
        JSONArray points = object.getJSONArray(RouteDocument.POINTS);
        for (int i = 0; i < points.length(); i++) {
            JSONObject point = points.getJSONObject(i);
            // The coordinates are built longitude first, and a missing name reads as the empty
            // string.
            route.addPoint(new NK_Coordinates((float) point.getDouble(RouteDocument.LONGITUDE),
                    (float) point.getDouble(RouteDocument.LATITUDE)), point.optString(RouteDocument.NAME));
        }
        // Stored values are enum ordinals mapped back through values(). An absent value means the
        // first constant, and an index outside the enum throws ArrayIndexOutOfBoundsException
        // rather than JSONException.
        route.routeProfile = RegionSettings.RouteProfile.values()[object.optInt(RouteDocument.PROFILE, 0)];
        route.motorways = preference(object, RouteDocument.MOTORWAYS);
        route.tollRoads = preference(object, RouteDocument.TOLL_ROADS);
        route.ferries = preference(object, RouteDocument.FERRIES);
        route.carTrains = preference(object, RouteDocument.CAR_TRAINS);
        // When absent, time-restricted roads default to allowed. The value is also passed into
        // NK_Moto below.
        route.timeRestrictedRoads = object.optBoolean(RouteDocument.TIME_RESTRICTED_ROADS, true);
        JSONObject moto = object.optJSONObject(RouteDocument.MOTO);
        if (moto != null) {
            // Once a moto object exists, curviness, bending, ferry, toll and round_trip are
            // required; ccw defaults to false.
            route.moto = new NK_Moto(moto.getInt(RouteDocument.CURVINESS), moto.getInt(RouteDocument.BENDING),
                    moto.getInt(RouteDocument.FERRY), moto.getInt(RouteDocument.TOLL),
                    moto.getBoolean(RouteDocument.ROUND_TRIP), moto.optBoolean(RouteDocument.CCW),
                    route.timeRestrictedRoads);
        }
        return route;
    }

    private static NK_Preference preference(JSONObject object, String key) {
        return NK_Preference.values()[object.optInt(key, 0)];
    }
}
