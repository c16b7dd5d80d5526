/*
 * STAND-IN for the flinc ride-sharing SDK's match of a ride offer with a passenger's search
 * (org.flinc.base.data), which no registry serves. The flinc service can't be had, so no match
 * ever arrives; the type only carries one.
 */
package org.flinc.base.data;

import java.util.Date;

public class FlincRideMatch {

    private FlincUserProfile rideSearchUser;
    private FlincRideSearch rideSearch;
    /** In cents. */
    private Integer earningsForOfferer = 0;
    /** In metres. */
    private Integer detourDistance = 0;
    private Date searcherPickupTime;
    private Date searcherDropdownTime;

    public FlincUserProfile getRideSearchUser() {
        return rideSearchUser;
    }

    public FlincRideSearch getRideSearch() {
        return rideSearch;
    }

    public Integer getEarningsForOfferer() {
        return earningsForOfferer;
    }

    public Integer getDetourDistance() {
        return detourDistance;
    }

    public Date getSearcherPickupTime() {
        return searcherPickupTime;
    }

    public Date getSearcherDropdownTime() {
        return searcherDropdownTime;
    }
}
