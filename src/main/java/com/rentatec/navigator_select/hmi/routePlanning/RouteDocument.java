/*
 * Serializes a list of routes to the JSON text that CruiserRouteList parses, and holds the key
 * names both sides use. toString always writes "route" as an array, even for a single route, with
 * each route's points and settings. A motorbike object is written only when the route has one.
 */
package com.rentatec.navigator_select.hmi.routePlanning;

import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_Moto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A ".cruiser" route file: toString gives the JSON text that CruiserRouteList reads back.
 */
public class RouteDocument {
    /**
     * CruiserRouteList reads these same keys. Renaming one changes both writing and reading, so
     * files already written under the old name would no longer parse the same way.
     */
    static final String ROUTE = "route";
    static final String POINTS = "points";
    static final String LATITUDE = "lat";
    static final String LONGITUDE = "lon";
    static final String NAME = "name";
    static final String PROFILE = "route_profile";
    static final String MOTORWAYS = "motorways";
    static final String TOLL_ROADS = "toll_roads";
    static final String FERRIES = "ferries";
    static final String CAR_TRAINS = "car_trains";
    static final String TIME_RESTRICTED_ROADS = "time_restricted_roads";
    static final String MOTO = "moto";
    static final String CURVINESS = "curviness";
    static final String BENDING = "bending";
    static final String FERRY = "ferry";
    static final String TOLL = "toll";
    static final String ROUND_TRIP = "round_trip";
    static final String CCW = "ccw";

    /**
     * The given list is stored without copying, so toString reflects any later changes to it.
     */
    private final List<Route> routes;

    public RouteDocument(List<Route> routes) {
        this.routes = routes;
    }

    @Override
    public String toString() {
        try {
            JSONArray array = new JSONArray();
            for (Route route : routes) {
                array.put(toJson(route));
            }
            // A JSONException, which JSONObject.put raises for NaN or infinite numbers, is
            // rethrown unchecked so that toString keeps its signature.
            return new JSONObject().put(ROUTE, array).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject toJson(Route route) throws JSONException {
        JSONArray points = new JSONArray();
        // Names are read at the same index as coordinates, which relies on Route keeping both
        // lists equally long.
        for (int i = 0; i < route.getCoordinates().size(); i++) {
            NK_Coordinates coordinates = route.getCoordinates().get(i);
            points.put(new JSONObject().put(LATITUDE, coordinates.getLatitude())
                    .put(LONGITUDE, coordinates.getLongitude()).put(NAME, route.getNames().get(i)));
        }
        // Enums are stored as ordinals, so reordering the constants of RouteProfile or
        // NK_Preference changes what stored files mean when read back.
        JSONObject object = new JSONObject().put(POINTS, points)
                .put(PROFILE, route.getRouteProfile().ordinal())
                .put(MOTORWAYS, route.getMotorways().ordinal())
                .put(TOLL_ROADS, route.getTollRoads().ordinal())
                .put(FERRIES, route.getFerries().ordinal())
                .put(CAR_TRAINS, route.getCarTrains().ordinal())
                .put(TIME_RESTRICTED_ROADS, route.useTimeRestrictedRoads());
        NK_Moto moto = route.getMoto();
        if (moto != null) {
            // time_restricted_roads is not repeated inside moto; the reader passes the route-level
            // value into NK_Moto.
            object.put(MOTO, new JSONObject().put(CURVINESS, moto.getCurviness()).put(BENDING, moto.getBending())
                    .put(FERRY, moto.getFerry()).put(TOLL, moto.getToll())
                    .put(ROUND_TRIP, moto.wantsRoundTrip()).put(CCW, moto.isCCW()));
        }
        return object;
    }
}
