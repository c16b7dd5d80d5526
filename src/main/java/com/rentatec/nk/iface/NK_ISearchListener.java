/*
 * Declares search callbacks: search start, each found item, updated next valid characters, and the
 * finish with an NK_ISearchResult.
 */
package com.rentatec.nk.iface;

public interface NK_ISearchListener extends NK_IListenerBase {

    public abstract void searchStarted();

    public abstract void searchFinished(NK_ISearchResult result);

    public abstract void itemFound(NK_ISearchResultItem item);

    public abstract void nextValidCharactersUpdated(NK_ICharacterSet set);
} // END-INTERFACE
