/*
 * Thin stripe beside a chart that takes the theme's selection color when selected and otherwise
 * has a null background, so it shows its parent's background.
 */
package com.alvero.counters.ui;

import com.alvero.ui.laf.LafTheme;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;

final class SeparatorPanel extends JPanel {
  private boolean selected;

  SeparatorPanel() {
    setPreferredSize(new Dimension(5, 1));
  }

  void setSelected(boolean selected) {
    this.selected = selected;
    updateBackground();
  }

  @Override
  public void updateUI() {
    super.updateUI();
    // Re-applies the color after the UI delegate is reinstalled on a look-and-feel change.
    updateBackground();
  }

  private void updateBackground() {
    Color color = selected ? LafTheme.SELECTION : null;
    setBackground(color);
  }
}
