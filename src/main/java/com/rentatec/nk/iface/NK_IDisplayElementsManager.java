/*
 * Adds display elements given as strings, each call returning an int, and removes one element by
 * int id or removes them all.
 */
package com.rentatec.nk.iface;

public interface NK_IDisplayElementsManager extends NK_IObject {
    public abstract int addDisplayElement(String element);

    public abstract boolean removeAll();

    public abstract boolean removeDisplayElement(int id);
}
