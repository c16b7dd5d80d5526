/*
 * STAND-IN for the flinc ride-sharing SDK's ride offer (org.flinc.base.data), which no registry
 * serves. The flinc service can't be had, so no offer ever arrives; the type only carries one.
 */
package org.flinc.base.data;

import java.util.Date;

public class FlincRideOffer {

    private FlincUserProfile user;
    private FlincWaypoint startWaypoint;
    private FlincWaypoint destinationWaypoint;
    private Date departureTime;

    public FlincUserProfile getUser() {
        return user;
    }

    public FlincWaypoint getStartWaypoint() {
        return startWaypoint;
    }

    public FlincWaypoint getDestinationWaypoint() {
        return destinationWaypoint;
    }

    public Date getDepartureTime() {
        return departureTime;
    }
}
