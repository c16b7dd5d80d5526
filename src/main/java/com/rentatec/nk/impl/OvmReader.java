/*
 * Client proxy for a reader of scenic routes. hasScenicRoutes sends a name as call 0 and returns a
 * boolean, and loadScenicRoutes sends a file name as call 1 and returns an array proxy.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IObjectArray;
import com.rentatec.nk.iface.NK_IOvmReader;
import com.rentatec.nk.iface.NK_IScenicRoute;

public class OvmReader extends ObjectBase implements NK_IOvmReader
    {
    public static ResultFactory<OvmReader> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_OVMREADER.ordinal();
	}

    @Override
    public boolean hasScenicRoutes(String name)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(name);
	return hasScenicRoutes.query(this, arguments);
	}

    @Override
    public NK_IObjectArray<NK_IScenicRoute> loadScenicRoutes(String fileName)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(fileName);
	return loadScenicRoutes.query(this, arguments);
	}

    private static Method<Boolean> hasScenicRoutes = new Method<Boolean>(0, BooleanFactory.factory);
    /**
     * The array comes back as a proxy. Its elements stay in the kernel and are fetched one by one
     * through getArrayObject.
     */
    private static Method<ObjectArray<NK_IScenicRoute>> loadScenicRoutes = new Method<ObjectArray<NK_IScenicRoute>>(1, ScenicRoute.arrayFactory);

    private static class Factory extends ObjectFactory<OvmReader>
	{
	@Override
	public OvmReader create()
	    {
	    return new OvmReader();
	    }
	}
    }
