/*
 * Describes one header column: its current width, minimum and maximum bounds, alignment and
 * visibility, plus an abstract factory that each subclass implements to pick which child component
 * of a ThreadInfoPanel fills the column.
 */
package com.alvero.ui.timeline;

import com.alvero.treetable.HorizontalAlignment;
import com.alvero.ui.Spacing;

import javax.swing.JComponent;

abstract class Column {
  
  /**
   * Both bounds of every new column start at this value, so min and max are equal until a caller
   * changes them.
   */
  public static int DEFAULT_WIDTH = Spacing.toPixels(1.0);

  /**
   * Starts at zero, and nothing here clamps it between the minimum and maximum.
   */
  private int width;
  private HorizontalAlignment alignment = HorizontalAlignment.LEFT;
  private boolean visible = true;
  private int minWidth = DEFAULT_WIDTH;
  private int maxWidth = DEFAULT_WIDTH;

  public Column() {}

  public int getWidth() {
    return width;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public abstract JComponent createComponent(ThreadInfoPanel panel);

  public final HorizontalAlignment getAlignment() {
    if (alignment == null) throw new IllegalStateException("Method must not return null");
    
    return alignment;
  }
  
  /**
   * Null is rejected here, and the default is LEFT, so the null check in getAlignment cannot be
   * reached.
   */
  public void setAlignment(final HorizontalAlignment columnAlignment) {
    if (columnAlignment == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    this.alignment = columnAlignment;
  }
  
  public final boolean isVisible() {
    return visible;
  }

  public final void setVisible(final boolean visible) {
    this.visible = visible;
  }

  public final int getMinWidth() {
    return minWidth;
  }

  public final void setMinWidth(final int minWidth) {
    this.minWidth = minWidth;
  }

  public final int getMaxWidth() {
    return maxWidth;
  }

  public final void setMaxWidth(int maxWidth) {
    this.maxWidth = maxWidth;
  }
}
