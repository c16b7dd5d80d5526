/*
 * Holds one position: date, time and local time, coordinates, the street segment, altitude,
 * satellite count, float hdop and course, speed, and a recommended map style.
 */
package com.rentatec.nk.iface;

public interface NK_IPosition extends NK_IObject {
    public NK_Date getDate();

    public NK_Time getTime();

    public NK_Time getLocalTime();

    public NK_Coordinates getCoordinates();

    public NK_IStreetSegment getStreetSegment();

    public NK_Distance getAltitude();

    public int getSatelliteCount();

    public float getHdop();

    public float getCourse();

    public NK_Speed getSpeed();

    public NK_MapStyle getRecommendedMapStyle();
} // END-INTERFACE
