/*
 * Build-menu trend for failed test count; TrendAction's constructor makes the chart once, and the
 * chart needs no session.
 */
package com.alvero.youmonitor.n.builds;

import com.alvero.youmonitor.metrics.build.FailedTestCountChart;
import com.alvero.youmonitor.metrics2.Trend;

class FailedTestCountTrendAction extends TrendAction {
  public FailedTestCountTrendAction(TrendsPanel trendsPanel, String label) {
    super(trendsPanel, label);
  }

  @Override
  protected Trend createTrend() {
    return new FailedTestCountChart();
  }
}
