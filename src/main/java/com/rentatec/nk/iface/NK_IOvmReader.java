/*
 * Declares a reader that checks a name for scenic routes and loads them from a file into an
 * NK_IObjectArray of NK_IScenicRoute.
 */
package com.rentatec.nk.iface;

public interface NK_IOvmReader extends NK_IObject {

    public abstract boolean hasScenicRoutes(String name);

    public abstract NK_IObjectArray<NK_IScenicRoute> loadScenicRoutes(String fileName);
}

//END-INTERFACE
