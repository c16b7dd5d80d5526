/*
 * STAND-IN for the flinc ride-sharing SDK's ride search of a passenger (org.flinc.base.data),
 * which no registry serves. The flinc service can't be had, so no search ever arrives.
 */
package org.flinc.base.data;

public class FlincRideSearch {

    private int numPassengers = 1;
    private FlincWaypoint startWaypoint;
    private FlincWaypoint destinationWaypoint;
    private String comment;

    public int getNumPassengers() {
        return numPassengers;
    }

    public FlincWaypoint getStartWaypoint() {
        return startWaypoint;
    }

    public FlincWaypoint getDestinationWaypoint() {
        return destinationWaypoint;
    }

    public String getComment() {
        return comment;
    }
}
