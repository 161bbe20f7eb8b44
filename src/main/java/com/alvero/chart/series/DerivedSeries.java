/*
 * Turns a source series into per-interval values: valueAt reads two consecutive source values and
 * their timestamps, then passes the growth and the elapsed time to the subclass's combine.
 */
package com.alvero.chart.series;

import com.alvero.obfuscator.timeline.SampledRecordSource;

/**
 * A curve computed from another one, whose values are cumulative: each point combines the source's
 * growth since the previous point with the time between the two points. The first point, which
 * has no predecessor, is 0, and so is a point where the source went down.
 */
public abstract class DerivedSeries<RecordType> extends Series<RecordType> {
  protected final Series<RecordType> source;

  protected DerivedSeries(Series<RecordType> source) {
    super(source.axis, source.color, source.legendText);
    this.source = source;
    this.label = source.label;
  }

  protected abstract long combine(long value, long duration);

  @Override
  public void setDataSource(SampledRecordSource<RecordType> dataSource) {
    super.setDataSource(dataSource);
    // Forwarding keeps both series on one data source, so index i means the same record to each.
    source.setDataSource(dataSource);
  }

  @Override
  public long valueAt(int index) {
    if (index == 0) return 0;
    long delta = source.valueAt(index) - source.valueAt(index - 1);
    long duration = dataSource.getTimestamp(index) - dataSource.getTimestamp(index - 1);
    // Values 100 then 160 at timestamps 1000 and 1500 give combine(60, 500); a drop or equal
    // timestamps return 0 without calling combine.
    if (delta < 0 || duration <= 0) return 0;
    return combine(delta, duration);
  }
}
