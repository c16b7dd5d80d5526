/*
 * Acts as the client proxy for a search node. Options, a search string and POI categories are set
 * by numbered calls before search or resumeSearch starts work. Both return a background task
 * instead of results, and listeners attach through calls 10 and 11.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IBackgroundTask;
import com.rentatec.nk.iface.NK_IObjectIterator;
import com.rentatec.nk.iface.NK_IPoiCategory;
import com.rentatec.nk.iface.NK_ISearchListener;
import com.rentatec.nk.iface.NK_ISearchNode;
import com.rentatec.nk.iface.NK_SearchOption;

public class SearchNode extends ObjectBase implements NK_ISearchNode
    {
    public static ResultFactory<SearchNode> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_SEARCHNODE.ordinal();
	}

    @Override
    public boolean setSearchOption(NK_SearchOption option, boolean activate)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(option);
	arguments.add(activate);
	// The option and its on/off flag are added in that order.
	return setSearchOption.query(this, arguments);
	}

    @Override
    public boolean getSearchOption(NK_SearchOption option)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(option);
	return getSearchOption.query(this, arguments);
	}

    @Override
    public boolean setSearchString(String searchstring)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(searchstring);
	// The string is handed to ArgumentList unchanged; its encoding happens there.
	return setSearchString.query(this, arguments);
	}

    @Override
    public String getSearchString()
	{
	return getSearchString.query(this);
	}

    @Override
    public NK_IBackgroundTask search(int flags)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(flags);
	// The flags int is passed through unchanged, and the reply is decoded by
	// BackgroundTask.factory.
	return search.query(this, arguments);
	}

    @Override
    public boolean addPoiCategory(NK_IPoiCategory poicategory)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(poicategory);
	return addPoiCategory.query(this, arguments);
	}

    @Override
    public boolean removePoiCategory(NK_IPoiCategory poicategory)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(poicategory);
	return removePoiCategory.query(this, arguments);
	}

    @Override
    public NK_IObjectIterator<NK_IPoiCategory> getPoiCategories()
	{
	// Returns an iterator, not an array, built by PoiCategory.iteratorFactory.
	return getPoiCategories.query(this);
	}

    @Override
    public boolean clearPoiCategories()
	{
	return clearPoiCategories.query(this);
	}

    @Override
    public NK_IBackgroundTask resumeSearch(int maxnumber)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(maxnumber);
	// A separate call, 9, from search; maxnumber is its only argument.
	return resumeSearch.query(this, arguments);
	}

    @Override
    public boolean attachListener(NK_ISearchListener listener)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(listener);
	return attachListener.query(this, arguments);
	}

    @Override
    public boolean detachListener(NK_ISearchListener listener)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(listener);
	return detachListener.query(this, arguments);
	}

    /**
     * The numbers run 0 to 11 without gaps, matching the order of the wrappers above.
     */
    private static Method<Boolean> setSearchOption = new Method<Boolean>(0, BooleanFactory.factory);
    private static Method<Boolean> getSearchOption = new Method<Boolean>(1, BooleanFactory.factory);
    private static Method<Boolean> setSearchString = new Method<Boolean>(2, BooleanFactory.factory);
    private static Method<String> getSearchString = new Method<String>(3, StringFactory.factory);
    private static Method<BackgroundTask> search = new Method<BackgroundTask>(4, BackgroundTask.factory);
    private static Method<Boolean> addPoiCategory = new Method<Boolean>(5, BooleanFactory.factory);
    private static Method<Boolean> removePoiCategory = new Method<Boolean>(6, BooleanFactory.factory);
    /**
     * The field type is the implementation ObjectIterator, widened to NK_IObjectIterator on
     * return.
     */
    private static Method<ObjectIterator<NK_IPoiCategory>> getPoiCategories = new Method<ObjectIterator<NK_IPoiCategory>>(7, PoiCategory.iteratorFactory);
    private static Method<Boolean> clearPoiCategories = new Method<Boolean>(8, BooleanFactory.factory);
    private static Method<BackgroundTask> resumeSearch = new Method<BackgroundTask>(9, BackgroundTask.factory);
    private static Method<Boolean> attachListener = new Method<Boolean>(10, BooleanFactory.factory);
    private static Method<Boolean> detachListener = new Method<Boolean>(11, BooleanFactory.factory);

    private static class Factory extends ObjectFactory<SearchNode>
	{
	@Override
	public SearchNode create()
	    {
	    return new SearchNode();
	    }
	}
    }
