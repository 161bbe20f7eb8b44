/*
 * Trend preset that sets name and footer to "Duration" and the unit to DURATION_MS, which Trend
 * already uses by default.
 */
package com.alvero.youmonitor.metrics2;

import com.alvero.obfuscator.timeline.TimeUnit2;

public class DurationTrend extends Trend {
  public DurationTrend(TrendConfig config) {
    super(config);
    if (config == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    setName("Duration");
    setFooter("Duration");
    setUnit(TimeUnit2.DURATION_MS);
  }
}
