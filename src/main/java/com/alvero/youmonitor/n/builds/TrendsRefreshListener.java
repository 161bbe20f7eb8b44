/*
 * Passes each change reported by the trend manager to TrendsPanel.refresh, which rebuilds every
 * row and chart.
 */
package com.alvero.youmonitor.n.builds;

import com.alvero.youmonitor.metrics2.TrendListener;

class TrendsRefreshListener implements TrendListener {
  final TrendsPanel panel;

  TrendsRefreshListener(TrendsPanel panel) {
    this.panel = panel;
  }

  @Override
  public void onChanged() {
    panel.refresh();
  }
}
