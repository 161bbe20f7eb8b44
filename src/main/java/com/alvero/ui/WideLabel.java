/*
 * Label used by ProgressPanel2 whose size comes from its text measured in the label font rather
 * than its own font. This holds a steady minimum width and lets setHeightVisible collapse it
 * without taking it out of the layout.
 */
package com.alvero.ui;

import java.awt.Dimension;
import java.awt.FontMetrics;

import javax.swing.JLabel;

final class WideLabel extends JLabel {
  private boolean heightVisible;
  final ProgressPanel2 owner;

  WideLabel(ProgressPanel2 widePanel2) {
    this.owner = widePanel2;
  }

  @Override
  public Dimension getMinimumSize() {
    return getPreferredSize();
  }

  public void setHeightVisible(boolean bl) {
    this.heightVisible = bl;
  }

  @Override
  public Dimension getPreferredSize() {
    // Text 250 pixels wide yields width 400; text 520 pixels wide yields 520.
    FontMetrics fontMetrics = getFontMetrics(Fonts.getLabelFont());
    String string = getText();
    int n = string != null ? fontMetrics.stringWidth(string) : 0;
    // at least 400 pixels wide; zero height while hidden
    return new Dimension(Math.max(n, 400), this.heightVisible ? fontMetrics.getHeight() : 0);
  }
}
