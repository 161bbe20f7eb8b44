/*
 * Works out the owner's cached width as the largest preferred width among the visible charts'
 * scroll components, skipping charts that have none; with no such charts the result is 0.
 */
package com.alvero.counters.ui;

import com.alvero.util.CachedSize;

import javax.swing.JComponent;

final class MaxPreferredWidthTracker extends CachedSize {
  final PerformanceChartsPanel owner;

  MaxPreferredWidthTracker(PerformanceChartsPanel owner) {
    this.owner = owner;
  }

  @Override
  protected int compute() {
    int width = 0;
    for (ChartPanel p : owner.chartList.getVisibleCharts()) {
      JComponent plotter = p.chart.getScrollComponent();
      if (plotter != null) {
        int preferredWidth = plotter.getPreferredSize().width;
        width = Math.max(width, preferredWidth);
      }
    }
    return width;
  }
}
