/*
 * A kernel advice, which can hand out its schematic junction view.
 */
package com.rentatec.nk.iface;

public interface NK_IAdvice extends NK_IObject {
    public abstract NK_ISchematicView getSchematicView();
}
