/*
 * Position source that is started from a scenario name or from an NK_IDataBuffer, can be stopped,
 * can be asked for its last position, and reports through attached position listeners.
 */
package com.rentatec.nk.iface;

public interface NK_IGpsReceiver extends NK_IObject {
    public abstract boolean attachListener(NK_IPositionListener listener);

    public abstract boolean detachListener(NK_IPositionListener listener);

    public abstract NK_IPosition getLastPosition();

    public abstract boolean start(String scenario);

    public abstract boolean start(NK_IDataBuffer buffer);

    public abstract boolean stop();
}
