/*
 * Build-menu trend for average CPU usage; the chart reads panel.session, which TrendAction assigns
 * before it calls createTrend.
 */
package com.alvero.youmonitor.n.builds;

import com.alvero.youmonitor.metrics.build.BuildAverageCpuChart;
import com.alvero.youmonitor.metrics2.Trend;

class CpuUsageTrendAction extends TrendAction {
  public CpuUsageTrendAction(TrendsPanel trendsPanel, String label) {
    super(trendsPanel, label);
  }

  @Override
  protected Trend createTrend() {
    return new BuildAverageCpuChart(panel.session);
  }
}
