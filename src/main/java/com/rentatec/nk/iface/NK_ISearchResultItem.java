/*
 * Describes one found item: name, matched characters, road side, distance, POI category, icon and
 * advice. Its locations come as an array; setSelection picks one by index, resetSelection undoes
 * that, and getSelection returns an NK_ILocation. The item type is also the searchcontext argument
 * of NK_ILocationSearchFactory.
 */
package com.rentatec.nk.iface;

public interface NK_ISearchResultItem extends NK_IObject {
    public abstract String getName();

    public abstract NK_RoadSide getRoadSide();

    public abstract String getMatchedCharacters();

    public abstract NK_IObjectArray<NK_ILocation> getLocations();

    public abstract boolean setSelection(int index);

    public abstract boolean resetSelection();

    public abstract NK_ILocation getSelection();

    public abstract NK_Distance getDistance();

    public abstract NK_IPoiCategory getPoiCategory();

    public abstract NK_IImage getIcon();

    public abstract NK_IAdvice getAdvice();
} // END-INTERFACE
