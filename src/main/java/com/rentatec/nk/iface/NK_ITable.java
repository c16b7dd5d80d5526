/*
 * A content element laid out in rows and columns, where getElement(row, column) returns the
 * NK_IContentElement of a cell.
 */
package com.rentatec.nk.iface;

public interface NK_ITable extends NK_IContentElement {
    public abstract int getRowCount();

    public abstract int getColumnCount();

    public abstract NK_IContentElement getElement(int row, int column);
}
