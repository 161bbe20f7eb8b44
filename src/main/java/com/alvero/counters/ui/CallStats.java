/*
 * Turns announced call counters into a count chart and a duration chart, with titles and series
 * labels picked from the source name. setCounterValue fills the counter fields and records whether
 * durations are in milliseconds or microseconds. collect and buildDurationSeries read that unit,
 * so every counter must be announced before either runs. Each builder creates a new series object
 * on every call.
 */
package com.alvero.counters.ui;

import com.alvero.chart.series.AxisLayout;
import com.alvero.chart.series.Series;
import com.alvero.chart.series.SeriesInfo;
import com.alvero.chart.series.SeriesStyle;
import com.alvero.obfuscator.timeline.TimeUnit2;
import com.alvero.ui.laf.LafTheme;
import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

final class CallStats extends CounterSource {
  static final String NAME = "call";

  Counter count;
  Counter durationSum;
  Counter durationMax;
  Counter maxCallDetail;
  /**
   * Stays at milliseconds when no duration counter is announced. Both duration charts take their
   * unit from this field when they are built.
   */
  TimeUnit2 durationUnit = TimeUnit2.DURATION_MS;

  public CallStats(SnapshotDatabase snapshotDatabase, String name) {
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
    // Names outside these cases are ignored. A repeated name replaces the earlier Counter.
    switch (counterName) {
      case "count":
        count = new Counter(this, counterIndex);
        break;
      // The _ms and _mks names fill the same field and set the unit of the durations. If both are
      // announced, the one set last wins.
      case "duration_sum_ms":
      case "duration_sum_mks":
        durationSum = new Counter(this, counterIndex);
        // Example: announcing duration_sum_ms and then duration_max_mks leaves durationUnit at
        // DURATION_MKS, so both the sum and the max are charted as microseconds.
        durationUnit = counterName.endsWith("_mks") ? TimeUnit2.DURATION_MKS : TimeUnit2.DURATION_MS;
        break;
      case "duration_max_ms":
      case "duration_max_mks":
        durationMax = new Counter(this, counterIndex);
        durationUnit = counterName.endsWith("_mks") ? TimeUnit2.DURATION_MKS : TimeUnit2.DURATION_MS;
        break;
      case "max_call_detail":
        maxCallDetail = new Counter(this, counterIndex);
        break;
    }
  }

  private Series<SampleBlock> countHistogram() {
    Series series;
    series = new RateCounter(database, count, SeriesStyle.FILLED_HISTOGRAM, LafTheme.CLOSED,
            "Count", 0, 1);
    if (series == null) throw new IllegalStateException("Method must not return null");
    return series;
  }

  /**
   * Builds a fresh RatioCounter over count and durationSum on each call. The RatioRow in the
   * duration headers uses its own instance over the same counters.
   */
  public final Series<SampleBlock> averageDurationLine() {
    Series series;
    series = new CallAverageDurationLine(this, database, SeriesStyle.FILLED_HISTOGRAM, LafTheme.AVERAGE,
            "Average duration", 0, 1, new RatioCounter(count, durationSum));
    if (series == null) throw new IllegalStateException("Method must not return null");
    return series;
  }

  public final Series<SampleBlock> maxDurationLine() {
    Series series;
    series = new CallMaxDurationLine(this, database, SeriesStyle.NON_FILLED_HISTOGRAM, LafTheme.MAXIMUM,
            "Max duration", 0, 1);
    if (series == null) throw new IllegalStateException("Method must not return null");
    return series;
  }

  @Override
  public void collect(AxisLayout<SampleBlock> axisLayout, ArrayList<ChartPanel> charts) {
    if (axisLayout == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (charts == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    Series<SampleBlock> series = countHistogram();
    String countTitle;
    // Example: the name "SQL Statements" gives the title "Query Count", the row name "Queries" and
    // the duration title "Query Duration". "Slow Queries" keeps the titles "Count" and "Duration"
    // but gets the row name "Queries". "Incoming Requests" gets the row name "Requests".
    if (!name.equals("SQL Statements") && !name.equals("SQL PreparedStatements")) {
      countTitle = "Count";
    } else {
      countTitle = "Query Count";
    }
    ChartPanel chart = new ChartPanel(axisLayout, this, 0, countTitle, TimeUnit2.ABSOLUTE_PER_SEC,
            Collections.singletonList(series));
    String countName;
    if (name.endsWith("Requests")) {
      countName = "Requests";
      // The label is set on the same series object that was already passed to the chart in its
      // singleton list.
      series.label = new SeriesInfo("request", "requests");
    } else if (name.endsWith("Queries")
            || name.equals("SQL Statements")
            || name.equals("SQL PreparedStatements")) {
      countName = "Queries";
      series.label = new SeriesInfo("query", "queries");
    } else {
      // Other names leave the series label untouched.
      countName = "Count";
    }
    chart.header.addRow(new ValueRow(chart.header, countName, count));
    charts.add(chart);

    String durationName;
    if (!name.equals("SQL Statements") && !name.equals("SQL PreparedStatements")) {
      durationName = "Duration";
    } else {
      durationName = "Query Duration";
    }
    // The duration chart uses flags 1 and the unit chosen in setCounterValue, so the duration
    // counters must have been announced before this point.
    ChartPanel chart2 = new ChartPanel(axisLayout, this, 1, durationName, durationUnit,
            Arrays.asList(averageDurationLine(), maxDurationLine()));
    chart2.header.addRow(new RatioRow(chart2.header, "Average", new RatioCounter(count, durationSum)));
    chart2.header.addRow(new MaxRow(chart2.header, "Max", durationMax));
    charts.add(chart2);
  }

  /**
   * Builds the same duration chart as collect does, but with the caller's title, flags and source.
   * The series and header rows still read this object's counters, and counterSource goes only to
   * the ChartPanel.
   */
  public ChartPanel buildDurationSeries(CounterSource counterSource, AxisLayout<SampleBlock> axisLayout, String title, int flags) {
    if (counterSource == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (axisLayout == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    if (title == null) throw new IllegalArgumentException("Parameter 3 must not be null");

    ChartPanel chart = new ChartPanel(axisLayout, counterSource, flags, title, durationUnit,
            Arrays.asList(averageDurationLine(), maxDurationLine()));
    chart.header.addRow(new RatioRow(chart.header, "Average", new RatioCounter(count, durationSum)));
    chart.header.addRow(new MaxRow(chart.header, "Max", durationMax));

    if (chart == null) throw new IllegalStateException("Method must not return null");
    return chart;
  }
}
