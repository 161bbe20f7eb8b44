/*
 * A transparent BorderLayout panel holding at most one center and one south child, replacing each
 * on set, and able to revalidate and repaint both at once.
 */
package com.alvero.chart.series;

import java.awt.BorderLayout;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JPanel;

final class AxisPanel
  extends JPanel {

  public AxisPanel() {
    super(new BorderLayout());
  }

  final JComponent getCenter() {
    return center;
  }

  /**
   * The old child is removed before the new one is added so the slot never holds two components;
   * null just clears it.
   */
  final void setCenter(JComponent c) {
    if (center != null) remove(center);
    if (c != null) add(c, BorderLayout.CENTER);
    center = c;
    setOpaque(false);
  }

  /**
   * Left empty so no background is painted, matching setOpaque(false) in setCenter.
   */
  protected void paintComponent(Graphics g) { }

  final JComponent getSouth() {
    return south;
  }

  final void setSouth(JComponent c) {
    if (south != null) remove(south);
    if (c != null) add(c, BorderLayout.SOUTH);
    south = c;
  }

  final void refreshChildren() {
    if (center != null) {
      center.revalidate();
      center.repaint();
    }
    if (south != null) {
      south.revalidate();
      south.repaint();
    }
  }

  private JComponent center, south;
}
