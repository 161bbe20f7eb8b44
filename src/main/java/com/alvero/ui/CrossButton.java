/*
 * Paints a fixed-size close cross with no button chrome and no focus. Colours are chosen on each
 * paint from the theme bound in the hierarchy and from the button model's pressed and rollover
 * states. Every size query returns the same fixed box, so layouts never stretch it. The three
 * listener methods all register ordinary action listeners.
 */
package com.alvero.ui;

import com.alvero.ui.theme.ThemeBinding;
import com.alvero.ui.theme.ThemeColors;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;

import javax.swing.ButtonModel;
import javax.swing.JButton;

/**
 * Small close button drawn as a cross of the given size. Its colours come from the ThemeColors
 * bound under {@link #style} on it or an ancestor, else the global one: primary normally, tertiary
 * under the mouse and accent while pressed; a filled button also gets a secondary disc under the
 * mouse.
 */
public class CrossButton extends JButton {
  /**
   * Key under which the ThemeColors are looked up in this component's hierarchy.
   */
  public static final String style = "CrossButton.style";

  private final int size;
  private final boolean filled;

  public CrossButton(int size, boolean filled, String tooltip) {
    this.size = size;
    this.filled = filled;
    setContentAreaFilled(false);
    setBorderPainted(false);
    setFocusable(false);
    // Rollover must be on for isRollover to change, and that state drives both the hover colour
    // and the disc.
    setRolloverEnabled(true);
    setOpaque(false);
    if (tooltip != null) {
      setToolTipText(tooltip);
    }
  }

  // Callers name the click listener in several ways; each is an action listener.

  public final void addCloseListener(ActionListener listener) {
    addActionListener(listener);
  }

  public final void addClickListener(ActionListener listener) {
    addActionListener(listener);
  }

  public final void onClick(ActionListener listener) {
    addActionListener(listener);
  }

  @Override
  public Dimension getPreferredSize() {
    Insets insets = getInsets();
    // Adds two pixels of margin around the cross on each side: size 10 gives a 14 by 14 box plus
    // the insets.
    int side = size + 4;
    return new Dimension(side + insets.left + insets.right, side + insets.top + insets.bottom);
  }

  @Override
  public Dimension getMinimumSize() {
    return getPreferredSize();
  }

  @Override
  public Dimension getMaximumSize() {
    return getPreferredSize();
  }

  @Override
  protected void paintComponent(Graphics g) {
    ThemeColors colors = ThemeBinding.requireInHierarchy(this, style);
    ButtonModel model = getModel();
    Graphics2D g2 = (Graphics2D) g.create();
    try {
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      Insets insets = getInsets();
      int w = getWidth() - insets.left - insets.right;
      int h = getHeight() - insets.top - insets.bottom;
      // Centres the cross inside the insets; with a width of 14, no insets and size 10, x is 2.
      int x = insets.left + (w - size) / 2;
      int y = insets.top + (h - size) / 2;
      if (filled && model.isRollover()) {
        g2.setColor(colors.getSecondary());
        // The disc spans size + 4, so it reaches two pixels beyond the cross on every side.
        g2.fillOval(x - 2, y - 2, size + 4, size + 4);
      }
      // Pressed takes precedence over rollover, which takes precedence over the normal colour.
      g2.setColor(model.isPressed() ? colors.getAccent() : model.isRollover() ? colors.getTertiary() : colors.getPrimary());
      g2.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
      g2.drawLine(x, y, x + size, y + size);
      g2.drawLine(x, y + size, x + size, y);
    } finally {
      g2.dispose();
    }
  }
}
