/*
 * Holds one route's points as two parallel lists, coordinates and names, together with the routing
 * settings. CruiserRouteList fills the package-private fields, and RouteDocument reads them
 * through the getters. A Route built without a file keeps the default profile, normal preferences,
 * time-restricted roads allowed and no motorbike settings.
 */
package com.rentatec.navigator_select.hmi.routePlanning;

import com.rentatec.navigator_select.util.RegionSettings;
import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_Moto;
import com.rentatec.nk.iface.NK_Preference;

import java.util.ArrayList;
import java.util.List;

/**
 * A saved route as a route file holds it: its points (coordinates and names, same order) and the
 * routing settings it was planned with.
 */
public class Route {
    /**
     * Index i of coordinates and index i of names belong to the same point. Only addPoint appends,
     * which keeps both lists the same length.
     */
    private final List<NK_Coordinates> coordinates = new ArrayList<NK_Coordinates>();
    private final List<String> names = new ArrayList<String>();
    RegionSettings.RouteProfile routeProfile = RegionSettings.RouteProfile.ROUTE_DEFAULT;
    NK_Preference motorways = NK_Preference.PREFERENCE_NORMAL;
    NK_Preference tollRoads = NK_Preference.PREFERENCE_NORMAL;
    NK_Preference ferries = NK_Preference.PREFERENCE_NORMAL;
    NK_Preference carTrains = NK_Preference.PREFERENCE_NORMAL;
    boolean timeRestrictedRoads = true;
    NK_Moto moto;

    void addPoint(NK_Coordinates coordinate, String name) {
        coordinates.add(coordinate);
        // A null name is stored as the empty string, so RouteDocument always has a name to write.
        names.add(name == null ? "" : name);
    }

    /**
     * Returns the list itself, so changes made by the caller alter the route.
     */
    public List<NK_Coordinates> getCoordinates() {
        return coordinates;
    }

    public List<String> getNames() {
        return names;
    }

    public RegionSettings.RouteProfile getRouteProfile() {
        return routeProfile;
    }

    public NK_Preference getMotorways() {
        return motorways;
    }

    public NK_Preference getTollRoads() {
        return tollRoads;
    }

    public NK_Preference getFerries() {
        return ferries;
    }

    public NK_Preference getCarTrains() {
        return carTrains;
    }

    public boolean useTimeRestrictedRoads() {
        return timeRestrictedRoads;
    }

    /** The motorbike settings, or null when the file has none. */
    public NK_Moto getMoto() {
        return moto;
    }
}
