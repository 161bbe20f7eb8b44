/*
 * Derived series that turns raw CPU values per frame into a percentage of the host's capacity,
 * capped at 100.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.chart.series.DerivedSeries;
import com.alvero.chart.series.Series;
import com.alvero.util.Assertions;
import com.alvero.youmonitor.metrics.Sample;

class TotalTimePercentLine extends DerivedSeries<Sample>
{
  final int totalTime;
  final TimelineBuilder owner;

  TotalTimePercentLine(TimelineBuilder owner, Series<Sample> rawLine, int totalTime)
  {
    super(rawLine);
    this.owner = owner;
    this.totalTime = totalTime;
  }

  @Override
  protected long combine(long value, long frameSize)
  {
    // For example, value 3000 over a frame of 1000 with totalTime 4 gives 100*3000/4/1000 = 75.
    // Any result above 100 is clamped to 100.
    return Math.min(100, Assertions.round(100D * value / (double) totalTime / frameSize));
  }
}
