/*
 * Trend preset for counts: sets name and footer to "Count" and switches the unit from the duration
 * default to ABSOLUTE.
 */
package com.alvero.youmonitor.metrics2;

import com.alvero.obfuscator.timeline.TimeUnit2;

public class CountTrend extends Trend {
  public CountTrend(TrendConfig config) {
    super(config);
    if (config == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    setName("Count");
    setFooter("Count");
    setUnit(TimeUnit2.ABSOLUTE);
  }
}
