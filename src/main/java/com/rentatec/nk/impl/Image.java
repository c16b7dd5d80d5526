/*
 * Proxy for an image that returns its raw bytes, its size as screen coordinates and its format.
 * The raw bytes are read as a byte array and then wrapped in a little-endian ByteBuffer. The class
 * also provides an array factory whose ObjectArray is given Image.factory.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IImage;
import com.rentatec.nk.iface.NK_ImageFormat;
import com.rentatec.nk.iface.NK_ScreenCoordinates;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Image extends ObjectBase implements NK_IImage
    {
    public static ResultFactory<Image> factory = new Factory();
    public static ResultFactory<ObjectArray<NK_IImage>> arrayFactory = new ArrayFactory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_IMAGE.ordinal();
	}

    @Override
    public ByteBuffer getData()
	{
	byte[] data = getData.query(this);
	// ByteBuffer.wrap shares the array without copying. The byte order is set because a buffer
	// starts big-endian. For example, the bytes 01 00 00 00 read as getInt give 1 in little-endian
	// order but 16777216 in big-endian order. A null byte array stays null.
	return data == null ? null : ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
	}

    @Override
    public NK_ScreenCoordinates getSize()
	{
	return getSize.query(this);
	}

    @Override
    public NK_ImageFormat getFormat()
	{
	return getFormat.query(this);
	}

    private static Method<byte[]> getData = new Method<byte[]>(0, BufferFactory.factory);
    private static Method<NK_ScreenCoordinates> getSize = new Method<NK_ScreenCoordinates>(1, ScreenCoordinates.factory);
    /**
     * The format is decoded as an ordinal of NK_ImageFormat, and an out-of-range ordinal yields
     * null.
     */
    private static Method<NK_ImageFormat> getFormat = new Method<NK_ImageFormat>(2, new EnumFactory<NK_ImageFormat>(NK_ImageFormat.values()));

    private static class Factory extends ObjectFactory<Image>
	{
	@Override
	public Image create()
	    {
	    return new Image();
	    }
	}

    /**
     * Each ObjectArray created here is given Image.factory, so it is bound to the Image type.
     */
    private static class ArrayFactory extends ObjectFactory<ObjectArray<NK_IImage>>
	{
	@Override
	public ObjectArray<NK_IImage> create()
	    {
	    return new ObjectArray<NK_IImage>(factory);
	    }
	}
    }
