/*
 * Client-side proxy for a single search result. Each public method builds an ArgumentList when it
 * has parameters, then calls query on one of the static Method descriptors at the bottom. Each
 * descriptor is built with a number and a factory that turns the reply into the return type. Two
 * public factories let other proxies decode either a single item or an array of items.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_Distance;
import com.rentatec.nk.iface.NK_IAdvice;
import com.rentatec.nk.iface.NK_IImage;
import com.rentatec.nk.iface.NK_ILocation;
import com.rentatec.nk.iface.NK_IObjectArray;
import com.rentatec.nk.iface.NK_IPoiCategory;
import com.rentatec.nk.iface.NK_ISearchResultItem;
import com.rentatec.nk.iface.NK_RoadSide;

public class SearchResultItem extends ObjectBase implements NK_ISearchResultItem
    {
    /**
     * Shared decoder for a single item; ArrayFactory also hands it to every ObjectArray it builds,
     * so array entries decode as SearchResultItem too.
     */
    public static ResultFactory<SearchResultItem> factory = new Factory();
    public static ResultFactory<ObjectArray<NK_ISearchResultItem>> arrayFactory = new ArrayFactory();
    
    @Override
    public int getClassId()
	{
	// The id is the ordinal of the InterfaceId constant, so it changes if constants are added or
	// reordered ahead of IF_SEARCHRESULTITEM.
	return InterfaceId.IF_SEARCHRESULTITEM.ordinal();
	}
    
    @Override
    public String getName()
	{
	return getName.query(this);
	}
    
    @Override
    public String getMatchedCharacters()
	{
	return getMatchedCharacters.query(this);
	}

    @Override
    public NK_Distance getDistance()
	{
	return getDistance.query(this);
	}

    @Override
    public NK_RoadSide getRoadSide()
	{
	return getRoadSide.query(this);
	}

    @Override
    public NK_IImage getIcon()
	{
	return getIcon.query(this);
	}

    @Override
    public NK_IPoiCategory getPoiCategory()
	{
	return getPoiCategory.query(this);
	}

    @Override
    public NK_IAdvice getAdvice()
	{
	return getAdvice.query(this);
	}

    @Override
    public NK_IObjectArray<NK_ILocation> getLocations()
	{
	return getLocations.query(this);
	}

    @Override
    public boolean setSelection(int selectionNumber)
	{
	// The selection number is the only argument, and the Boolean reply is unboxed on return.
	ArgumentList arguments = new ArgumentList();
	arguments.add(selectionNumber);
	return setSelection.query(this, arguments);
	}

    @Override
    public boolean resetSelection()
	{
	return resetSelection.query(this);
	}

    @Override
    public NK_ILocation getSelection()
	{
	return getSelection.query(this);
	}

    private static class Factory extends ObjectFactory<SearchResultItem>
	{
	@Override
	public SearchResultItem create()
	    {
	    return new SearchResultItem();
	    }
	}
    private static class ArrayFactory extends ObjectFactory<ObjectArray<NK_ISearchResultItem>>
	{
	@Override
	public ObjectArray<NK_ISearchResultItem> create()
	    {
	    // The element factory passed here is how each entry of the array becomes a
	    // SearchResultItem.
	    return new ObjectArray<NK_ISearchResultItem>(factory);
	    }
	}
    
    /**
     * Each descriptor pairs a number with the factory that decodes its result; in this class the
     * numbers run from 0 to 10 with no gaps or repeats.
     */
    private static Method<String> getName = new Method<String>(0, StringFactory.factory);
    private static Method<String> getMatchedCharacters = new Method<String>(1, StringFactory.factory);
    private static Method<NK_Distance> getDistance = new Method<NK_Distance>(2, Distance.factory);
    private static Method<NK_RoadSide> getRoadSide = new Method<NK_RoadSide>(3, new EnumFactory<NK_RoadSide>(NK_RoadSide.values()));
    /**
     * getIcon, getPoiCategory and getAdvice decode into the implementation classes, which the
     * public methods return under their interface types.
     */
    private static Method<Image> getIcon = new Method<Image>(4, Image.factory);
    private static Method<PoiCategory> getPoiCategory = new Method<PoiCategory>(5, PoiCategory.factory);
    private static Method<Advice> getAdvice= new Method<Advice>(6, Advice.factory);
    private static Method<ObjectArray<NK_ILocation>> getLocations = new Method<ObjectArray<NK_ILocation>>(7, Location.arrayFactory);
    private static Method<Boolean> setSelection = new Method<Boolean>(8, BooleanFactory.factory);
    private static Method<Boolean> resetSelection = new Method<Boolean>(9, BooleanFactory.factory);
    private static Method<Location> getSelection = new Method<Location>(10, Location.factory);
    }
