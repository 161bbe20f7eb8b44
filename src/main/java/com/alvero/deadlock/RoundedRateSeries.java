/*
 * Divides each value by duration/1000, adds 0.5 and truncates; for example, 3 over 2000 gives 2.
 * Any positive value that comes out as 0, such as 1 over 5000, becomes 1.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.SampleBlock;
import com.alvero.chart.series.DerivedSeries;
import com.alvero.chart.series.Series;

final class RoundedRateSeries extends DerivedSeries<SampleBlock> {
  RoundedRateSeries(Series series) {
    super(series);
  }

  @Override
  protected long combine(long value, long duration) {
    long l = (long) (value / (duration / 1000.0D) + 0.5D);
    if (l != 0L)
      return l;
    return (value > 0L) ? 1L : 0L;
  }
}
