/*
 * Proxy for drawing options: reads the map style and render mode, sets the map style, and reads or
 * sets visibility for each display element. Enum results are decoded by EnumFactory from an
 * ordinal read from the stream, and the boolean results by BooleanFactory.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_DisplayElement;
import com.rentatec.nk.iface.NK_IDrawingOptions;
import com.rentatec.nk.iface.NK_MapStyle;
import com.rentatec.nk.iface.NK_RenderMode;

public class DrawingOptions extends ObjectBase implements NK_IDrawingOptions
    {
    public static ResultFactory<DrawingOptions> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_DRAWINGOPTIONS.ordinal();
	}

    @Override
    public NK_MapStyle getMapStyle()
	{
	// EnumFactory returns null when the ordinal read falls outside NK_MapStyle.values(), so this
	// result can be null.
	return getMapStyle.query(this);
	}

    @Override
    public boolean setMapStyle(NK_MapStyle style)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(style);
	// The Boolean result of setMapStyle comes from call number 4, not 1, as the field declarations
	// below show.
	return setMapStyle.query(this, arguments);
	}

    @Override
    public NK_RenderMode getRenderMode()
	{
	return getRenderMode.query(this);
	}

    @Override
    public boolean getVisibility(NK_DisplayElement element)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(element);
	// Only the element is sent; the returned boolean is that element's visibility flag.
	return getVisibility.query(this, arguments);
	}

    @Override
    public boolean setVisibility(NK_DisplayElement element, boolean visible)
	{
	ArgumentList arguments = new ArgumentList();
	// The element goes in before the visible flag, matching the parameter order.
	arguments.add(element);
	arguments.add(visible);
	return setVisibility.query(this, arguments);
	}

    /**
     * The call numbers do not follow declaration order: setMapStyle is number 4 although its
     * wrapper comes second, so each number must be matched to its field by name and not by
     * position. Each enum Method gets its own EnumFactory built from values(), so the ordinals on
     * the stream follow the enum's declaration order.
     */
    private static Method<NK_MapStyle> getMapStyle = new Method<NK_MapStyle>(0, new EnumFactory<NK_MapStyle>(NK_MapStyle.values()));
    private static Method<NK_RenderMode> getRenderMode = new Method<NK_RenderMode>(1, new EnumFactory<NK_RenderMode>(NK_RenderMode.values()));
    private static Method<Boolean> getVisibility = new Method<Boolean>(2, BooleanFactory.factory);
    private static Method<Boolean> setVisibility = new Method<Boolean>(3, BooleanFactory.factory);
    private static Method<Boolean> setMapStyle = new Method<Boolean>(4, BooleanFactory.factory);

    private static class Factory extends ObjectFactory<DrawingOptions>
	{
	@Override
	public DrawingOptions create()
	    {
	    return new DrawingOptions();
	    }
	}
    }
