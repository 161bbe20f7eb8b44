/*
 * Reads cell values and depths by row and column, and assigns values into a row.
 */
package com.alvero.treetable;

public interface CellDataAccess<T> {
    Object valueAt(int row, int column);

    int depthAt(int row, int column);

    void assignValue(TreeTable<? extends T> owner, T row, int column);
}
