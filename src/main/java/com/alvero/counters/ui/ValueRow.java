/*
 * Header row showing a counter either as its value at the last sample of the range, when
 * showCurrentValue is set, or as its change across the range.
 */
package com.alvero.counters.ui;

import com.alvero.obfuscator.timeline.SampledRecordSource;
import org.jetbrains.annotations.NotNull;

final class ValueRow extends TelemetryRow {
  private final Counter counter;
  final ChartHeader header;

  public ValueRow(ChartHeader header, @NotNull String name, @NotNull Counter counter) {
    super(header, name);
    this.header = header;
    this.counter = counter;
  }

  @Override
  public long computeValue(boolean showCurrentValue, int from, int to) {
    SampledRecordSource idx = header.chart.chart.getTimeIndex();
    return showCurrentValue ? counter.valueAt(idx, to - 1) : counter.rangeValue(idx, from, to);
  }
}
