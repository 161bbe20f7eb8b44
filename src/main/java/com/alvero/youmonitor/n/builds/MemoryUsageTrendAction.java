/*
 * Build-menu trend for maximum memory use; the chart reads panel.session, which TrendAction
 * assigns before it calls createTrend.
 */
package com.alvero.youmonitor.n.builds;

import com.alvero.youmonitor.metrics.build.BuildMaxMemoryChart;
import com.alvero.youmonitor.metrics2.Trend;

class MemoryUsageTrendAction extends TrendAction {
  public MemoryUsageTrendAction(TrendsPanel trendsPanel, String label) {
    super(trendsPanel, label);
  }

  @Override
  protected Trend createTrend() {
    return new BuildMaxMemoryChart(panel.session);
  }
}
