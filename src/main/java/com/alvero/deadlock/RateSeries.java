package com.alvero.deadlock;

import com.alvero.snapshot.SampleBlock;
import com.alvero.chart.series.DerivedSeries;
import com.alvero.chart.series.Series;
import com.alvero.util.Assertions;

final class RateSeries extends DerivedSeries<SampleBlock> {
  RateSeries(Series series) {
    super(series);
  }

  @Override
  protected long combine(long value, long duration) {
    // Example: value 3 and duration 2000 give 3 / 2000 / 1000, which rounds to 0, so the clamp
    // below returns 1.
    long l = Assertions.roundToLong((double) value / duration / 1000.0D);
    if (l != 0L)
      return l;
    // a non-zero count must never be shown as a zero rate
    return (value > 0L) ? 1L : 0L;
  }
}
