/*
 * Describes a street segment: country, region, city, street name, road number, int road class and
 * an urban flag. getSpeedLimit takes a getStepwise flag.
 */
package com.rentatec.nk.iface;

public interface NK_IStreetSegment extends NK_IObject {

    public abstract String getCountryCode();

    public abstract String getRegionAbbreviation();

    public abstract String getCityName();

    public abstract String getStreetName();

    public abstract String getRoadNumber();

    public abstract int getRoadClass();

    public abstract boolean isUrban();

    public abstract NK_ISpeedLimit getSpeedLimit(boolean getStepwise);
} // END-INTERFACE
