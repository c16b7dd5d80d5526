/*
 * Returns traffic messages from an NK_ITrafficSnapshot and holds a settable NK_SortRule.
 */
package com.rentatec.nk.iface;

public interface NK_ITrafficFilter extends NK_IObject {

    public abstract NK_SortRule getSortRule();

    public abstract boolean setSortRule(NK_SortRule sortrule);

    public abstract NK_IObjectArray<NK_ITrafficMessage> getTrafficMessages(NK_ITrafficSnapshot snapshot);
}
