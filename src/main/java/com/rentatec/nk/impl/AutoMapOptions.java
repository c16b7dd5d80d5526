/*
 * Proxy for the automatic-map settings. getMapAlignment is method 0 and reads an enum back. The
 * three setters are methods 1 to 3; each sends its enum as an ordinal, or -1 for null, and reads a
 * one-byte boolean.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IAutoMapOptions;
import com.rentatec.nk.iface.NK_MapAlignment;
import com.rentatec.nk.iface.NK_MapOrientation;
import com.rentatec.nk.iface.NK_RefreshMode;

public class AutoMapOptions extends ObjectBase implements NK_IAutoMapOptions
    {
    public static ResultFactory<AutoMapOptions> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_AUTOMAPOPTIONS.ordinal();
	}

    @Override
    public NK_MapAlignment getMapAlignment()
	{
	return getMapAlignment.query(this);
	}

    @Override
    public boolean setMapAlignment(NK_MapAlignment alignment)
	{
	ArgumentList arguments = new ArgumentList();
	// The alignment goes out as its ordinal, so reordering the NK_MapAlignment constants would
	// change what the kernel receives.
	arguments.add(alignment);
	return setMapAlignment.query(this, arguments);
	}

    @Override
    public boolean setMapOrientation(NK_MapOrientation orientation)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(orientation);
	return setMapOrientation.query(this, arguments);
	}

    @Override
    public boolean setRefreshMode(NK_RefreshMode mode)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(mode);
	return setRefreshMode.query(this, arguments);
	}

    /**
     * This factory is built from NK_MapAlignment.values(), so the reply is mapped onto the same
     * constant order used when sending.
     */
    private static Method<NK_MapAlignment> getMapAlignment = new Method<NK_MapAlignment>(0, new EnumFactory<NK_MapAlignment>(NK_MapAlignment.values()));
    private static Method<Boolean> setMapAlignment = new Method<Boolean>(1, BooleanFactory.factory);
    private static Method<Boolean> setMapOrientation = new Method<Boolean>(2, BooleanFactory.factory);
    private static Method<Boolean> setRefreshMode = new Method<Boolean>(3, BooleanFactory.factory);

    private static class Factory extends ObjectFactory<AutoMapOptions>
	{
	@Override
	public AutoMapOptions create()
	    {
	    return new AutoMapOptions();
	    }
	}
    }
