/*
 * Overlay tied to one model column of a ColumnHeader, whose index is the offset passed to
 * AbstractOverlay. isActive keeps it hidden unless the header is showing, the table has width, the
 * column is visible and its header rectangle is non-empty. computeBounds centers the component
 * over the column with its bottom 8 pixels below the row's top.
 */
package com.alvero.treetable;

import com.alvero.n.menu.OverlayPane;
import com.alvero.ui.Spacing;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JComponent;

class HeaderPopup<K extends JComponent> extends AbstractOverlay<K> {
  final ColumnHeader header;

  public HeaderPopup(ColumnHeader header, JComponent component, int offset) {
    super(header, (K) component, offset);

    if (component == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    this.header = header;
  }

  @Override
  protected final boolean isActive() {
    if (!header.isShowing()) {
      return false;
    }

    if (header.table.getWidth() <= 0 || header.table.getHeight() < 0) {
      return false;
    }

    int offset = getOffset();
    if (offset == -1 || !header.table.isColumnVisible(offset)) {
      return false;
    }

    Rectangle r = header.getColumnHeaderRect(offset);
    return r.width != 0 && r.height != 0;
  }

  @Override
  protected Rectangle computeBounds(OverlayPane overlayPane) {
    if (overlayPane == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    Rectangle rowBounds = rowBounds(overlayPane, getOffset());
    Dimension preferredSize = component.getPreferredSize();

    int x = rowBounds.x + (rowBounds.width - preferredSize.width) / 2;
    x = Math.max(x, Spacing.toPixels(1));
    // The right limit is applied last and wins in a narrow pane. A row at x 100 with width 120 and
    // a 60-wide component gives x 130.
    x = Math.min(x, overlayPane.getWidth() - preferredSize.width - Spacing.toPixels(0.5));

    Rectangle rectangle = new Rectangle(
      x,
      rowBounds.y - preferredSize.height + 8,
      preferredSize.width,
      preferredSize.height
    );

    if (rectangle == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return rectangle;
  }
}
