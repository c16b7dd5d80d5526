/*
 * Describes one speed limit: its type, a speed value and an NK_SpeedLimitDependency.
 */
package com.rentatec.nk.iface;

public interface NK_ISpeedLimit extends NK_IObject {
    public abstract NK_SpeedLimitType getType();

    public abstract NK_Speed getValue();

    public abstract NK_SpeedLimitDependency getDependency();
} // END-INTERFACE
