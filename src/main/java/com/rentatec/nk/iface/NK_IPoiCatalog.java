/*
 * Exposes the POI category tree. getRootCategory gives the entry point, and getSubCategories and
 * getParentCategory move down and up from a given category. getCategory looks one up by an int
 * node id, and getCategories lists those of one NK_PoicatSupplier.
 */
package com.rentatec.nk.iface;

public interface NK_IPoiCatalog extends NK_IObject {

    public abstract NK_IPoiCategory getRootCategory();

    public abstract NK_IPoiCategory getParentCategory(NK_IPoiCategory poicategory);

    public abstract NK_IObjectArray<NK_IPoiCategory> getSubCategories(NK_IPoiCategory poicategory);

    public abstract NK_IPoiCategory getCategory(int nodeid);

    public abstract NK_IObjectArray<NK_IPoiCategory> getCategories(NK_PoicatSupplier supplier);

    public abstract int getHeight();

}

//END-INTERFACE
