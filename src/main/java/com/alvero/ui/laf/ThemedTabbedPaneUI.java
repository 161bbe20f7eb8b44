/*
 * Metal-based tabbed pane UI that paints only top-placed tabs in the theme's colors. A selected
 * tab is filled with a vertical gradient and merges into the content area. The content border's
 * top edge is drawn under it in the gradient's end color, and the other content edges are left
 * unpainted. Unselected tabs are split by short separator lines. The tab strip background is
 * filled before the superclass paints the tabs. Tabs with a custom tab component are sized from
 * that component's preferred size plus the tab insets.
 */
package com.alvero.ui.laf;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalTabbedPaneUI;

import com.alvero.util.UnexpectedValueException;

public class ThemedTabbedPaneUI extends MetalTabbedPaneUI {
  public static ComponentUI createUI(JComponent c) {
    return new ThemedTabbedPaneUI();
  }

  @Override
  protected int calculateTabHeight(int tabPlacement, int tabIndex, int fontHeight) {
    // With a tab component, the height is its preferred height plus the top and bottom tab insets.
    // For example, 20 + 2 + 2 = 24.
    Insets insets = getTabInsets(tabPlacement, tabIndex);
    Component c = tabPane.getTabComponentAt(tabIndex);
    if (c != null) {
      return c.getPreferredSize().height + insets.top + insets.bottom;
    }
    // Without a tab component, Metal's text and icon sizing applies.
    return super.calculateTabHeight(tabPlacement, tabIndex, fontHeight);
  }

