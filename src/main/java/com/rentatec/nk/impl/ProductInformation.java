/*
 * Client proxy for the kernel's product and build information. Most getters are parameterless
 * string calls decoded by StringFactory. getExpirationDate sends a category and returns a date
 * value, and supports sends a feature name and returns a boolean. getMapUnits returns an
 * ObjectArray of MapUnit proxies via MapUnit.arrayFactory.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_Date;
import com.rentatec.nk.iface.NK_IMapUnit;
import com.rentatec.nk.iface.NK_IObjectArray;
import com.rentatec.nk.iface.NK_IProductInformation;

public class ProductInformation extends ObjectBase implements NK_IProductInformation
    {
    public static ResultFactory<ProductInformation> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_PRODUCTINFORMATION.ordinal();
	}

    @Override
    public NK_Date getExpirationDate(String category)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(category);
	// The category is the one argument to call 0; which categories exist is decided by the kernel.
	return getExpirationDate.query(this, arguments);
	}

    @Override
    public String getBuildNumber()
	{
	return getBuildNumber.query(this);
	}

    @Override
    public String getChangelist()
	{
	return getChangelist.query(this);
	}

    @Override
    public String getBuildTime()
	{
	return getBuildTime.query(this);
	}

    @Override
    public String getMapSupplier()
	{
	return getMapSupplier.query(this);
	}

    @Override
    public String getNaviKernelVersion()
	{
	return getNaviKernelVersion.query(this);
	}

    @Override
    public String getMapVersion()
	{
	return getMapVersion.query(this);
	}

    @Override
    public boolean supports(String feature)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(feature);
	// The feature name is call 7's only argument. The Boolean reply is unboxed, and Method gives
	// false when the kernel cannot answer.
	return supports.query(this, arguments);
	}

    @Override
    public NK_IObjectArray<NK_IMapUnit> getMapUnits()
	{
	// Returns an array proxy; the count and the MapUnit elements are fetched from the kernel only
	// when asked for.
	return getMapUnits.query(this);
	}

    private static Method<NK_Date> getExpirationDate = new Method<NK_Date>(0, Date.factory);
    private static Method<String> getBuildNumber = new Method<String>(1, StringFactory.factory);
    private static Method<String> getChangelist = new Method<String>(2, StringFactory.factory);
    private static Method<String> getBuildTime = new Method<String>(3, StringFactory.factory);
    private static Method<String> getMapSupplier = new Method<String>(4, StringFactory.factory);
    private static Method<String> getNaviKernelVersion = new Method<String>(5, StringFactory.factory);
    private static Method<String> getMapVersion = new Method<String>(6, StringFactory.factory);
    private static Method<Boolean> supports = new Method<Boolean>(7, BooleanFactory.factory);
    private static Method<ObjectArray<NK_IMapUnit>> getMapUnits = new Method<ObjectArray<NK_IMapUnit>>(8, MapUnit.arrayFactory);

    private static class Factory extends ObjectFactory<ProductInformation>
	{
	@Override
	public ProductInformation create()
	    {
	    return new ProductInformation();
	    }
	}
    }
