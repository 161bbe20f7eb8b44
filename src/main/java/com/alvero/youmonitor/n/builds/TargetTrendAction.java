package com.alvero.youmonitor.n.builds;

import com.alvero.youmonitor.metrics2.Trend;

import java.util.function.Function;

/**
 * An entry for one collected target. targetMapper turns target into its chart, and the result must
 * be a Trend.
 */
class TargetTrendAction extends TrendAction {
  final Function targetMapper;
  final Object target;

  public TargetTrendAction(
      TrendsPanel trendsPanel, String targetName, Function targetMapper, Object target) {
    // Assigned before super(): the TrendAction constructor already calls createTrend().
    this.targetMapper = targetMapper;
    this.target = target;
    super(trendsPanel, targetName);
  }

  @Override
  protected Trend createTrend() {
    return (Trend) targetMapper.apply(target);
  }
}
