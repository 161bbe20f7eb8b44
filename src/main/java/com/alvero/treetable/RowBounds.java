/*
 * Pairs a row index with its bounding rectangle; the rectangle must not be null, and the row is
 * not checked.
 */
package com.alvero.treetable;

import java.awt.Rectangle;

@SuppressWarnings({"PackageVisibleField"})
final class RowBounds {
  public final Rectangle bounds;
  public final int row;

  public RowBounds (Rectangle bounds, int row) {
    if (bounds == null) throw new IllegalArgumentException ("Parameter 1 must not be null");
    this.bounds = bounds;
    this.row = row;
  }
}
