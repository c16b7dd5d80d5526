/*
 * Describes one scenic route: a name, short and detailed content descriptions, and targets read by
 * index through getTargetCount and getTarget.
 */
package com.rentatec.nk.iface;

public interface NK_IScenicRoute extends NK_IObject {

    public abstract int getTargetCount();

    public abstract NK_ITarget getTarget(int index);

    public abstract String getName();

    public abstract NK_IContentElement getDescription();

    public abstract NK_IContentElement getDetailedDescription();
}

//END-INTERFACE
