/*
 * Client proxy for the kernel's tree of point-of-interest categories. Lookups return PoiCategory
 * proxies through PoiCategory.factory. The list calls return ObjectArray proxies through
 * PoiCategory.arrayFactory, whose elements are fetched one at a time, and getHeight returns an
 * integer. A category obtained from one call can be passed back as the argument of
 * getParentCategory or getSubCategories.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IObjectArray;
import com.rentatec.nk.iface.NK_IPoiCatalog;
import com.rentatec.nk.iface.NK_IPoiCategory;
import com.rentatec.nk.iface.NK_PoicatSupplier;

public class PoiCatalog extends ObjectBase implements NK_IPoiCatalog
    {
    public static ResultFactory<PoiCatalog> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_POICATALOG.ordinal();
	}

    @Override
    public NK_IPoiCategory getRootCategory()
	{
	return getRootCategory.query(this);
	}

    @Override
    public NK_IPoiCategory getParentCategory(NK_IPoiCategory poicategory)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(poicategory);
	return getParentCategory.query(this, arguments);
	}

    @Override
    public NK_IObjectArray<NK_IPoiCategory> getSubCategories(NK_IPoiCategory poicategory)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(poicategory);
	return getSubCategories.query(this, arguments);
	}

    @Override
    public NK_IPoiCategory getCategory(int nodeid)
	{
	ArgumentList arguments = new ArgumentList();
	// nodeid is handed to the kernel as given; no check is made here.
	arguments.add(nodeid);
	return getCategory.query(this, arguments);
	}

    @Override
    public NK_IObjectArray<NK_IPoiCategory> getCategories(NK_PoicatSupplier supplier)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(supplier);
	return getCategories.query(this, arguments);
	}

    @Override
    public int getHeight()
	{
	// The Integer reply is unboxed to int; Method returns 0 instead of null if the kernel cannot
	// answer.
	return getHeight.query(this);
	}

    private static Method<PoiCategory> getRootCategory = new Method<PoiCategory>(0, PoiCategory.factory);
    private static Method<PoiCategory> getParentCategory = new Method<PoiCategory>(1, PoiCategory.factory);
    /**
     * Calls 2 and 4 share PoiCategory.arrayFactory, so both results are ObjectArray proxies whose
     * elements decode as PoiCategory.
     */
    private static Method<ObjectArray<NK_IPoiCategory>> getSubCategories = new Method<ObjectArray<NK_IPoiCategory>>(2, PoiCategory.arrayFactory);
    private static Method<PoiCategory> getCategory = new Method<PoiCategory>(3, PoiCategory.factory);
    private static Method<ObjectArray<NK_IPoiCategory>> getCategories = new Method<ObjectArray<NK_IPoiCategory>>(4, PoiCategory.arrayFactory);
    private static Method<Integer> getHeight = new Method<Integer>(5, IntegerFactory.factory);

    private static class Factory extends ObjectFactory<PoiCatalog>
	{
	@Override
	public PoiCatalog create()
	    {
	    return new PoiCatalog();
	    }
	}
    }
