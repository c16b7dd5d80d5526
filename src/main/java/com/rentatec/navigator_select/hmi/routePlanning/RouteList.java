package com.rentatec.navigator_select.hmi.routePlanning;

import java.util.ArrayList;
import java.util.List;

/**
 * The routes read from one route file.
 */
public abstract class RouteList {
    protected final List<Route> routes = new ArrayList<Route>();

    public List<Route> getRoutes() {
        return routes;
    }
}
