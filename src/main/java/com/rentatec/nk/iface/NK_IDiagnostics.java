/*
 * Starts logging at the given level into the given path and answers with a boolean.
 */
package com.rentatec.nk.iface;

public interface NK_IDiagnostics extends NK_IObject {
    public abstract boolean startLogging(NK_LogLevel level, String path);
}
