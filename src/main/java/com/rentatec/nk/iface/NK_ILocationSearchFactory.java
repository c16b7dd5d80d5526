/*
 * Declares factory methods that each return an NK_ISearchNode, on which a caller then sets a
 * search string and options and starts the search. Many overloads take an NK_ISearchResultItem as
 * searchcontext, so an item found by one node can be handed to the next node. Other overloads
 * start from a route, coordinates, a radius, a corridor or a target list. createCombinedSearch
 * takes two existing nodes and returns a further node.
 */
package com.rentatec.nk.iface;

public interface NK_ILocationSearchFactory extends NK_IObject {
    public abstract NK_ISearchNode createCombinedSearch(NK_ISearchNode search1, NK_ISearchNode search2);

    public abstract NK_ISearchNode createAddressSearch();

    public abstract NK_ISearchNode createRegionSearch();

    public abstract NK_ISearchNode createCitySearch(NK_ISearchResultItem searchcontext);

    public abstract NK_ISearchNode createStreetSearch(NK_ISearchResultItem searchcontext);

    public abstract NK_ISearchNode createHouseNumberSearch(NK_ISearchResultItem searchcontext);

    public abstract NK_ISearchNode createCrossingSearch(NK_ISearchResultItem searchcontext);

    public abstract NK_ISearchNode createAdviceSearch(NK_IRoute route);

    public abstract NK_ISearchNode createAdviceSearch();

    public abstract NK_ISearchNode createPostCodeSearch(NK_ISearchResultItem searchcontext);

    public abstract NK_ISearchNode createExtendedPostCodeSearch(NK_ISearchResultItem searchcontext);

    public abstract NK_ISearchNode createPointSearch(NK_Coordinates coordinates);

    /**
     * Same name as the overload above, but takes screen coordinates instead of geographic
     * NK_Coordinates.
     */
    public abstract NK_ISearchNode createPointSearch(NK_ScreenCoordinates coordinates);

    /**
     * radius is a plain int here, whereas the POI searches below take an NK_Radius.
     */
    public abstract NK_ISearchNode createClickPoiSearch(NK_ScreenCoordinates coordinates, int radius);

    public abstract NK_ISearchNode createPoiCategorySearch(NK_Radius stopRadius);

    public abstract NK_ISearchNode createPoiSearch(NK_Radius stopRadius);

    public abstract NK_ISearchNode createPoiCategorySearch(NK_ISearchResultItem searchcontext);

    public abstract NK_ISearchNode createPoiSearch(NK_ISearchResultItem searchcontext);

    public abstract NK_ISearchNode createPoiSearch(NK_Corridor corridor);

    public abstract NK_ISearchNode createTargetListSearch(NK_ITargetList targetlist);

    public abstract NK_ISearchNode createDisambiguation(NK_ISearchResultItem searchcontext);

    public abstract NK_ISearchNode createRouteExitSearch();

    public abstract NK_ISearchNode createFreeTextSearch(NK_ISearchResultItem searchcontext);
}
