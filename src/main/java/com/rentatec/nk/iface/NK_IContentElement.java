/*
 * Base of all content elements; accept hands the element to a visitor and returns the visitor's
 * boolean.
 */
package com.rentatec.nk.iface;

public interface NK_IContentElement extends NK_IObject {
    public abstract boolean accept(NK_IContentVisitor visitor);
}
