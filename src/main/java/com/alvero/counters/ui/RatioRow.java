/*
 * Header row showing a RatioCounter's part-to-total ratio over the sample range; it always uses
 * the range and ignores showCurrentValue.
 */
package com.alvero.counters.ui;

import com.alvero.obfuscator.timeline.SampledRecordSource;
import org.jetbrains.annotations.NotNull;

final class RatioRow extends TelemetryRow {
  private final RatioCounter ratio;
  final ChartHeader header;

  public RatioRow(ChartHeader header, @NotNull String name, @NotNull RatioCounter ratio) {
    super(header, name);
    this.header = header;
    this.ratio = ratio;
  }

  @Override
  public long computeValue(boolean showCurrentValue, int from, int to) {
    SampledRecordSource rs = header.chart.chart.getTimeIndex();
    return ratio.rangeRatio(rs, from, to);
  }
}
