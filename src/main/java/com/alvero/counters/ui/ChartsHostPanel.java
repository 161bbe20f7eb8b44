/*
 * Holds the stacked chart panels: invalidating it resets the owner's cached widest plot width, and
 * each layout pass first gives that width to every visible chart header.
 */
package com.alvero.counters.ui;

import java.awt.LayoutManager;

import javax.swing.JPanel;

class ChartsHostPanel extends JPanel {
  final PerformanceChartsPanel owner;

  ChartsHostPanel(PerformanceChartsPanel owner, LayoutManager layout) {
    super(layout);
    this.owner = owner;
  }

  @Override
  public void invalidate() {
    super.invalidate();
    owner.layoutSync.reset();
  }

  @Override
  public void doLayout() {
    int width = owner.layoutSync.get();
    for (ChartPanel chartPanel : owner.chartList.getVisibleCharts()) {
      chartPanel.header.width = width;
      chartPanel.header.invalidate();
    }
    super.doLayout();
  }
}
