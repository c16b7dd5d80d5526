/*
 * Reads route facts: bounding boxes, length and duration, a comparison and a deviation box against
 * an NK_IRoute, a target list, intermediate via points and an elevation iterator.
 */
package com.rentatec.nk.iface;

public interface NK_IRouteSnapshot extends NK_IObject {

    public abstract NK_ComparisonResult compareTo(NK_IRoute route);

    /**
     * Bounding box, length and duration each have one overload taking start_at_number and one
     * taking nothing.
     */
    public abstract NK_IBoundingBox createBoundingBox(int start_at_number);

    public abstract NK_IBoundingBox createDeviationBoundingBox(NK_IRoute route);

    public abstract NK_IBoundingBox createBoundingBox();

    public abstract NK_Distance getLength(int start_at_number);

    public abstract NK_Distance getLength();

    public abstract NK_Time getDuration(int start_at_number);

    public abstract NK_Time getDuration();

    public abstract NK_ITargetList createTargetList();

    public abstract NK_IObjectArray<NK_IRouteViaPoint> getIntermediateRoutePoints(int maxnumber);

    /**
     * Same as the overload above, plus a boolean filter argument.
     */
    public abstract NK_IObjectArray<NK_IRouteViaPoint> getIntermediateRoutePoints(int maxnumber, boolean filter);

    public abstract NK_IElevationIterator createElevationIterator();
} // END-INTERFACE
