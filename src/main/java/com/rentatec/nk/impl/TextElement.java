/*
 * Exposes a text element's text, style and scope by forwarding each getter to a static Method
 * descriptor, which pairs an index with the factory that builds the typed result. getClassId
 * reports the InterfaceId ordinal, accept hands the element to a content visitor, and the nested
 * Factory supplies blank instances for the shared factory field.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IContentVisitor;
import com.rentatec.nk.iface.NK_ITextElement;
import com.rentatec.nk.iface.NK_TextScope;
import com.rentatec.nk.iface.NK_TextStyle;

public class TextElement extends ContentElement implements NK_ITextElement
    {
    public static ResultFactory<TextElement> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_TEXTELEMENT.ordinal();
	}

    @Override
    public boolean accept(NK_IContentVisitor visitor)
	{
	return visitor.visit(this);
	}

    @Override
    public String getText()
	{
	return getText.query(this);
	}

    @Override
    public NK_TextStyle getTextStyle()
	{
	return getTextStyle.query(this);
	}

    @Override
    public NK_TextScope getTextScope()
	{
	return getTextScope.query(this);
	}

    /**
     * Indices 0 to 2 follow the getter order above. Each EnumFactory receives every constant from
     * values(), so results are drawn from that set.
     */
    private static Method<String> getText = new Method<String>(0, StringFactory.factory);
    private static Method<NK_TextStyle> getTextStyle = new Method<NK_TextStyle>(1, new EnumFactory<NK_TextStyle>(NK_TextStyle.values()));
    private static Method<NK_TextScope> getTextScope = new Method<NK_TextScope>(2, new EnumFactory<NK_TextScope>(NK_TextScope.values()));

    private static class Factory extends ObjectFactory<TextElement>
	{
	@Override
	public TextElement create()
	    {
	    return new TextElement();
	    }
	}
    }
