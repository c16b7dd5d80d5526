/*
 * Describes one target: a settable name and target type, its NK_ILocation and a settable new flag.
 * NK_INaviKernel.createTarget builds one from a location.
 */
package com.rentatec.nk.iface;

public interface NK_ITarget extends NK_IObject {
    public abstract String getName();

    public abstract boolean setName(String name);

    public abstract NK_ILocation getLocation();

    public abstract NK_TargetType getTargetType();

    public abstract boolean setTargetType(NK_TargetType targettype);

    public abstract boolean isNew();

    public abstract boolean setNew(boolean isnew);
}
