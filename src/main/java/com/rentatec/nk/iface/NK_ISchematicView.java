/*
 * Gives a schematic view type and its branches as an NK_IObjectArray of NK_IBranch.
 */
package com.rentatec.nk.iface;

public interface NK_ISchematicView extends NK_IObject {
    public abstract NK_SchematicViewType getType();

    public abstract NK_IObjectArray<NK_IBranch> getBranches();
}
