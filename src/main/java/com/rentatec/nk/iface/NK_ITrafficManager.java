/*
 * Controls traffic handling. start takes an NK_IDataSensor and stop takes nothing, and auto mode
 * can be toggled. Avoidance preferences are set either per destination number or without one, and
 * a tolerable delay is kept as NK_Time. It also hands out the filter factory and new traffic
 * snapshots.
 */
package com.rentatec.nk.iface;

public interface NK_ITrafficManager extends NK_IObject {

    public abstract boolean getAutoMode();

    public abstract boolean setAutoMode(boolean autoMode);

    public abstract boolean start(NK_IDataSensor tmrdatasensor);

    public abstract boolean stop();

    public abstract boolean setPreference(NK_TrafficAvoidance avoidance, int destination_number);

    /**
     * Same as the overload above but without a destination_number.
     */
    public abstract boolean setPreference(NK_TrafficAvoidance newavoidancelevel);

    public abstract NK_TrafficAvoidance getPreference(int destination_number);

    public abstract boolean setTolerableDelay(NK_Time time);

    public abstract NK_Time getTolerableDelay();

    public abstract NK_ITrafficFilterFactory getTrafficFilterFactory();

    public abstract NK_ITrafficSnapshot createTrafficSnapshot();
}
