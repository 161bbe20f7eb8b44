/*
 * Abstract clickable icon component. Subclasses assign icon and hoverIcon; the attached mouse
 * listener flips hovered and calls fireAction on a left click. Painting centers whichever icon
 * matches the hover state inside the insets. Minimum, maximum and preferred sizes all equal the
 * normal icon plus insets, so layouts cannot stretch or shrink it.
 */
package com.alvero.ui;

import com.alvero.util.Asserts;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JComponent;

public abstract class IconButton extends JComponent {
  /**
   * The listener is attached here, so every subclass reacts to hover and clicks without further
   * setup.
   */
  protected IconButton() {
    setFocusable(false);
    addMouseListener(new IconButtonMouseListener(this, null));
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }

  /**
   * Any call throws, so refreshing the look and feel of a component tree that contains this button
   * fails here.
   */
  public void updateUI() {
    throw new UnsupportedOperationException();
  }

  public final void addActionListener(final ActionListener listener) {
    if (listener == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    listeners.add(listener);
  }

  final void fireAction() {
    for (ActionListener listener : listeners) {
      listener.actionPerformed(new ActionEvent(this, -1, null));
    }
  }

  protected final void paintComponent(final Graphics g) {
    Icon icon = hovered ? this.hoverIcon : this.icon;
    if (icon == null) {
      Asserts.fail();
    }
    Insets insets = getInsets();
    // Centers within the area inside the insets. For example, width 30, insets 2 left and 2 right
    // and a 16-pixel icon give x = 2 + (30 - 16 - 4) / 2 = 7.
    icon.paintIcon(this, g,
      insets.left + (getWidth() - icon.getIconWidth() - insets.left - insets.right) / 2,
      insets.top + (getHeight() - icon.getIconHeight() - insets.top - insets.bottom) / 2
    );
  }

  public final Dimension getMinimumSize() {
    return getPreferredSize();
  }

  public final Dimension getMaximumSize() {
    return getPreferredSize();
  }

  /**
   * Measures only icon, so it must be set before layout; hoverIcon is not measured and is centered
   * in the same space.
   */
  public final Dimension getPreferredSize() {
    Insets insets = getInsets();
    return new Dimension(insets.left + icon.getIconWidth() + insets.right, insets.top + icon.getIconHeight() + insets.bottom);
  }

  private final ArrayList<ActionListener> listeners = new ArrayList<>(1);
  protected Icon icon;
  protected Icon hoverIcon;
  boolean hovered;
}
