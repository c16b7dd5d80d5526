/*
 * STAND-IN for the flinc ride-sharing SDK's waypoint (org.flinc.base.data), which no registry
 * serves: a point of a ride with its address, the time it is passed and the distance covered to it.
 */
package org.flinc.base.data;

import org.flinc.common.map.GeoCoordinate;

import java.util.Date;

public class FlincWaypoint {

    private GeoCoordinate coordinate;
    private boolean mandatory;
    private String tag;
    private Integer coveredDistance = 0;
    private Date viaTime;
    private int relativeViaTime;
    private int trackOrder;
    private String street;
    private String streetNumber;
    private String postcode;
    private String city;
    private String title;

    public GeoCoordinate getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(GeoCoordinate coordinate) {
        this.coordinate = coordinate;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Integer getCoveredDistance() {
        return coveredDistance;
    }

    public void setCoveredDistance(int coveredDistance) {
        this.coveredDistance = coveredDistance;
    }

    public Date getViaTime() {
        return viaTime;
    }

    public void setViaTime(Date viaTime) {
        this.viaTime = viaTime;
    }

    public void setRelativeViaTime(int relativeViaTime) {
        this.relativeViaTime = relativeViaTime;
    }

    public void setTrackOrder(int trackOrder) {
        this.trackOrder = trackOrder;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The address as "street number, postcode city", leaving out the parts that are not set. */
    public String getFormattedAddress() {
        StringBuilder address = new StringBuilder(street == null ? "" : street);
        if (streetNumber != null) {
            address.append(address.length() > 0 ? " " : "").append(streetNumber);
        }
        String place = ((postcode == null ? "" : postcode) + " " + (city == null ? "" : city)).trim();
        if (place.length() > 0) {
            address.append(address.length() > 0 ? ", " : "").append(place);
        }
        return address.length() > 0 ? address.toString() : title;
    }

    public String getAddress() {
        return getFormattedAddress();
    }

    public FlincPlacemark getAsPlacemark() {
        return new FlincPlacemark(coordinate);
    }
}
