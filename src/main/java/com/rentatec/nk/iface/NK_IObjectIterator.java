/*
 * Declares an iterator over T with next() and rewind(), where rewind returns a boolean.
 */
package com.rentatec.nk.iface;

public interface NK_IObjectIterator<T> extends NK_IObject {

    public abstract T next();

    public abstract boolean rewind();

}
