/*
 * Build-menu trend for build duration; TrendAction calls createTrend once in its constructor and
 * keeps that chart for every later toggle.
 */
package com.alvero.youmonitor.n.builds;

import com.alvero.youmonitor.metrics.build.BuildDurationChart;
import com.alvero.youmonitor.metrics2.Trend;

class DurationTrendAction extends TrendAction {
  public DurationTrendAction(TrendsPanel pooledBulkDispatcher, String label) {
    super(pooledBulkDispatcher, label);
  }

  @Override
  protected Trend createTrend() {
    return new BuildDurationChart();
  }
}
