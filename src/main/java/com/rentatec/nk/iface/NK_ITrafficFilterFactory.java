/*
 * Builds traffic filters from a filter type or an NK_Radius. It also builds a new filter from two
 * existing ones, either as a combination or as a concatenation, so filters can be nested.
 */
package com.rentatec.nk.iface;

public interface NK_ITrafficFilterFactory extends NK_IObject {

    public abstract NK_ITrafficFilter createFilter(NK_TrafficFilterType type);

    public abstract NK_ITrafficFilter createFilter(NK_Radius radius);

    public abstract NK_ITrafficFilter createCombination(NK_ITrafficFilter filter1, NK_ITrafficFilter filter2);

    public abstract NK_ITrafficFilter createConcatenation(NK_ITrafficFilter filter1, NK_ITrafficFilter filter2);
}
