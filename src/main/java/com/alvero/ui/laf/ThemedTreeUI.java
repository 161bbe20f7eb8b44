/*
 * Metal tree UI with three per-tree client properties: one can hide the connecting lines, and the
 * others can replace the expand and collapse icons. Lines that are shown are drawn dotted through
 * GraphicsUtils. The vertical ones are clamped to the clip first.
 */
package com.alvero.ui.laf;

import com.alvero.ui.ClientProperty;
import com.alvero.ui.GraphicsUtils;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalTreeUI;

import org.jetbrains.annotations.NotNull;

public final class ThemedTreeUI extends MetalTreeUI {
  /**
   * Lines are hidden only when a tree's value is Boolean.FALSE, and any other result keeps them.
   */
  public static final @NotNull ClientProperty<Boolean> lineVisibility = new ClientProperty<Boolean>();
  public static final @NotNull ClientProperty<Icon> expandedIcons = new ClientProperty<Icon>();
  public static final @NotNull ClientProperty<Icon> collapsedIcons = new ClientProperty<Icon>();

  public static ComponentUI createUI(JComponent c) {
    return new ThemedTreeUI();
  }

  private boolean isLineSuppressed(JComponent tree) {
    if (tree == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // An identity comparison with Boolean.FALSE, so only that exact instance suppresses lines.
    return lineVisibility.getOrDefault(tree) == Boolean.FALSE;
  }

  @Override
  protected void paintVerticalLine(Graphics g, JComponent tree, int x, int top, int bottom) {
    if (isLineSuppressed(tree)) {
      return;
    }

    Rectangle clipBounds = g.getClipBounds();
    // The line is clamped to the clip. For example, top 0 and bottom 500 with a clip at y=100,
    // height 200, becomes 100..300.
    top = Math.max(top, clipBounds.y);
    bottom = Math.min(bottom, clipBounds.y + clipBounds.height);

    // Nothing is drawn when the clipped range is empty.
    if (top < bottom) {
      GraphicsUtils.drawDottedVLine(g, x, top, bottom);
    }
  }

  @Override
  protected void paintHorizontalLine(Graphics g, JComponent tree, int y, int left, int right) {
    if (isLineSuppressed(tree)) {
      return;
    }

    GraphicsUtils.drawDottedHLine(g, left, y, right);
  }

  @Override
  public Icon getCollapsedIcon() {
    Icon icon = collapsedIcons.getOrDefault(tree);
    // Without a per-tree icon, Metal's icon is used.
    return icon != null ? icon : super.getCollapsedIcon();
  }

  @Override
  public Icon getExpandedIcon() {
    Icon icon = expandedIcons.getOrDefault(tree);
    return icon != null ? icon : super.getExpandedIcon();
  }
}
