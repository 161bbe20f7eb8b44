/*
 * Lays out the builds view as three side-by-side columns: sidebar, separator and content. Side
 * margins widen to a sixth of the window when there is room. Both columns are sized from the
 * larger of their two preferred widths, so they share the space equally when it fits. The layout
 * reads the view's fields only while measuring or laying out.
 */
package com.alvero.youmonitor.n.builds;

import com.alvero.ui.SwingUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Window;

final class BuildsLayout implements LayoutManager {
  final BuildsView view;

  BuildsLayout(final BuildsView view) {
    this.view = view;
  }

  @Override
  public void addLayoutComponent(final String name, final Component comp) {
    // No named layout constraints.
  }

  @Override
  public Dimension minimumLayoutSize(final Container target) {
    // Reports the preferred size, so the view does not accept being made smaller than its
    // preferred size.
    return view.getPreferredSize();
  }

  @Override
  public void removeLayoutComponent(final Component comp) {
    // No named layout constraints.
  }

  /**
   * Uses the larger of the two preferred widths so that both columns can be given the same width.
   */
  private int sideWidth() {
    final Dimension sidebarSize = view.sidebar.getPreferredSize();
    final Dimension contentSize = view.contentPanel.getPreferredSize();

    return Math.max(sidebarSize.width, contentSize.width);
  }

  /**
   * Returns 0 before the view has a window. With a window 1200 wide, sides 300 and a separator 20,
   * the required width is 300*2+20+200 = 820, which is at most the maximum of 1000, so the gap is
   * 1200/6 = 200. Otherwise the gap falls back to `gapSize`.
   */
  private int computeGap() {
    final Window window = SwingUtil.getAncestor(Window.class, view);
    if (window == null) {
      return 0;
    }

    final int windowWidth = window.getWidth();
    final int wideGap = windowWidth / 6;
    final int sideWidths = sideWidth();
    final int separatorWidth = view.separator.getPreferredSize().width;

    final int minContent = windowWidth * 2 / 12;
    final int requiredSpace = sideWidths * 2 + separatorWidth + minContent;
    final int maxSpace = windowWidth * 10 / 12;

    // Use wide margins only when both columns fit with room to spare.
    return requiredSpace <= maxSpace ? wideGap : view.gapSize;
  }

  @Override
  public Dimension preferredLayoutSize(final Container target) {
    final Dimension sidebarSize = view.sidebar.getPreferredSize();
    final Dimension contentSize = view.contentPanel.getPreferredSize();

    // The height adds `verticalGap` to the taller column. The width counts the gap on both sides.
    return new Dimension(
        sidebarSize.width +
            view.separator.getPreferredSize().width +
            contentSize.width +
            computeGap() * 2,
        view.verticalGap + Math.max(sidebarSize.height, contentSize.height));
  }

  @Override
  public void layoutContainer(final Container parent) {
    final int width = parent.getWidth();
    final int height = parent.getHeight();

    final int gap = computeGap();
    final int availableSpace = width - 2 * gap;
    final int requestedSidebarWidth = sideWidth();
    final int separatorWidth = view.separator.getPreferredSize().width;
    final int sidebarWidth;
    final int contentWidth;

    // Continuing the example: width 1200 less 2*200 leaves 800. Since 620 ≤ 800, each column gets
    // (800-20)/2 = 390. If the columns do not fit, the sidebar keeps its requested width and the
    // content gets at least its preferred width, even when that overruns the container.
    if (requestedSidebarWidth * 2 + separatorWidth <= availableSpace) {
      sidebarWidth = (availableSpace - separatorWidth) / 2;
      contentWidth = sidebarWidth;
    } else {
      sidebarWidth = requestedSidebarWidth;
      contentWidth = Math.max(
          view.contentPanel.getPreferredSize().width,
          availableSpace - sidebarWidth - separatorWidth);
    }

    final int sidebarLeft = gap;
    final int separatorLeft = sidebarLeft + sidebarWidth;
    final int contentLeft = separatorLeft + separatorWidth;

    view.sidebar.setBounds(sidebarLeft, 0, sidebarWidth, height);
    view.separator.setBounds(separatorLeft, 0, separatorWidth, height);
    view.contentPanel.setBounds(contentLeft, 0, contentWidth, height);
  }

}
