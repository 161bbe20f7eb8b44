/*
 * One card of a CardPanel: the id it was added under, its component and the owning layout.
 * getBounds returns the bounds override while one is set, and otherwise the panel's content area
 * inside its insets and the layout's gaps.
 */
package com.alvero.ui;

import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CardEntry {
  final Object cardId;
  final JComponent component;
  @Nullable
  public Rectangle bounds;
  final CardLayoutManager layout;

  CardEntry(CardLayoutManager layout, @NotNull Object cardId, @NotNull JComponent component) {
    if (cardId == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (component == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    this.layout = layout;
    this.cardId = cardId;
    this.component = component;
  }

  @NotNull
  public final Rectangle getBounds() {
    if (bounds != null) {
        Rectangle rect = bounds;
        if (rect != null) {
          return rect;
        }
    } else {
      Insets insets = layout.panel.getInsets();
      // A 500x300 panel with insets of 10 and gaps of 5 and 4 gives x=15, y=14, width 470 and
      // height 272; each call builds a new Rectangle.
      Rectangle rect = new Rectangle(layout.horizontalGap + insets.left, layout.verticalGap + insets.top, layout.panel.getWidth() - (insets.left + insets.right + 2 * layout.horizontalGap), layout.panel.getHeight() - (insets.top + insets.bottom + 2 * layout.verticalGap));
      if (rect != null) {
          return rect;
        }
    }
    throw new IllegalStateException("Method must not return null");
  }
}
