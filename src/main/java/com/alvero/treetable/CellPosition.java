/*
 * Holds one tree-table cell as a node with its row, column, level and point, and gets that cell's
 * rectangle from the owning table when asked. The constructor rejects a null node or point and
 * calls fail() on any negative row, column or level.
 */
package com.alvero.treetable;

import static com.alvero.util.Asserts.fail;

import java.awt.Point;
import java.awt.Rectangle;

final class CellPosition {
  final TreeTable table;

  public final CellDataAccess node;
  public final int row;
  public final int column;
  public final int level;
  public final Point location;

  CellPosition(TreeTable table, CellDataAccess node, int row, int column, int level, Point location) {
    if (node == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (location == null) throw new IllegalArgumentException("Parameter 5 must not be null");
    this.table = table;

    this.node = node;
    if (row < 0) fail();
    this.row = row;
    if (column < 0) fail();
    this.column = column;
    if (level < 0) fail();
    this.level = level;
    this.location = location;
  }

  /** Always non-null. */
  public Rectangle getCellRect() {
    // The rectangle is fetched from the table on every call, so it reflects the table's current
    // layout rather than the layout at construction.
    Rectangle rectangle = table.getCellRect (row, column, true);
    if (rectangle == null) throw new IllegalStateException("Method must not return null");
    return rectangle;
  }
}
