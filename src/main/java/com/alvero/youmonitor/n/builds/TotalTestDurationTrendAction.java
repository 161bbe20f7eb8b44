/*
 * Build-menu trend for total test duration; like the other fixed entries it needs no session and
 * is created only once.
 */
package com.alvero.youmonitor.n.builds;

import com.alvero.youmonitor.metrics.build.TotalTestDurationMetric;
import com.alvero.youmonitor.metrics2.Trend;

class TotalTestDurationTrendAction extends TrendAction {
  public TotalTestDurationTrendAction(TrendsPanel trendsPanel, String label) {
    super(trendsPanel, label);
  }

  @Override
  protected Trend createTrend() {
    return new TotalTestDurationMetric();
  }
}
