/*
 * Buffer that the application writes raw bytes into; NK_IGpsReceiver can be started from one.
 */
package com.rentatec.nk.iface;

public interface NK_IDataBuffer extends NK_IObject {
    public abstract boolean writeData(byte[] data);
}
