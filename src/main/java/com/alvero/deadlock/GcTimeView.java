/*
 * Builds the GC time view: a percentage chart whose single curve comes from gcTimeSeries, beside a
 * GcTimeTotals panel. gcTimeSeries takes the line style as a parameter; createView asks it for a
 * dominating line.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.obfuscator.timeline.TimeUnit2;
import com.alvero.chart.series.AxisLayout;
import com.alvero.chart.series.ChartBuilder;
import com.alvero.chart.series.CurveChart;
import com.alvero.chart.series.Series;
import com.alvero.chart.series.SeriesStyle;
import com.alvero.chart.series.TableSeries;
import com.alvero.youmonitor.dashboard.ChartColors;

import java.util.Collections;

public class GcTimeView {
  public static final String NOT_AVAILABLE_MESSAGE = "Not available in Silverlight";

  public static SplitPanel createView(final SnapshotDatabase profile, AxisLayout<SampleBlock> axisLayout) {
    if (profile == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (axisLayout == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    CurveChart<SampleBlock> curveChart = ChartBuilder.forSession(profile).setState(axisLayout).setTimeMode(TimeUnit2.PERCENTS).setFormatterName("GC time").build();
    // The curves are given as a supplier, which builds a new single-item list each time it is
    // called instead of fixing one list at creation.
    curveChart.setCurvesSupplier(() -> Collections.singletonList(gcTimeSeries(profile, SeriesStyle.DOMINATING_LINE)));
    TelemetryTotalsPanel gcTimeTotals = new GcTimeTotals(axisLayout, profile, "Time Spent in GC", null);
    SplitPanel splitPanel = new SplitPanel(curveChart, gcTimeTotals);
    if (splitPanel == null) throw new IllegalStateException("Method must not return null");
    return splitPanel;
  }

  public static Series<SampleBlock> gcTimeSeries(SnapshotDatabase profile, SeriesStyle lineStyle) {
    if (profile == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (lineStyle == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    // Table 9 here must match GcTimeTotals.getMetricIndex(), so that the curve and the totals
    // describe the same data.
    TableSeries series = new TableSeries(profile, lineStyle, ChartColors.ORANGE, "Time spent in GC", 9, 1);
    // The raw table values pass through GcTimePercentSeries, which divides by the processor count
    // and caps the result at 100. So the PERCENTS axis never receives a value above 100.
    GcTimePercentSeries percentSeries = new GcTimePercentSeries(series, profile);
    if (percentSeries == null) throw new IllegalStateException("Method must not return null");
    return percentSeries;
  }
}
