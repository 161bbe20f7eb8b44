/*
 * A label whose preferred and minimum height is its font's line height times a fixed factor, with
 * a preferred width of 1.
 */
package com.alvero.ui;

import java.awt.Dimension;

import javax.swing.JLabel;

/**
 * Label with height being a scaled font height
 */
public class ScaledHeightLabel extends JLabel {
  private final double scale;
  private int height;

  /**
   * @param scale Scaling factor applied to the font height
   */
  public ScaledHeightLabel(double scale) {
    this.scale = scale;
    // JLabel's constructor already calls updateUI before scale is assigned, so the height computed
    // then uses 0; this call recomputes it with the real factor.
    updateHeight();
  }

  @Override
  public void updateUI() {
    super.updateUI();
    // A look-and-feel change can replace the font, so the height is recomputed.
    updateHeight();
  }

  private void updateHeight() {
    // Example: a 15-pixel line height with scale 1.5 gives 22.5, which the cast truncates to 22.
    height = (int)(getFontMetrics(getFont()).getHeight() * scale);
  }

  public Dimension getPreferredSize() {return new Dimension(1, height);}

  public Dimension getMinimumSize() {return getPreferredSize();}
}
