/*
 * Describes one map unit: whether it is opened, its icon and bounding box, and string facts such
 * as region, country codes, map releases, production date, file name and localized name.
 */
package com.rentatec.nk.iface;

public interface NK_IMapUnit extends NK_IObject {

    public boolean opened();

    public abstract NK_IImage getIcon();

    public abstract NK_IBoundingBox createBoundingBox();

    public abstract String getRegionAbbreviation();

    public abstract String getMapRelease();

    public abstract String getRentatecMapRelease();

    public abstract String getProductionDate();

    public abstract String getCountryCode();

    public abstract String getAlpha2CountryCode();

    public abstract String getFilename();

    public abstract String getLocalizedName();
}
