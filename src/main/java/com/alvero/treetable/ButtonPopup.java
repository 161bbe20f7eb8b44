/*
 * Places the header's button panel as an overlay on one column, picked by model index, and keeps
 * that column wide enough to hold it. detach moves the popup to view column 0 whenever its column
 * is hidden. computeBounds puts the panel at the left of that cell, centered vertically. refresh
 * raises the column's minimum width to reach the panel's right edge.
 */
package com.alvero.treetable;

import com.alvero.n.menu.OverlayPane;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

final class ButtonPopup extends HeaderPopup {
  final ColumnHeader header;

  public ButtonPopup(ColumnHeader header) {
    super(header, new HeaderButtonPanel(header), -1);

    this.header = header;

    // The offset passed to super is -1, so this picks the model index of view column 0, or keeps
    // -1 when the table has no columns.
    detach();
  }

  public void detach() {
    int offset = getOffset();

    if (!header.table.isColumnVisible(offset)) {
      setOffset(header.table.getColumnCount() > 0 ? header.table.convertColumnIndexToModel(0) : -1);
    }
  }

  @Override
  protected Rectangle computeBounds(OverlayPane overlayPane) {
    if (overlayPane == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    Rectangle rowBounds = rowBounds(overlayPane, getOffset());
    Insets cellInsets = header.headerRenderer.getCellInsets();
    rowBounds.height -= cellInsets.top + cellInsets.bottom;

    Dimension preferredSize = ((HeaderButtonPanel)component).getPreferredSize();

    Point overlayPaneLocation = overlayPane.convertPointAt(header, 0, 0);

    int x1 = rowBounds.x + cellInsets.left + ColumnHeader.cellPadding.left;
    int x2 = overlayPaneLocation.x + header.getWidth() - preferredSize.width - ColumnHeader.cellPadding.right;
    // The right limit is applied last and wins. With x1 at 283 and x2 at 258, x is 258.
    int x = Math.min(Math.max(x1, overlayPaneLocation.x), x2);
    int y = rowBounds.y + cellInsets.top + (int)((rowBounds.height - preferredSize.height) / 2.0);

    Rectangle rectangle = new Rectangle(x, y, preferredSize.width, preferredSize.height);
    if (rectangle == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return rectangle;
  }

  @Override
  public void refresh() {
    super.refresh();

    int offset = getOffset();
    int index = header.table.convertColumnIndexToView(offset);
    if (index == -1) {
      return;
    }

    int minWidth = 37;

    if (((HeaderButtonPanel)component).isShowing()) {
      Rectangle bounds = ((HeaderButtonPanel)component).getBounds();
      Rectangle ownerRowBounds = rowBounds(OverlayPane.from(component), offset);

      // Example: a panel at 103 with width 40, right padding 2 and the row at 100 gives 45, which
      // beats the floor of 37.
      minWidth = Math.max(bounds.x + bounds.width + ColumnHeader.cellPadding.right - ownerRowBounds.x, minWidth);
    }

    header.table.getColumnModel().getColumn(index).setMinWidth(minWidth);
  }}
