/*
 * Chart series plotting one counter of a Timeline exactly as stored. TimelineBuilder uses it for
 * counters that are not CPU counters. Each value is found by mapping the chart index to a record
 * index through the inherited dataSource, then reading the counter's column of that sample.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.chart.series.SeriesStyle;
import com.alvero.chart.series.Series;
import com.alvero.youmonitor.metrics.Counter;
import com.alvero.youmonitor.metrics.Sample;
import com.alvero.youmonitor.metrics.Timeline;

import java.awt.Color;

class ProcessMetricSeries extends Series<Sample>
{
  final Timeline processData;
  final Counter metric;
  final TimelineBuilder owner;

  
  ProcessMetricSeries(TimelineBuilder owner, SeriesStyle lineType,
                      Color color, String title, Timeline processData, Counter metric)
  {
    super(lineType, color, title);
    this.owner = owner;
    this.processData = processData;
    this.metric = metric;
  }


  @Override
  public long valueAt(int index)
  {
    int key = dataSource.getRecordIndex(index);
    return processData.sampleAt(key).valueAt(metric.index);
  }
}
