/*
 * Content element that carries an NK_IImage and is reached through a content visitor.
 */
package com.rentatec.nk.iface;

public interface NK_IImageElement extends NK_IContentElement {
    public abstract NK_IImage getImage();
}
