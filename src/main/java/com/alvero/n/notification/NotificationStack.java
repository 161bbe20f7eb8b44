/*
 * Layered pane holding the visible notification views in show order, each on its own higher layer
 * so later ones paint on top, and laying them out right-aligned from the bottom up.
 */
package com.alvero.n.notification;

import com.alvero.ui.Spacing;
import org.jetbrains.annotations.NotNull;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;

final class NotificationStack extends JLayeredPane {
  /**
   * Gap between notifications, in spacing units.
   */
  static final double SPACING = 0.5;

  @NotNull
  private final ArrayList<JComponent> notifications = new ArrayList<>();
  private int nextLayer;

  public final void addNotification(@NotNull JComponent component) {
    // Removing first keeps a re-added view from being listed twice; it moves to the end.
    notifications.remove(component);
    notifications.add(component);
    // nextLayer only grows, so each added view lands on a layer above all earlier ones.
    add(component, Integer.valueOf(nextLayer));
    nextLayer += 1;
  }

  public final void removeNotification(@NotNull JComponent component) {
    remove(component);
    notifications.remove(component);
  }

  @Override
  public boolean contains(int x, int y) {
    for (int i = notifications.size() - 1; i >= 0; i -= 1) {
      if (notifications.get(i).getBounds().contains(x, y)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean isValidateRoot() {
    return true;
  }

  @Override
  public final Dimension getPreferredSize() {
    Dimension d = new Dimension();
    for (int i = 0, size = notifications.size(); i < size; i += 1) {
      JComponent child = notifications.get(i);
      Dimension size2 = child.getPreferredSize();
      // The stack is as wide as its widest notification
      d.width = Math.max(d.width, size2.width);
      d.height += size2.height;
    }

    int size = notifications.size();
    if (size > 0) {
      // Heights 50 and 40 with an 8-pixel gap give 98.
      d.height += (size - 1) * Spacing.toPixels(SPACING);
    }

    Insets insets = getInsets();
    d.width += insets.left + insets.right;
    d.height += insets.top + insets.bottom;
    return d;
  }

  @Override
  public void doLayout() {
    Insets insets = getInsets();
    int y = getHeight() - insets.bottom;
    int right = getWidth() - insets.right;
    for (int i = 0, size = notifications.size(); i < size; i += 1) {
      JComponent component = notifications.get(i);
      Dimension pref = component.getPreferredSize();
      y = y - pref.height;

      component.setBounds(
          right - pref.width,
          y,
          pref.width,
          pref.height
      );

      // Skip area drawn by previous notification, as we show notifications from bottom to top
      y = y - Spacing.toPixels(SPACING);
    }
  }
}
