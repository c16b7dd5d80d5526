/*
 * Declares an indexed container of T that is only read: getCount gives the size and getArrayObject
 * returns the element at an index.
 */
package com.rentatec.nk.iface;

public interface NK_IObjectArray<T> extends NK_IObject {

    public abstract int getCount();

    public abstract T getArrayObject(int index);

}
