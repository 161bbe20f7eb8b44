/*
 * Chart series reading one counter of a process Timeline. For each chart point, the inherited
 * dataSource maps the point index to a record index, and the value at the counter's column of that
 * sample is returned. For CPU counters, TimelineBuilder wraps this series in TotalTimePercentLine,
 * which turns the raw values into percentages.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.chart.series.SeriesStyle;
import com.alvero.chart.series.Series;
import com.alvero.youmonitor.metrics.Counter;
import com.alvero.youmonitor.metrics.Sample;
import com.alvero.youmonitor.metrics.Timeline;

import java.awt.Color;

class ProcessDataSeries extends Series<Sample>
{
  private final Timeline processData;
  private final Counter metric;


  public ProcessDataSeries(Timeline processData, Counter metric, SeriesStyle lineType, Color color, String title)
  {
    super(lineType, color, title);

    if (processData == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (metric == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    if (lineType == null) throw new IllegalArgumentException("Parameter 3 must not be null");
    if (color == null) throw new IllegalArgumentException("Parameter 4 must not be null");
    if (title == null) throw new IllegalArgumentException("Parameter 5 must not be null");
    
    
    this.processData = processData;
    this.metric = metric;
  }


  @Override
  public long valueAt(int index)
  {
    // The chart's point index is translated into the Timeline's record index first; reading
    // sampleAt with the point index directly would pick a different sample whenever the two
    // differ.
    int key = dataSource.getRecordIndex(index);
    return processData.sampleAt(key).valueAt(metric.index);
  }
}
