/*
 * Proxy that creates search nodes. Each of its 23 methods forwards to its own static Method,
 * numbered 0 to 22, and each result is built by SearchNode.factory and returned as NK_ISearchNode.
 * Most creators take an NK_ISearchResultItem as context. Others take two existing nodes, a route,
 * coordinates, a radius, a corridor or a target list, and four take no argument. Overloads with
 * the same Java name map to different call numbers, so the argument's static type at the call site
 * decides which call is made. The suffix on each Method field names the parameter type that tells
 * it apart.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_Corridor;
import com.rentatec.nk.iface.NK_ILocationSearchFactory;
import com.rentatec.nk.iface.NK_IRoute;
import com.rentatec.nk.iface.NK_ISearchNode;
import com.rentatec.nk.iface.NK_ISearchResultItem;
import com.rentatec.nk.iface.NK_ITargetList;
import com.rentatec.nk.iface.NK_Radius;
import com.rentatec.nk.iface.NK_ScreenCoordinates;

public class LocationSearchFactory extends ObjectBase implements NK_ILocationSearchFactory
    {
    public static ResultFactory<LocationSearchFactory> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_LOCATIONSEARCHFACTORY.ordinal();
	}

    @Override
    public NK_ISearchNode createCombinedSearch(NK_ISearchNode search1, NK_ISearchNode search2)
	{
	ArgumentList arguments = new ArgumentList();
	// The two nodes are added in parameter order, so search1 is the first argument and search2 the
	// second.
	arguments.add(search1);
	arguments.add(search2);
	return createCombinedSearch.query(this, arguments);
	}

    @Override
    public NK_ISearchNode createAddressSearch()
	{
	// The address and region searches, the parameterless advice search and the route-exit search
	// take no parameters, so they use query without an ArgumentList.
	return createAddressSearch.query(this);
	}

    @Override
    public NK_ISearchNode createRegionSearch()
	{
	return createRegionSearch.query(this);
	}

    @Override
    public NK_ISearchNode createCitySearch(NK_ISearchResultItem searchcontext)
	{
	ArgumentList arguments = new ArgumentList();
	// The city, street, house-number, crossing, post-code, extended post-code, disambiguation and
	// free-text creators all follow this form: a single search-result item as context, forwarded
	// to that creator's own call number.
	arguments.add(searchcontext);
	return createCitySearch.query(this, arguments);
	}

    @Override
    public NK_ISearchNode createStreetSearch(NK_ISearchResultItem searchcontext)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(searchcontext);
	return createStreetSearch.query(this, arguments);
	}

    @Override
    public NK_ISearchNode createHouseNumberSearch(NK_ISearchResultItem searchcontext)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(searchcontext);
	return createHouseNumberSearch.query(this, arguments);
	}

    @Override
    public NK_ISearchNode createCrossingSearch(NK_ISearchResultItem searchcontext)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(searchcontext);
	return createCrossingSearch.query(this, arguments);
	}

    @Override
    public NK_ISearchNode createAdviceSearch(NK_IRoute route)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(route);
	// The route overload goes to call number 7 and the parameterless overload to number 8, so
	// these two Java overloads reach different calls.
	return createAdviceSearchRoute.query(this, arguments);
	}

    @Override
    public NK_ISearchNode createAdviceSearch()
	{
	return createAdviceSearch.query(this);
	}

    @Override
    public NK_ISearchNode createPostCodeSearch(NK_ISearchResultItem searchcontext)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(searchcontext);
	return createPostCodeSearch.query(this, arguments);
	}

    @Override
    public NK_ISearchNode createExtendedPostCodeSearch(NK_ISearchResultItem searchcontext)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(searchcontext);
	// Same layout as createPostCodeSearch, but it uses call number 10 instead of 9.
	return createExtendedPostCodeSearch.query(this, arguments);
	}

    @Override
    public NK_ISearchNode createPointSearch(NK_Coordinates coordinates)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(coordinates);
	// Geographic coordinates go to call number 11, while the NK_ScreenCoordinates overload below
	// goes to number 12.
	return createPointSearchCoordinates.query(this, arguments);
	}

    @Override
    public NK_ISearchNode createPointSearch(NK_ScreenCoordinates coordinates)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(coordinates);
	return createPointSearchScreenCoordinates.query(this, arguments);
	}

    @Override
    public NK_ISearchNode createClickPoiSearch(NK_ScreenCoordinates coordinates, int radius)
	{
	ArgumentList arguments = new ArgumentList();
	// The screen coordinates are added before the int radius, and the radius is boxed to Integer.
	arguments.add(coordinates);
	arguments.add(radius);
	return createClickPoiSearch.query(this, arguments);
	}

    @Override
    public NK_ISearchNode createPoiCategorySearch(NK_Radius stopRadius)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(stopRadius);
	// The NK_Radius overload of createPoiCategorySearch uses number 14, and its search-result-item
	// overload uses number 16.
	return createPoiCategorySearchRadius.query(this, arguments);
	}

    @Override
    public NK_ISearchNode createPoiSearch(NK_Radius stopRadius)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(stopRadius);
	// createPoiSearch has three overloads, for a radius, a search-result item and a corridor,
	// which use numbers 15, 17 and 18 in that order.
	return createPoiSearchRadius.query(this, arguments);
	}

    @Override
    public NK_ISearchNode createPoiCategorySearch(NK_ISearchResultItem searchcontext)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(searchcontext);
	// This overload is chosen over the NK_Radius one by the argument's static type. A null literal
	// would be ambiguous at compile time and would need a cast.
	return createPoiCategorySearchSearchResultItem.query(this, arguments);
	}

    @Override
    public NK_ISearchNode createPoiSearch(NK_ISearchResultItem searchcontext)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(searchcontext);
	return createPoiSearchSearchResultItem.query(this, arguments);
	}

    @Override
    public NK_ISearchNode createPoiSearch(NK_Corridor corridor)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(corridor);
	// The corridor overload uses call number 18, the last of the three createPoiSearch overloads.
	return createPoiSearchCorridor.query(this, arguments);
	}

    @Override
    public NK_ISearchNode createTargetListSearch(NK_ITargetList targetlist)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(targetlist);
	// A target list is the only argument here, forwarded to call number 19.
	return createTargetListSearch.query(this, arguments);
	}

    @Override
    public NK_ISearchNode createDisambiguation(NK_ISearchResultItem searchcontext)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(searchcontext);
	return createDisambiguation.query(this, arguments);
	}

    @Override
    public NK_ISearchNode createRouteExitSearch()
	{
	return createRouteExitSearch.query(this);
	}

    @Override
    public NK_ISearchNode createFreeTextSearch(NK_ISearchResultItem searchcontext)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(searchcontext);
	return createFreeTextSearch.query(this, arguments);
	}

    /**
     * The numbers 0 to 22 follow declaration order, and a pair of overloads is kept apart by a
     * suffix that names the distinguishing parameter type. Renumbering one field changes which
     * call its wrapper reaches.
     */
    private static Method<SearchNode> createCombinedSearch = new Method<SearchNode>(0, SearchNode.factory);
    private static Method<SearchNode> createAddressSearch = new Method<SearchNode>(1, SearchNode.factory);
    private static Method<SearchNode> createRegionSearch = new Method<SearchNode>(2, SearchNode.factory);
    private static Method<SearchNode> createCitySearch = new Method<SearchNode>(3, SearchNode.factory);
    private static Method<SearchNode> createStreetSearch = new Method<SearchNode>(4, SearchNode.factory);
    private static Method<SearchNode> createHouseNumberSearch = new Method<SearchNode>(5, SearchNode.factory);
    private static Method<SearchNode> createCrossingSearch = new Method<SearchNode>(6, SearchNode.factory);
    private static Method<SearchNode> createAdviceSearchRoute = new Method<SearchNode>(7, SearchNode.factory);
    private static Method<SearchNode> createAdviceSearch = new Method<SearchNode>(8, SearchNode.factory);
    private static Method<SearchNode> createPostCodeSearch = new Method<SearchNode>(9, SearchNode.factory);
    private static Method<SearchNode> createExtendedPostCodeSearch = new Method<SearchNode>(10, SearchNode.factory);
    private static Method<SearchNode> createPointSearchCoordinates = new Method<SearchNode>(11, SearchNode.factory);
    private static Method<SearchNode> createPointSearchScreenCoordinates = new Method<SearchNode>(12, SearchNode.factory);
    private static Method<SearchNode> createClickPoiSearch = new Method<SearchNode>(13, SearchNode.factory);
    private static Method<SearchNode> createPoiCategorySearchRadius = new Method<SearchNode>(14, SearchNode.factory);
    private static Method<SearchNode> createPoiSearchRadius = new Method<SearchNode>(15, SearchNode.factory);
    private static Method<SearchNode> createPoiCategorySearchSearchResultItem = new Method<SearchNode>(16, SearchNode.factory);
    private static Method<SearchNode> createPoiSearchSearchResultItem = new Method<SearchNode>(17, SearchNode.factory);
    private static Method<SearchNode> createPoiSearchCorridor = new Method<SearchNode>(18, SearchNode.factory);
    private static Method<SearchNode> createTargetListSearch = new Method<SearchNode>(19, SearchNode.factory);
    private static Method<SearchNode> createDisambiguation = new Method<SearchNode>(20, SearchNode.factory);
    private static Method<SearchNode> createRouteExitSearch = new Method<SearchNode>(21, SearchNode.factory);
    private static Method<SearchNode> createFreeTextSearch = new Method<SearchNode>(22, SearchNode.factory);

    /**
     * Factory's create() supplies a blank LocationSearchFactory, and an instance of Factory is
     * what the public factory field holds.
     */
    private static class Factory extends ObjectFactory<LocationSearchFactory>
	{
	@Override
	public LocationSearchFactory create()
	    {
	    return new LocationSearchFactory();
	    }
	}
    }
