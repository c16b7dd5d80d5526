/*
 * Forwards a start-logging request, made of a log level and a path, through a static Method
 * numbered 0 whose Boolean result BooleanFactory builds.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IDiagnostics;
import com.rentatec.nk.iface.NK_LogLevel;

public class Diagnostics extends ObjectBase implements NK_IDiagnostics
    {
    public static ResultFactory<Diagnostics> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_DIAGNOSTICS.ordinal();
	}

    @Override
    public boolean startLogging(NK_LogLevel level, String path)
	{
	ArgumentList arguments = new ArgumentList();
	// The level goes in before the path, the same order as the parameters.
	arguments.add(level);
	arguments.add(path);
	return startLogging.query(this, arguments);
	}

    private static Method<Boolean> startLogging = new Method<Boolean>(0, BooleanFactory.factory);

    private static class Factory extends ObjectFactory<Diagnostics>
	{
	@Override
	public Diagnostics create()
	    {
	    return new Diagnostics();
	    }
	}
    }