  @Override
  protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics) {
    Insets insets = getTabInsets(tabPlacement, tabIndex);
    Component c = tabPane.getTabComponentAt(tabIndex);
    if (c != null) {
      return c.getPreferredSize().width + insets.left + insets.right;
    }
    return super.calculateTabWidth(tabPlacement, tabIndex, metrics);
  }

  @Override
  protected void paintContentBorderTopEdge(final Graphics gr,
                                           int tabPlacement,
                                           int selectedIndex,
                                           int x,
                                           final int y,
                                           int w,
                                           int h) {
    // Only TOP placement is painted here, and any other placement throws.
    if (tabPlacement != SwingConstants.TOP) {
      throw new IllegalArgumentException("tabPlacement isn't supported yet: " + tabPlacement);
    }

    RestoringGraphics2D g = new RestoringGraphics2D(gr);
    try {
      g.getAntialiasHint();

      TabbedPaneDefaults style = LafTheme.TABBED_PANE;

      // With no selected tab, a single border line spans the whole edge.
      if (selectedIndex == -1) {
        g.setColor(style.borderColor);
        g.drawLine(x, y, x + w - 1, y);
        return;
      }

      Rectangle selectedRect = getTabBounds(selectedIndex, calcRect);
      // When the selected tab's bottom lies above y, the tab doesn't touch this edge, so the line
      // is drawn unbroken.
      if (selectedRect.y + selectedRect.height < y) {
        g.setColor(style.borderColor);
        g.drawLine(x, y, x + w - 1, y);
        return;
      }

      g.setColor(style.borderColor);
      // The line is split at the selected tab: border color to its left, the gradient's end color
      // under it, and border color to its right. For x=0, w=300 and a tab at x=40 with width 80,
      // that gives border 0..40, tab color 41..118 and border 119..299.
      g.drawLine(x, y, selectedRect.x, y);

      g.setColor(style.tabGradient.second);
      g.drawLine(selectedRect.x + 1, y, selectedRect.x + selectedRect.width - 2, y);

      g.setColor(style.borderColor);
      g.drawLine(selectedRect.x + selectedRect.width - 1, y, x + w - 1, y);

      g.setColor(style.tabGradient.second);
      // A two-pixel band in the tab color follows at y+1 and y+2, closed by a border line at y+3,
      // so this edge is four pixels tall in all.
      g.fillRect(x, y + 1, w, 2);

      g.setColor(style.borderColor);
      g.drawLine(x, y + 3, x + w - 1, y + 3);
    } finally {
      g.restore();
    }
  }

  /**
   * Left, bottom and right content edges are deliberately left blank, so only the top edge is
   * drawn.
   */
  @Override
  protected void paintContentBorderLeftEdge(Graphics g,
                                            int tabPlacement,
                                            int selectedIndex,
                                            int x,
                                            int y,
                                            int w,
                                            int h) {
  }

  @Override
  protected void paintContentBorderBottomEdge(Graphics g,
                                              int tabPlacement,
                                              int selectedIndex,
                                              int x,
                                              int y,
                                              int w,
                                              int h) {
  }

  @Override
  protected void paintContentBorderRightEdge(Graphics g,
                                             int tabPlacement,
                                             int selectedIndex,
                                             int x,
                                             int y,
                                             int w,
                                             int h) {
  }

  /**
   * Paints the area where the tabs are.
   * In particular, it paints the background.
   */
  @Override
  protected void paintTabArea(Graphics g, int tabPlacement, int selectedIndex) {
    g.setColor(tabPane.getBackground());
    switch (tabPlacement) {
      case SwingConstants.TOP: {
        // The strip is filled in the pane background before super paints the tabs over it. Its
        // extent comes from the run count and the largest tab size.
        int height = calculateTabAreaHeight(tabPlacement, runCount, maxTabHeight);
        g.fillRect(0, 0, tabPane.getWidth(), height);
        break;
      }

      case SwingConstants.BOTTOM: {
        int height = calculateTabAreaHeight(tabPlacement, runCount, maxTabHeight);
        g.fillRect(0, tabPane.getHeight() - height, tabPane.getWidth(), tabPane.getHeight());
        break;
      }

      case SwingConstants.LEFT: {
        int width = calculateTabAreaWidth(tabPlacement, runCount, maxTabWidth);
        g.fillRect(0, 0, width, tabPane.getHeight());
        break;
      }
      // RIGHT placement and any unknown value throw instead of painting.
      case SwingConstants.RIGHT:
      default:
        throw new IllegalArgumentException("tabPlacement isn't supported yet: " + tabPlacement);
    }
    super.paintTabArea(g, tabPlacement, selectedIndex);
  }

  @Override
  protected void paintTabBackground(Graphics gr,
                                    int tabPlacement,
                                    int tabIndex,
                                    int x,
                                    int y,
                                    int w,
                                    int h,
                                    boolean isSelected) {
    // Only TOP placement is handled, and anything else throws UnexpectedValueException.
    if (tabPlacement != SwingConstants.TOP) {
      throw new UnexpectedValueException(tabPlacement);
    }

    Graphics2D g = (Graphics2D)gr;
    if (isSelected) {
      ColorPair gradient = LafTheme.TABBED_PANE.tabGradient;
      // The gradient runs from the first color at the tab's top to the second at its bottom. The
      // second color is the one paintContentBorderTopEdge uses, so the tab blends into the content
      // edge.
      g.setPaint(new GradientPaint(x, y, gradient.first, x, y + h, gradient.second));
      g.fillRect(x, y, w, h);
    }
    else {
      g.setColor(tabPane.getBackground());
      // Unselected tabs stop one pixel short at the right and bottom, leaving room for the
      // separator.
      g.fillRect(x, y, w - 1, h - 1);
    }
  }

  @Override
  protected void paintTabBorder(Graphics g,
                                int tabPlacement,
                                int tabIndex,
                                int x,
                                int y,
                                int w,
                                int h,
                                boolean isSelected) {
    if (SwingConstants.TOP != tabPlacement) {
      throw new UnexpectedValueException(tabPlacement);
    }

    TabbedPaneDefaults style = LafTheme.TABBED_PANE;

    if (isSelected) {
      g.setColor(style.borderColor);
      // The top line is inset one pixel at each end to round the corners off. No bottom line is
      // drawn, so the tab stays open into the content area.
      g.drawLine(x + 1, y, x + w - 2, y);
      g.drawLine(x, y + 1, x, y + h - 1);
      g.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 1);
    }
    else {
      // A tab directly left of the selected one gets no separator, because the selected tab's own
      // left border is drawn there. For example, with tab 3 selected, tab 2 has no separator.
      if (tabIndex + 1 != tabPane.getSelectedIndex()) {
        g.setColor(style.separatorColor);
        // The separator is shortened by three pixels at each end.
        g.drawLine(x + w - 1, y + 3, x + w - 1, y + h - 3);
      }
    }
  }

  @Override
  protected void paintFocusIndicator(Graphics g,
                                     int tabPlacement,
                                     Rectangle[] rects,
                                     int tabIndex,
                                     Rectangle iconRect,
                                     Rectangle textRect,
                                     boolean isSelected) {
    // doesn't draw any focus indicator
  }

  @Override
  protected LayoutManager createLayoutManager() {
    // Replaces the basic layout so that the selected tab is not padded.
    return new ThemedTabbedPaneLayout(this);
  }
}
