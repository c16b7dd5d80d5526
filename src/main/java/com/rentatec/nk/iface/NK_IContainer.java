/*
 * Content element that holds other elements, read through a count and an index.
 */
package com.rentatec.nk.iface;

public interface NK_IContainer extends NK_IContentElement {
    public abstract int getCount();

    public abstract NK_IContentElement getElement(int index);
}
