/*
 * A proxy type exposing only its class id, the ordinal of IF_DRAWINGRESULT; Factory creates the
 * blank instances behind the public factory field.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IDrawingResult;

public class DrawingResult extends ObjectBase implements NK_IDrawingResult
    {
    public static ResultFactory<DrawingResult> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_DRAWINGRESULT.ordinal();
	}


    private static class Factory extends ObjectFactory<DrawingResult>
	{
	@Override
	public DrawingResult create()
	    {
	    return new DrawingResult();
	    }
	}
    }
