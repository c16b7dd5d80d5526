/*
 * Grid of lanes addressed by row and column, together with a column count and an active row.
 */
package com.rentatec.nk.iface;

public interface NK_ILaneInfo extends NK_IObject {
    public abstract int getColumnCount();

    public abstract int getActiveRow();

    public abstract NK_ILane getLane(int row, int column);
}
