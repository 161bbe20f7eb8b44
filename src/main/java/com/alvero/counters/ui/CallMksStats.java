/*
 * Turns announced microsecond call counters into two charts: a count chart, and a duration chart
 * with average and maximum series. setCounterValue must run for each counter name first, because
 * isEmpty, the series builders and collect read the fields it fills, and an unset field stays
 * null. collect adds the count chart first, then the duration chart made by buildDurationSeries.
 */
package com.alvero.counters.ui;

import com.alvero.chart.series.AxisLayout;
import com.alvero.chart.series.Series;
import com.alvero.chart.series.SeriesStyle;
import com.alvero.obfuscator.timeline.TimeUnit2;
import com.alvero.ui.laf.LafTheme;
import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

final class CallMksStats extends CounterSource {
  static final String NAME = "call_mks";

  Counter count;
  Counter durationSumMks;
  Counter durationMaxMks;
  Counter maxCallDetail;

  public CallMksStats(SnapshotDatabase snapshotDatabase, String name) {
    super(snapshotDatabase, name);
    if (snapshotDatabase == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (name == null) throw new IllegalArgumentException("Parameter 2 must not be null");
  }

  @Override
  protected boolean isEmpty() {
    // Only the count counter decides emptiness. The duration and detail counters are not
    // consulted.
    return count.endsEqual();
  }

  @Override
  public void setCounterValue(String counterName, int counterIndex) {
    if (counterName == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // Names that match no case fall through and are ignored. A repeated name replaces the earlier
    // Counter.
    switch (counterName) {
      case "count":
        count = new Counter(this, counterIndex);
        break;
      case "duration_sum_mks":
        durationSumMks = new Counter(this, counterIndex);
        break;
      case "duration_max_mks":
        durationMaxMks = new Counter(this, counterIndex);
        break;
      case "max_call_detail":
        maxCallDetail = new Counter(this, counterIndex);
        break;
    }
  }

  private Series<SampleBlock> countHistogram() {
    Series series;
    // Wraps the count counter in a RateCounter. The chart that holds it uses the ABSOLUTE_PER_SEC
    // unit.
    series = new RateCounter(database, count, SeriesStyle.FILLED_HISTOGRAM, LafTheme.CLOSED,
            "Count", 0, 1);
    if (series == null) throw new IllegalStateException("Method must not return null");
    return series;
  }

  private Series<SampleBlock> averageDurationLine() {
    Series series;
    // The average series gets its own RatioCounter over count and durationSumMks. The header row
    // in buildDurationSeries builds a second one over the same counters.
    series = new CallMksAverageDurationLine(this, database, SeriesStyle.FILLED_HISTOGRAM, LafTheme.AVERAGE,
            "Average duration", 0, 1, new RatioCounter(count, durationSumMks));
    if (series == null) throw new IllegalStateException("Method must not return null");
    return series;
  }

  private Series<SampleBlock> maxDurationLine() {
    Series series;
    // Uses NON_FILLED_HISTOGRAM, while the average series uses FILLED_HISTOGRAM. Both go into one
    // duration chart.
    series = new CallMksMaxDurationLine(this, database, SeriesStyle.NON_FILLED_HISTOGRAM, LafTheme.MAXIMUM,
            "Max duration", 0, 1);
    if (series == null) throw new IllegalStateException("Method must not return null");
    return series;
  }

  @Override
  public void collect(AxisLayout<SampleBlock> axisLayout, ArrayList<ChartPanel> charts) {
    if (axisLayout == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (charts == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    final String title = "Count";
    // The count chart uses flags 0 and the duration chart uses 1. The count chart is added first,
    // which fixes their order in charts.
    ChartPanel chart = new ChartPanel(axisLayout, this, 0, title, TimeUnit2.ABSOLUTE_PER_SEC,
            Collections.singletonList(countHistogram()));
    final String rowTitle = "Count";
    chart.header.addRow(new ValueRow(chart.header, rowTitle, count));
    charts.add(chart);
    charts.add(buildDurationSeries(this, axisLayout, "Duration", 1));
  }

  /**
   * The series and header rows always read this object's counters. counterSource, flags and title
   * go only to the ChartPanel. The unit is fixed at DURATION_MKS, unlike CallStats, which follows
   * the announced suffix.
   */
  public ChartPanel buildDurationSeries(CounterSource counterSource, AxisLayout<SampleBlock> axisLayout, String title, int flags) {
    if (counterSource == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (axisLayout == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    if (title == null) throw new IllegalArgumentException("Parameter 3 must not be null");

    ChartPanel chart = new ChartPanel(axisLayout, counterSource, flags, title, TimeUnit2.DURATION_MKS,
            Arrays.asList(averageDurationLine(), maxDurationLine()));
    // The header shows the average through a RatioRow over count and durationSumMks, and the max
    // through a MaxRow over durationMaxMks.
    chart.header.addRow(new RatioRow(chart.header, "Average", new RatioCounter(count, durationSumMks)));
    chart.header.addRow(new MaxRow(chart.header, "Max", durationMaxMks));

    if (chart == null) throw new IllegalStateException("Method must not return null");
    return chart;
  }
}
