/*
 * Build-menu trend for total test count; TrendAction's constructor creates it once, and every
 * later toggle reuses it.
 */
package com.alvero.youmonitor.n.builds;

import com.alvero.youmonitor.metrics.build.TotalTestCountMetric;
import com.alvero.youmonitor.metrics2.Trend;

class TotalTestCountTrendAction extends TrendAction {
  public TotalTestCountTrendAction(TrendsPanel trendsPanel, String label) {
    super(trendsPanel, label);
  }

  @Override
  protected Trend createTrend() {
    return new TotalTestCountMetric();
  }
}
