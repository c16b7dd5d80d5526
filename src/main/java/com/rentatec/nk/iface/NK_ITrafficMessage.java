/*
 * Describes one traffic message: identifier, incident class, location type, street, road number
 * and label, area, region and country. It also gives a bidirectional flag, a length, from and to
 * line and point strings, traffic events, sign images, a delay, and whether a diversion is
 * recommended. Its visibility can be set, it creates its bounding box, and play returns an int for
 * a given NK_TTSSentenceType.
 */
package com.rentatec.nk.iface;

public interface NK_ITrafficMessage extends NK_IObject {

    public abstract boolean setVisibility(boolean visibility);

    public abstract boolean getVisibility();

    public abstract int getIdentifier();

    public abstract NK_TrafficMessageIncidentClass getIncidentClass();

    public abstract NK_LocationType getLocationType();

    public abstract String getStreetName();

    public abstract String getRoadNumber();

    public abstract NK_IImage getRoadLabel();

    public abstract String getArea();

    public abstract String getRegionAbbreviation();

    public abstract boolean bidirectional();

    public abstract String getCountryCode();

    public abstract NK_Distance getLength();

    public abstract String getFromLine();

    public abstract String getFromPoint();

    public abstract String getToLine();

    public abstract String getToPoint();

    public abstract NK_IBoundingBox createBoundingBox();

    public abstract int play(NK_TTSSentenceType sentencetype);

    public abstract NK_IObjectArray<NK_ITrafficEvent> getTrafficEvents();

    public abstract NK_IObjectArray<NK_IImage> getTrafficSigns();

    public abstract boolean diversionRecommended();

    public abstract NK_Time getDelay();
} // END-INTERFACE
