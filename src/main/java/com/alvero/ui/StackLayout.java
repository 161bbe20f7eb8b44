/*
 * Layout manager for the tab bar that stacks the owner's section panels from top to bottom at full
 * width, separated by half a line height. Panels come from owner.tabButtons rather than the
 * container's children, so add and remove do nothing. When the bar is too short, each panel is
 * scaled down proportionally but not below MIN_HEIGHT, and a shrunk panel gets its label text as a
 * tooltip.
 */
package com.alvero.ui;

import com.alvero.n.tooltip.TooltipManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

final class StackLayout implements LayoutManager {
  private static final int MIN_HEIGHT = 30;

  final TabsPanel owner;

  StackLayout(TabsPanel owner) {
    this.owner = owner;
  }

  @Override
  public void addLayoutComponent(String name, Component comp) {}

  @Override
  public void removeLayoutComponent(Component comp) {}

  @Override
  public Dimension preferredLayoutSize(Container c) {
    int maxWidth = 0;
    int totalHeight = 0;
    
    for (SectionPanel sectionPanel: owner.tabButtons) {
      Dimension preferredSize = sectionPanel.getPreferredSize();
      maxWidth = Math.max(maxWidth, preferredSize.width);
      totalHeight += preferredSize.height;
    }

    // n panels need n - 1 gaps; Math.max keeps the total at 0 when there are no panels.
    totalHeight += gap() * Math.max(owner.tabButtons.size() - 1, 0);
    Insets insets = owner.tabBar.getInsets();
    return new Dimension(maxWidth + insets.left + insets.right, totalHeight + insets.top + insets.bottom);
  }

  private int gap() {
    return Fonts.getTextMetrics().lineHeight / 2;
  }

  @Override
  public Dimension minimumLayoutSize(Container c) {
    if (c == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The minimum height is 0 so the bar can be squeezed; only the width is kept.
    Dimension preferred = preferredLayoutSize(owner.tabBar);
    return new Dimension(preferred.width, 0);
  }

  @Override
  public void layoutContainer(Container c) {
    if (c == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    Insets i = owner.tabBar.getInsets();

    final int gap = gap();
    int maxHeight = c.getHeight() - i.top - i.bottom - (owner.tabButtons.size() - 1) * gap;

    int preferredHeight = preferredLayoutSize(c).height - i.top - i.bottom - Math.max(owner.tabButtons.size() - 1, 0) * gap;
    // For example, 300 available pixels for 400 preferred gives a scale of 0.75, so a 40-pixel
    // panel becomes 30.
    double scale = maxHeight < preferredHeight ? Math.min((double) maxHeight / preferredHeight, 1.0) : 1.0;

    int y = i.top;
    int x = i.left;
    final int width = owner.tabBar.getWidth() - i.left - i.right;
    for (final SectionPanel sectionPanel: owner.tabButtons) {
      final int h = sectionPanel.getPreferredSize().height;
      // Rounds to the nearest pixel, and the 30-pixel floor wins over the scale.
      int height = Math.max((int) (h * scale + 0.5), MIN_HEIGHT);
      sectionPanel.setBounds(x, y, width, height);
      y += height + gap;

      // Passing null when the panel is not shrunk clears a tooltip set by an earlier layout.
      TooltipManager.getInstance().setTooltipText(sectionPanel, height < h ? sectionPanel.label.getText() : null);
    }
  }
}
