/*
 * A content element holding an image. It takes part in the visitor scheme through accept, and
 * fetches its image through a static Method numbered 0 built by Image.factory.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IContentVisitor;
import com.rentatec.nk.iface.NK_IImage;
import com.rentatec.nk.iface.NK_IImageElement;

public class ImageElement extends ContentElement implements NK_IImageElement
    {
    public static ResultFactory<ImageElement> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_IMAGEELEMENT.ordinal();
	}

    @Override
    public boolean accept(NK_IContentVisitor visitor)
	{
	// Passing this with its static type ImageElement picks the visitor's overload for this type,
	// and the visitor's boolean is returned unchanged.
	return visitor.visit(this);
	}

    @Override
    public NK_IImage getImage()
	{
	return getImage.query(this);
	}

    private static Method<Image> getImage = new Method<Image>(0, Image.factory);

    private static class Factory extends ObjectFactory<ImageElement>
	{
	@Override
	public ImageElement create()
	    {
	    return new ImageElement();
	    }
	}
    }
