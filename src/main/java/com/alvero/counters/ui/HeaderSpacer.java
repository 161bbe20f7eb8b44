/*
 * Reserves a one-pixel-high gap in the chart header whose width is read from the header's width
 * field at every layout; the minimum size is pinned to it so the grid cannot shrink it.
 */
package com.alvero.counters.ui;

import java.awt.Dimension;

import javax.swing.JLabel;

class HeaderSpacer extends JLabel {
  final ChartHeader header;
  final ChartPanel chart;

  HeaderSpacer(ChartHeader header, ChartPanel chart) {
    this.header = header;
    this.chart = chart;
  }

  @Override
  public Dimension getPreferredSize() {
    return new Dimension(header.width, 1);
  }

  @Override
  public Dimension getMinimumSize() {
    return getPreferredSize();
  }
}
