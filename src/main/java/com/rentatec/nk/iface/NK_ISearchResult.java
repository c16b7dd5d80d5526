/*
 * Holds one search outcome: a result code, the found items and the next valid characters.
 */
package com.rentatec.nk.iface;

public interface NK_ISearchResult extends NK_IObject {
    public abstract NK_SearchResultCode getResultCode();

    public abstract NK_IObjectArray<NK_ISearchResultItem> getItems();

    public abstract NK_ICharacterSet getNextValidCharacters();
} // END-INTERFACE
