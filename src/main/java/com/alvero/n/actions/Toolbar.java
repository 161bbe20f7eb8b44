/*
 * Turns an action group into a strip of child components and keeps their item states current. The
 * group is flattened, and each item becomes a separator, a component the item supplies itself, or
 * a ToolbarButton. Each item is linked to its component as its peer. Children sit in one row or
 * column, with padding only around separators. The preferred size is computed with the same rules
 * as the layout, and the minimum and maximum sizes equal it. While the toolbar is in a component
 * hierarchy, a 700 ms timer calls beforeAction on every item with the current UiContext.
 */
package com.alvero.n.actions;

import com.alvero.n.binding.ContextFactory;
import com.alvero.n.binding.UiContext;
import com.alvero.ui.laf.LookAndFeel2;
import com.alvero.util.UnexpectedValueException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

public class Toolbar extends JComponent {
  private Dimension buttonSize;
  private Insets padding;
  private final Timer refreshTimer;
  /**
   * Same order as the child components; refreshItems walks this array, not the children.
   */
  private final ActionItem[] items;
  private final int orientation;

  public Toolbar(final ActionGroup actionGroup, final int orientation) {
    if (actionGroup == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    
    // Only HORIZONTAL or VERTICAL is accepted; any other value raises UnexpectedValueException.
    if ((orientation != SwingUtilities.HORIZONTAL) && (orientation != SwingUtilities.VERTICAL)) {
      throw new UnexpectedValueException(orientation);
    }
    
    // Padding applies only around separators; a horizontal bar gets 5 px on each side along the
    // row.
    padding = 
        orientation == SwingUtilities.HORIZONTAL
          ? new Insets(2, 5, 2, 5)
          : new Insets(2, 2, 2, 2);
    List<ActionItem> itemList = ActionUtils.buildFlatActionList(actionGroup);
    items = itemList.toArray(new ActionItem[0]);
    for (ActionItem item : items) {
      JComponent component;
      if (item.getActionType() == ActionType.SEPARATOR) {
        // The separator line runs across the bar's axis, so a horizontal toolbar gets a vertical
        // line.
        component = new JSeparator(
          orientation == SwingUtilities.HORIZONTAL
            ? SwingConstants.VERTICAL
            : SwingConstants.HORIZONTAL);
      } else if (item instanceof ComponentProvider) {
        ComponentProvider provider = (ComponentProvider) item;
        component = provider.getProvidedComponent();
        item.setPeer(component);
      } else {
        component = new ToolbarButton(item);
        item.setPeer(component);
        if (buttonSize != null) {
          component.setPreferredSize(buttonSize);
        }
      }
      add(component);
    }
    this.orientation = orientation;
    // periodically refreshes the item states while the toolbar is visible
    Timer refreshTimer = new Timer(700, e -> {
      if (isShowing()) {
        refreshItems();
      }
    });
    this.refreshTimer = refreshTimer;
    updateUI();
  }

  public final void setButtonSize(final Dimension buttonSize) {
    if (buttonSize == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    
    // Passing an equal size does nothing. Only ToolbarButton children are resized; separators and
    // supplied components keep their own preferred sizes.
    if (!buttonSize.equals(this.buttonSize)) {
      this.buttonSize = buttonSize;
      for (int i = getComponentCount() - 1; i >= 0; i--) {
        Component component = getComponent(i);
        if (component instanceof ToolbarButton) {
          component.setPreferredSize(buttonSize);
        }
      }
      // Preferred sizes changed, so the layout and the toolbar's own preferred size must be
      // recomputed.
      revalidate();
      repaint();
    }
  }

  public final void setPadding(final Insets insets) {
    if (insets == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    
      this.padding = insets;
      revalidate();
      repaint();
  }

  @Override
  protected void paintComponent(final Graphics graphics) {
    if (graphics == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    
    // Transparent toolbars, and the SYSTEM_COLORS theme, leave the background unpainted.
    if (!isOpaque()) {
      return;
    }

    if (LookAndFeel2.getCurrent() == LookAndFeel2.SYSTEM_COLORS) {
      return;
    }

    graphics.setColor(UIManager.getColor("ToolBar.background"));
    graphics.fillRect(0, 0, getWidth(), getHeight());
  }

  @Override
  public void doLayout() {
    final Insets insets = getInsets();
    final int componentCount = getComponentCount();
    // Example (horizontal, insets 0, padding 2/5/2/5, 24 px buttons, 2 px separator): the first
    // button is at x 0 and x becomes 24; the separator is placed at 29 and x becomes 36; the next
    // button starts at 36.
    if (orientation == SwingUtilities.HORIZONTAL) {
      int x = insets.left;
      final int height = getHeight();
      for (int i = 0; i < componentCount; i++) {
          Component component = getComponent(i);
        final Dimension size = component.getPreferredSize();
        if (component instanceof JSeparator) {
          x += padding.left;
          component.setBounds(
            x, insets.top + padding.top,
            size.width,
            height - insets.top - insets.bottom - padding.top - padding.bottom);
          x += size.width + padding.right;
        } else {
          // Buttons are centred across the bar; a child taller than the bar gets a negative y.
          component.setBounds(x, (height - size.height) / 2, size.width, size.height);
          x += size.width;
        }
      }
    } else {
      int y = insets.top;
      final int width = getWidth();
      for (int i = 0; i < componentCount; i++) {
          Component component = getComponent(i);
        final Dimension size = component.getPreferredSize();
        if (component instanceof JSeparator) {
          y += padding.top;
          component.setBounds(
            insets.left + padding.left,
            y,
            width - insets.left - insets.right - padding.left - padding.right,
            size.height);
          y += size.height + padding.bottom;
        } else {
          component.setBounds((width - size.width) / 2, y, size.width, size.height);
          y += size.height;
        }
      }
    }
  }

  @Override
  public Dimension getMinimumSize() {
    // Minimum and maximum both equal the preferred size, so layouts neither stretch nor shrink the
    // toolbar.
    Dimension result = getPreferredSize();
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  @Override
  public Dimension getMaximumSize() {
    Dimension result = getPreferredSize();
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  private int maxItemWidth() {
    int max = 0;
    final int componentCount = getComponentCount();
    for (int i = 0; i < componentCount; i++) {
      max = Math.max(max, getComponent(i).getPreferredSize().width);
    }
    return max;
  }

  private int maxItemHeight() {
    int max = 0;
    final int componentCount = getComponentCount();
    for (int i = 0; i < componentCount; i++) {
      max = Math.max(max, getComponent(i).getPreferredSize().height);
    }
    return max;
  }

  @Override
  public Dimension getPreferredSize() {
    final Insets insets = getInsets();
    // The sum mirrors doLayout: for the example above the width is 24 + 2 + 10 + 24 = 60 plus
    // insets.
    int width = insets.left + insets.right;
    int height = insets.top + insets.bottom;
    final int componentCount = getComponentCount();
    if (orientation == SwingUtilities.HORIZONTAL) {
      // The cross-axis size is the tallest child's height.
      height += maxItemHeight();
      for (int i = 0; i < componentCount; i++) {
          Component component = getComponent(i);
        width += component.getPreferredSize().width;
        if (component instanceof JSeparator) {
          width += padding.left + padding.right;
        }
      }
    } else {
      width += maxItemWidth();
      for (int i = 0; i < componentCount; i++) {
          Component component = getComponent(i);
        height += component.getPreferredSize().height;
        if (component instanceof JSeparator) {
          height += padding.top + padding.bottom;
        }
      }
    }
    Dimension result = new Dimension(width, height);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  @Override
  public void addNotify() {
    super.addNotify();
    // The timer runs only while the toolbar is in a hierarchy; removeNotify stops it before
    // detaching.
    refreshTimer.start();
  }

  @Override
  public void removeNotify() {
    refreshTimer.stop();
    super.removeNotify();
  }

  private void refreshItems() {
    // One context is fetched per tick and shared by all items.
    UiContext ctx = ContextFactory.current().getContext();
    for (ActionItem item : items) {
      item.beforeAction(ctx);
    }
  }
}
