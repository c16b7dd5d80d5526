/*
 * Branch object that reports its angle as a float and its branch type.
 */
package com.rentatec.nk.iface;

public interface NK_IBranch extends NK_IObject {
    public abstract float getAngle();

    public abstract NK_BranchType getType();
}
