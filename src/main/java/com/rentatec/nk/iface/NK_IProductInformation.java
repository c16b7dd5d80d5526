/*
 * Reports product facts as strings, such as build number, changelist, build time, map supplier and
 * versions. It also answers feature support by name, gives an expiration date for each category
 * string and lists map units.
 */
package com.rentatec.nk.iface;

public interface NK_IProductInformation extends NK_IObject {

    public abstract NK_Date getExpirationDate(String category);

    public abstract String getBuildNumber();

    public abstract String getChangelist();

    public abstract String getBuildTime();

    public abstract String getMapSupplier();

    public abstract String getNaviKernelVersion();

    public abstract String getMapVersion();

    public abstract boolean supports(String feature);

    public abstract NK_IObjectArray<NK_IMapUnit> getMapUnits();
}
