/*
 * Location object that gives its coordinates and a newly created bounding box, plus address parts
 * as strings: city, city district, district, street, house number, post code, POI name, country
 * code and region abbreviation.
 */
package com.rentatec.nk.iface;

public interface NK_ILocation extends NK_IObject {
    public abstract NK_Coordinates getCoordinates();

    public abstract NK_IBoundingBox createBoundingBox();

    public abstract String getCityName();

    public abstract String getCityDistrictName();

    public abstract String getDistrictName();

    public abstract String getStreetName();

    public abstract String getHouseNumber();

    public abstract String getPostCode();

    public abstract String getPoiName();

    public abstract String getCountryCode();

    public abstract String getRegionAbbreviation();
}
