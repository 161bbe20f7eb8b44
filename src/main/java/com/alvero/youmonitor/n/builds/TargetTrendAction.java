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
    // The trend is made here and handed to super(), which would otherwise call createTrend()
    // before these fields are set.
    super(trendsPanel, targetName, (Trend) targetMapper.apply(target));
    this.targetMapper = targetMapper;
    this.target = target;
  }

  @Override
  protected Trend createTrend() {
    return (Trend) targetMapper.apply(target);
  }
}
