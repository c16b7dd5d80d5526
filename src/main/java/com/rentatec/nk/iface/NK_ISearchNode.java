/*
 * Holds one search made by NK_ILocationSearchFactory. A caller sets a search string, options and
 * POI categories and attaches listeners. search(flags) or resumeSearch(maxnumber) then start the
 * work and return an NK_IBackgroundTask.
 */
package com.rentatec.nk.iface;

public interface NK_ISearchNode extends NK_IObject {

    public abstract boolean setSearchOption(NK_SearchOption option, boolean activate);

    public abstract boolean getSearchOption(NK_SearchOption option);

    public abstract boolean setSearchString(String searchstring);

    public abstract String getSearchString();

    public abstract NK_IBackgroundTask search(int flags);

    public abstract boolean addPoiCategory(NK_IPoiCategory poicategory);

    public abstract boolean removePoiCategory(NK_IPoiCategory poicategory);

    /**
     * Categories come back as an NK_IObjectIterator, so callers step through them with next() and
     * can rewind().
     */
    public abstract NK_IObjectIterator<NK_IPoiCategory> getPoiCategories();

    public abstract boolean clearPoiCategories();

    public abstract NK_IBackgroundTask resumeSearch(int maxnumber);

    public abstract boolean attachListener(NK_ISearchListener listener);

    public abstract boolean detachListener(NK_ISearchListener listener);
} // END-INTERFACE
