/*
 * Scroll bar with fast wheel scrolling enabled, whose unit increment is the current label font
 * size.
 */
package com.alvero.ui;

import javax.swing.JScrollBar;

public class FastScrollBar extends JScrollBar {
  public FastScrollBar(int n) {
    super(n);
    this.putClientProperty("JScrollBar.fastWheelScrolling", Boolean.TRUE);
  }

  @Override
  public void updateUI() {
    super.updateUI();
    // Recomputed here so that a font change after a look-and-feel switch updates the step.
    this.setUnitIncrement(Fonts.getLabelFont().getSize());
  }
}
