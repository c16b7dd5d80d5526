/*
 * Keeps the latest location fix and provider events it receives as a LocationListener, and can
 * rebuild a Location from them later. onLocationChanged copies every value of a fix, and whether
 * it is present, into primitive fields, which lets the object be Serializable. The provider and
 * status callbacks only stamp the time and an event code; the status callback also keeps the
 * status. toLocation replays the stored fix, and toString dumps all fields as text.
 */
package com.rentatec.navigator_select.util;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.io.Serializable;

public class MockLocationProvider implements LocationListener, Serializable
{
    /**
     * Wall-clock time of the last callback of any kind, in milliseconds, taken from
     * System.currentTimeMillis. The fix's own timestamp is kept separately in time.
     */
    protected long lastUpdateTime;
    // 0 = location changed, 1 = provider enabled, 2 = provider disabled, 3 = status changed
    protected int lastEvent;
    /**
     * Set only by onStatusChanged and kept through later events of other kinds.
     */
    protected int status;

    private float accuracy;

    /**
     * These flags decide which optional values toLocation copies back, so a fix without accuracy
     * is not rebuilt as one with accuracy 0.
     */
    private boolean hasAccuracy;
    private boolean hasAltitude;
    private boolean hasBearing;
    private boolean hasSpeed;

    private double altitude;
    private float bearing;
    private double latitude;
    private double longitude;
    private float speed;
    private long time;

    @Override
    public void onLocationChanged(Location location)
    {
        lastUpdateTime = System.currentTimeMillis();
        lastEvent = 0;

        // The flags are recorded with the values because the getters below return 0 for a value
        // the fix does not carry.
        hasAccuracy = location.hasAccuracy();
        hasAltitude = location.hasAltitude();
        hasBearing = location.hasBearing();
        hasSpeed = location.hasSpeed();

        accuracy = location.getAccuracy();
        altitude = location.getAltitude();
        bearing = location.getBearing();
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        speed = location.getSpeed();
        time = location.getTime();
    }

    public Location toLocation()
    {
        // The rebuilt fix is always tagged with provider "mock", whatever provider sent the
        // original.
        Location location = new Location("mock");

        // Each optional setter also marks the value present on the new Location, so it is only
        // called for values the original fix had.
        if (hasAccuracy)
        {
            location.setAccuracy(accuracy);
        }
        if (hasAltitude)
        {
            location.setAltitude(altitude);
        }
        if (hasBearing)
        {
            location.setBearing(bearing);
        }
        if (hasSpeed)
        {
            location.setSpeed(speed);
        }

        // Latitude, longitude and time are always set; before any onLocationChanged they are 0,
        // giving a fix at 0,0 with time 0.
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);

        return location;
    }

    @Override
    public void onProviderDisabled(String provider)
    {
        // Provider events leave the stored fix untouched, so toLocation still returns the last
        // fix.
        lastUpdateTime = System.currentTimeMillis();
        lastEvent = 2;
    }

    @Override
    public void onProviderEnabled(String provider)
    {
        lastUpdateTime = System.currentTimeMillis();
        lastEvent = 1;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
        lastUpdateTime = System.currentTimeMillis();
        lastEvent = 3;

        // The parameter shadows the field of the same name, hence the explicit this.
        this.status = status;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        // The labels use m-prefixed names that differ from the fields: mNow is lastUpdateTime and
        // mWhat is lastEvent.
        sb.append("mNow = ").append(lastUpdateTime);
        sb.append("\nmWhat = ").append(lastEvent);
        sb.append("\nmAccuracy = ").append(accuracy);
        sb.append("\nmHasAccuracy = ").append(hasAccuracy);
        sb.append("\nmHasAltitude = ").append(hasAltitude);
        sb.append("\nmHasBearing = ").append(hasBearing);
        sb.append("\nmHasSpeed = ").append(hasSpeed);
        sb.append("\nmAltitude = ").append(altitude);
        sb.append("\nmBearing = ").append(bearing);
        sb.append("\nmLatitude = ").append(latitude);
        sb.append("\nmLongitude = ").append(longitude);
        sb.append("\nmSpeed = ").append(speed);
        sb.append("\nmTime = ").append(time);
        sb.append("\nmStatus = ").append(status);

        return sb.toString();
    }
}
