/*
 * Acts as the client proxy for a search result. It gives a result code, the matching items as an
 * array, and a character set.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_ICharacterSet;
import com.rentatec.nk.iface.NK_IObjectArray;
import com.rentatec.nk.iface.NK_ISearchResult;
import com.rentatec.nk.iface.NK_ISearchResultItem;
import com.rentatec.nk.iface.NK_SearchResultCode;

public class SearchResult extends ObjectBase implements NK_ISearchResult
    {
    public static ResultFactory<SearchResult> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_SEARCHRESULT.ordinal();
	}

    @Override
    public NK_SearchResultCode getResultCode()
	{
	return getResultCode.query(this);
	}

    @Override
    public NK_IObjectArray<NK_ISearchResultItem> getItems()
	{
	return getItems.query(this);
	}

    @Override
    public NK_ICharacterSet getNextValidCharacters()
	{
	return getNextValidCharacters.query(this);
	}

    private static Method<NK_SearchResultCode> getResultCode = new Method<NK_SearchResultCode>(0, new EnumFactory<NK_SearchResultCode>(NK_SearchResultCode.values()));
    /**
     * The items decode through SearchResultItem.arrayFactory into an ObjectArray.
     */
    private static Method<ObjectArray<NK_ISearchResultItem>> getItems = new Method<ObjectArray<NK_ISearchResultItem>>(1, SearchResultItem.arrayFactory);
    /**
     * The character set is decoded by CharacterSet.factory and returned as NK_ICharacterSet.
     */
    private static Method<CharacterSet> getNextValidCharacters = new Method<CharacterSet>(2, CharacterSet.factory);

    private static class Factory extends ObjectFactory<SearchResult>
	{
	@Override
	public SearchResult create()
	    {
	    return new SearchResult();
	    }
	}
    }
