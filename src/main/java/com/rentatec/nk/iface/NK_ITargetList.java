/*
 * Holds an ordered list of targets plus a separate origin. Targets are addressed by an int index
 * to get, insert, remove and shift them, and the origin can be set or reset. The list is the input
 * to NK_IRouteCalculator.calculate and recalculate.
 */
package com.rentatec.nk.iface;

public interface NK_ITargetList extends NK_IObject {
    public abstract NK_ITarget getOrigin();

    public abstract boolean setOrigin(NK_ITarget target);

    public abstract boolean resetOrigin();

    public abstract int getCount();

    public abstract NK_ITarget getTarget(int index);

    public abstract boolean insertTarget(int index, NK_ITarget target);

    public abstract boolean insertTarget(int index, NK_ITarget target, int countryCode);

    public abstract boolean removeTarget(int index);

    /**
     * The offset argument is a boolean here, not a count.
     */
    public abstract boolean shiftTarget(int index, boolean offset);
} // END-INTERFACE
