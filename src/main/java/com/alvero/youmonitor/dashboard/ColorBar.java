/*
 * Swing component that fills its whole bounds with the single color given at construction. StatRow
 * creates it as its bar and sets its size during layout.
 */
package com.alvero.youmonitor.dashboard;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

class ColorBar extends JComponent {
  @Override
  protected void paintComponent(Graphics g) {
    g.setColor(color);
    g.fillRect(0, 0, getWidth(), getHeight());
  }

  ColorBar(StatRow statRow, StatsPanelBuilder aBuilder, Color aColor) {
    row = statRow;
    owner = aBuilder;
    color = aColor;
  }

  final Color color;
  final StatsPanelBuilder owner;
  final StatRow row;
}
