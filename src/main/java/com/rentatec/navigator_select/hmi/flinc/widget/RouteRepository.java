package com.rentatec.navigator_select.hmi.flinc.widget;

/**
 * A popup that shows the details of a ride match for the route.
 */
public interface RouteRepository {

    void showDetails();
}
