/*
 * Sidebar pane with two layouts. With collapsed true it shows the full section list and puts the
 * toggle button at the right. With collapsed false it hides the list, centres the button and
 * stacks the details label below it. The three children sit on separate JLayeredPane layers, so
 * the button paints over the details label and the label paints over the list. setContent supplies
 * the hyperlink that anchors the details label, and layoutDetails moves that label after each
 * layout or state change.
 */
package com.alvero.n.sidebar;

import com.alvero.ui.Hyperlink;
import com.alvero.ui.Spacing;
import com.alvero.ui.laf.ColoredBorder;
import com.alvero.ui.laf.LafTheme;
import com.alvero.n.tooltip.TooltipAnchor;
import com.alvero.n.tooltip.TooltipManager;
import com.alvero.util.Asserts;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

final class CollapsiblePane extends JLayeredPane {
  /**
   * margin and padding both equal one line height; padding is added to the list's preferred width.
   */
  static final int margin = Spacing.lineHeight.pixels;
  static final int padding = Spacing.lineHeight.pixels;
  private final EntryListPanel sectionsPane;
  private final RotatedLabel detailsPanel;
  static final int minWidth = 5;
  /**
   * Lower bound on the preferred width while collapsed is true; zero until setMinimumWidth is
   * called.
   */
  private int minimumWidth;
  private final static int spacing = 5;
  private final CollapseButton toggleButton;
  /**
   * Starts false, so the constructor's setCollapsed(true) gets past the early return and applies
   * the first state.
   */
  boolean collapsed;
  /**
   * Hyperlink of the selected item, or null; while it is null layoutDetails does nothing and the
   * details label is hidden.
   */
  Hyperlink anchor;

  public CollapsiblePane(final ItemGroup[] groups, final ArrayList<NamedItem> entries) {
    toggleButton = new CollapseButton(new ToggleListener(this));
    this.add(toggleButton, Integer.valueOf(2));
    final TooltipManager tm = TooltipManager.getInstance();
    tm.setTooltipAnchor(toggleButton, TooltipAnchor.RIGHT);
    sectionsPane = new EntryListPanel(groups, entries);
    add(sectionsPane, DEFAULT_LAYER);
    detailsPanel = new RotatedLabel(this);
    add(detailsPanel, Integer.valueOf(1));
    // Hides the details label until an item is selected.
    setContent(null);
    setOpaque(true);
    setBorder(new ColoredBorder(LafTheme.BORDER_COLOR, 0, 0, 0, 1));
    setCollapsed(true);
  }

  @Override
  public void updateUI() {
    super.updateUI();
    LafTheme.PANEL_BACKGROUND_THEME.applyBackground(this);
  }

  public void setMinimumWidth(final int minimumWidth) {
    this.minimumWidth = minimumWidth;
  }

  void setCollapsed(final boolean isCollapsed) {
    // The early return avoids restarting the button animation and relayout when the state does not
    // change.
    if (collapsed == isCollapsed) {
      return;
    }
    this.toggleButton.setExpanded(isCollapsed);
    this.collapsed = isCollapsed;
    // The list is visible exactly when collapsed is true.
    this.sectionsPane.setVisible(isCollapsed);
    TooltipManager.getInstance().setTooltipText(toggleButton, this.collapsed ? "Collapse" : "Expand");
    // revalidate only queues a layout, so layoutDetails is also called directly to move the
    // details label at once.
    revalidate();
    layoutDetails();
    repaint();
  }

  @Override
  public void doLayout() {
    final Insets insets = getInsets();
    final Dimension preferred = toggleButton.getPreferredSize();
    int y = insets.top + Spacing.lineHeight.pixels / 2;
    final int x;
    if (collapsed) {
      // Right-aligned, one line height in from the right inset.
      x = getWidth() - insets.right - Spacing.lineHeight.pixels - preferred.width;
    } else {
      x = (getWidth() - preferred.width) / 2;
    }
    toggleButton.setBounds(x, y, preferred.width, preferred.height);
    // The list fills the whole area inside the insets in both layouts.
    sectionsPane.setBounds(insets.left, insets.top, getWidth() - insets.left - insets.right, getHeight() - insets.top - insets.bottom);
    sectionsPane.validate();
    layoutDetails();
  }

  @Override
  public Dimension getMinimumSize() {
    // Minimum equals preferred, so an enclosing layout does not shrink the pane below its content.
    return getPreferredSize();
  }

  @Override
  public Dimension getPreferredSize() {
    if (collapsed) {
      final Dimension d = sectionsPane.getPreferredSize();
      d.width += padding;
      d.width = Math.max(minimumWidth, d.width);
      return d;
    } else {
      // In this state the size comes from the details label, which needs an anchor.
      if (anchor == null) {Asserts.fail();}
      final Dimension d = detailsPanel.getPreferredSize();
      final Insets insets = getInsets();
      d.width += insets.left + insets.right;
      d.height += insets.top + insets.bottom;
      return d;
    }
  }

  private Rectangle getAnchorBounds() {
    if (anchor == null) {Asserts.fail();}
    Rectangle rectangle = anchor.getBounds();
    // Only the location is converted into this pane's coordinates; width and height stay as the
    // anchor reports them.
    final Point point = SwingUtilities.convertPoint(anchor, 0, 0, this);
    rectangle.x = point.x;
    rectangle.y = point.y;
    return rectangle;
  }

  private void layoutDetails() {
    if (this.anchor == null) {
      return;
    }
    final Insets insets = this.getInsets();
    final Rectangle rectangle = getAnchorBounds();
    if (collapsed) {
      final double mul = 0.4;
      // Band around the anchor: with anchor height 20, totalMargin is (int)(20 * 0.4) = 8, so the
      // label starts 8 pixels above the anchor and is 20 + 16 = 36 high.
      final int totalMargin = (int) (rectangle.height * mul);
      detailsPanel.setBounds(insets.left, rectangle.y - totalMargin, getWidth() - insets.left - insets.right, rectangle.height + totalMargin * 2);
      // textOffset is the anchor's x relative to the label's left edge, which here is insets.left.
      detailsPanel.textOffset = rectangle.x - detailsPanel.getBounds().x;
    } else {
      final Dimension preferred = detailsPanel.getPreferredSize();
      // Placed half a line height below the toggle button, at full inner width and at its
      // preferred height.
      detailsPanel.setBounds(insets.left, toggleButton.getY() + toggleButton.getHeight() + Spacing.lineHeight.pixels / 2, getWidth() - insets.left - insets.right, preferred.height);
    }
  }

  public void setContent(Hyperlink label) {
    anchor = label;
    detailsPanel.setVisible(label != null);
    validate();
    layoutDetails();
    repaint();
  }
}
