/*
 * Runs the chart's original layout first, then pins the toolbar header to the top-right corner at
 * its preferred size. It reports empty preferred and minimum sizes, and component add and remove
 * do nothing.
 */
package com.alvero.chart.series;

import com.alvero.ui.Spacing;
import org.jetbrains.annotations.NotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

/**
 * Supports placement of the action panel
 */
final class OverlayLayout implements LayoutManager {

  private final LayoutManager delegate;
  private final ActionPanel header;

  public OverlayLayout(@NotNull CurveChart<?> model, @NotNull ActionPanel header) {
    // Captured once at construction; when it is null, only the header is placed.
    delegate = model.getLayout();
    this.header = header;
  }

  @Override
  public void layoutContainer(@NotNull Container parent) {
    if (delegate != null) {
      delegate.layoutContainer(parent);
    }

    Dimension pref = header.getPreferredSize();
    // Right-aligned, with a quarter-spacing inset from both the right and top edges.
    int right = parent.getWidth() - pref.width - Spacing.toPixels(0.25);
    int top = Spacing.toPixels(0.25);
    header.setBounds(right, top, pref.width, pref.height);
  }

  @Override
  public void addLayoutComponent(String name, Component comp) {
  }

  @Override
  public void removeLayoutComponent(Component comp) {
  }

  @NotNull
  @Override
  public Dimension preferredLayoutSize(Container parent) {
    return new Dimension();
  }

  @NotNull
  @Override
  public Dimension minimumLayoutSize(Container parent) {
    return new Dimension();
  }
}
