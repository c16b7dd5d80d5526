/*
 * Declares the base that many interfaces here extend: discard() plus int class and object
 * identifiers.
 */
package com.rentatec.nk.iface;

public interface NK_IObject {
    public void discard();

    public int getClassId();

    public int getObjectId();
}
