/*
 * Proxy for a drawing engine that hands out its sub-objects (view control, drawing options,
 * auto-map options, display-element manager), triggers a redraw, and attaches or detaches
 * listeners for an image type. Each call goes through a static Method with its own number from 0
 * to 6. Each getter's result is built by the factory of the concrete class, such as
 * ViewControl.factory. Each Method's generic type is the concrete class, and the getter returns it
 * through the matching interface type.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IAutoMapOptions;
import com.rentatec.nk.iface.NK_IDisplayElementsManager;
import com.rentatec.nk.iface.NK_IDrawingEngine;
import com.rentatec.nk.iface.NK_IDrawingListener;
import com.rentatec.nk.iface.NK_IDrawingOptions;
import com.rentatec.nk.iface.NK_IViewControl;
import com.rentatec.nk.iface.NK_ImageType;

public class DrawingEngine extends ObjectBase implements NK_IDrawingEngine
    {
    public static ResultFactory<DrawingEngine> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_DRAWINGENGINE.ordinal();
	}

    @Override
    public NK_IViewControl getViewControl()
	{
	// The ViewControl built by ViewControl.factory is returned as NK_IViewControl.
	return getViewControl.query(this);
	}

    @Override
    public NK_IDrawingOptions getDrawingOptions()
	{
	return getDrawingOptions.query(this);
	}

    @Override
    public NK_IAutoMapOptions getAutoMapOptions()
	{
	return getAutoMapOptions.query(this);
	}

    @Override
    public NK_IDisplayElementsManager getDisplayElementsManager()
	{
	// The result is built by DisplayElementsManager.factory, the same class that forwards add and
	// remove element calls.
	return getDisplayElementsManager.query(this);
	}

    @Override
    public boolean redraw()
	{
	// A parameterless call, so query is used without an ArgumentList.
	return redraw.query(this);
	}

    @Override
    public boolean attachListener(NK_ImageType type, NK_IDrawingListener listener)
	{
	ArgumentList arguments = new ArgumentList();
	// The image type is added before the listener, matching the parameter order; detachListener
	// uses the same layout with its own call number.
	arguments.add(type);
	arguments.add(listener);
	return attachListener.query(this, arguments);
	}

    @Override
    public boolean detachListener(NK_ImageType type, NK_IDrawingListener listener)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(type);
	arguments.add(listener);
	// Uses call number 6 rather than attachListener's 5, so the same two arguments produce the
	// opposite request.
	return detachListener.query(this, arguments);
	}

    /**
     * Call numbers run from 0 to 6 in declaration order; changing one changes which call the
     * wrapper method reaches.
     */
    private static Method<ViewControl> getViewControl = new Method<ViewControl>(0, ViewControl.factory);
    private static Method<DrawingOptions> getDrawingOptions = new Method<DrawingOptions>(1, DrawingOptions.factory);
    private static Method<AutoMapOptions> getAutoMapOptions = new Method<AutoMapOptions>(2, AutoMapOptions.factory);
    private static Method<DisplayElementsManager> getDisplayElementsManager = new Method<DisplayElementsManager>(3, DisplayElementsManager.factory);
    private static Method<Boolean> redraw = new Method<Boolean>(4, BooleanFactory.factory);
    private static Method<Boolean> attachListener = new Method<Boolean>(5, BooleanFactory.factory);
    private static Method<Boolean> detachListener = new Method<Boolean>(6, BooleanFactory.factory);

    private static class Factory extends ObjectFactory<DrawingEngine>
	{
	@Override
	public DrawingEngine create()
	    {
	    return new DrawingEngine();
	    }
	}
    }
