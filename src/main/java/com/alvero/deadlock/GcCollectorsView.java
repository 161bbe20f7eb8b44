/*
 * Builds the GC collector chart, with a combo that chooses all collectors, the minor one or the
 * major one. Each choice is a CollectorEntry whose sortKey is the table key to chart. Changing the
 * combo calls refresh, which replaces the chart's single curve and updates the totals panel.
 * collectorName and describeCollector turn a collector id into a readable label, using the
 * snapshot's "collector.name.<id>" property.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.ItemComboBox;
import com.alvero.ui.SwingUtils;
import com.alvero.obfuscator.timeline.TimeUnit2;
import com.alvero.chart.series.AxisLayout;
import com.alvero.chart.series.CurveChart;
import com.alvero.chart.series.Series;
import com.alvero.chart.series.SeriesStyle;
import com.alvero.chart.series.TableSeries;
import com.alvero.youmonitor.dashboard.ChartColors;
import com.alvero.util.UnexpectedValueException;

import java.util.Collections;

import javax.swing.DefaultComboBoxModel;

public class GcCollectorsView {
  final SnapshotDatabase profile;

  final ItemComboBox<CollectorEntry> collectorCombo;

  private final SplitPanel chart;

  private final CurveChart<SampleBlock> chartData;

  private final GcCollectorsTotals collectorsTotals;

  private final CollectorEntry allCollectors;

  final CollectorEntry minorCollector;

  final CollectorEntry majorCollector;

  public static SplitPanel createView(SnapshotDatabase profile, AxisLayout<SampleBlock> axisLayout) {
    if (profile == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (axisLayout == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    GcCollectorsView view = new GcCollectorsView(profile, axisLayout);
    SplitPanel splitPanel = view.chart;
    if (splitPanel == null) throw new IllegalStateException("Method must not return null");
    return splitPanel;
  }

  private static String collectorLabel(int i) {
    String str = "Collector " + i;
    if (str == null) throw new IllegalStateException("Method must not return null");
    return str;
  }

  private GcCollectorsView(SnapshotDatabase profile, AxisLayout<SampleBlock> axisLayout) {
    if (profile == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (axisLayout == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    this.profile = profile;
    // Keys 1000, 7 and 8 are the only ones collectorSeries accepts; any other key throws
    // UnexpectedValueException.
    this.allCollectors = new CollectorEntry("All (Minor + Major)", 1000);
    this.minorCollector = new CollectorEntry(collectorLabel(1), 7);
    this.majorCollector = new CollectorEntry(collectorLabel(2), 8);
    // collectorModel reads the three entry fields, so it must run after they are set.
    this.collectorCombo = new ItemComboBox<>(collectorModel());
    // The selection is set before the listener is registered, so refresh() cannot run while
    // chartData and collectorsTotals are still null.
    this.collectorCombo.setSelectedItem(this.allCollectors);
    SwingUtils.onItemChanged(this.collectorCombo, this::refresh);
    this.collectorsTotals = new GcCollectorsTotals(this, axisLayout);
    this.chartData = GraphUtils.createGraph(this.profile, axisLayout, TimeUnit2.ABSOLUTE_PER_SEC, 10, "GC count");
    this.chart = new SplitPanel(this.chartData, this.collectorsTotals);
    // The selection was made before the listener existed, so this explicit call draws the first
    // curve.
    refresh();
  }

  final DefaultComboBoxModel<CollectorEntry> collectorModel() {
    return SwingUtils.createComboBoxModel(new CollectorEntry[] { this.allCollectors, this.minorCollector, this.majorCollector });
  }

  /**
   * Falls back to "Collector <id>" when the snapshot has no name property, so the result is never
   * null. For example, id 3 with no property gives "Collector 3".
   */
  public static String collectorName(SnapshotDatabase profile, int collectorId) {
    if (profile == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    String name = describeCollector(profile, collectorId);
    if (name == null)
      name = collectorLabel(collectorId);
    if (name == null) throw new IllegalStateException("Method must not return null");
    return name;
  }

  /**
   * Checks exact names first, then substrings, in this order, so a name that contains both "Young"
   * and "Old" is reported as Minor. For example, "Young Space" gives "Minor ('Young Space')", and
   * a name X that matches nothing gives "Collector 'X'". Returns null only when the property is
   * missing.
   */
  static String describeCollector(SnapshotDatabase profile, int collectorId) {
    if (profile == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    String str = profile.getStringProperty("collector.name." + collectorId);
    if (str == null)
      return null;
    if ("Copy".equals(str) || "PS Scavenge".equals(str) || "J9 GC".equals(str) || "Dynamic GC"
      .equals(str) || "Mark and Sweep".equals(str) || "ParNew"
      .equals(str))
      return "Minor ('" + str + "')";
    if (str.contains("Young"))
      return "Minor ('" + str + "')";
    if ("MarkSweepCompact".equals(str) || "PS MarkSweep".equals(str) || "ConcurrentMarkSweep"
      .equals(str))
      return "Major ('" + str + "')";
    if (str.contains("Old"))
      return "Major ('" + str + "')";
    return "Collector '" + str + "'";
  }

  final CollectorEntry selectedCollector() {
    CollectorEntry selectedValue = this.collectorCombo.getSelectedValue();
    if (selectedValue == null) throw new IllegalStateException("Method must not return null");
    return selectedValue;
  }

  /**
   * Uses the selected entry's sortKey as the table key, then passes the snapshot's current depth
   * to the totals panel.
   */
  private void refresh() {
    CollectorEntry selectedCollector = selectedCollector();
    this.chartData.setCurves(Collections.singletonList(collectorSeries(this.profile, selectedCollector.sortKey)));
    int depth = this.profile.getDepth();
    this.collectorsTotals.updateLabels(this.profile, depth);
  }

  public static Series<SampleBlock> collectorSeries(SnapshotDatabase profile, int key) {
    if (profile == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (key != 7 && key != 8 && key != 1000)
      throw new UnexpectedValueException(key);
    TableSeries series = new TableSeries(profile, SeriesStyle.FILLED_HISTOGRAM, ChartColors.ORANGE, "Collections", key, 1);
    // The filled histogram is wrapped in RoundedRateSeries, so any positive count is shown as a
    // rate of at least 1.
    RoundedRateSeries rateSeries = new RoundedRateSeries(series);
    if (rateSeries == null) throw new IllegalStateException("Method must not return null");
    return rateSeries;
  }
}
