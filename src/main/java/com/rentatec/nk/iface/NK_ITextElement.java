/*
 * A content element that carries text plus its NK_TextStyle and NK_TextScope.
 */
package com.rentatec.nk.iface;

public interface NK_ITextElement extends NK_IContentElement {
    public abstract String getText();

    public abstract NK_TextStyle getTextStyle();

    public abstract NK_TextScope getTextScope();
}
