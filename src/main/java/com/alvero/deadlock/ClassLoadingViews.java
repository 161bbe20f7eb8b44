/*
 * Builds the class-loading telemetry view: a chart of loaded classes beside a form of values,
 * joined in a SplitPanel. createView takes its single curve from classLoadingSeries, which is
 * public so the same series can be used elsewhere. The form's two rows read the snapshot directly:
 * one gives the value at the time the form is showing, the other a total that does not depend on
 * time.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.ItemRef;
import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.Fonts;
import com.alvero.ui.Hyperlink;
import com.alvero.obfuscator.timeline.TimeUnit2;
import com.alvero.chart.series.AxisLayout;
import com.alvero.chart.series.CurveChart;
import com.alvero.chart.series.Series;
import com.alvero.chart.series.SeriesStyle;
import com.alvero.chart.series.TableSeries;
import com.alvero.n.calltree2.EventNavigator;
import com.alvero.youmonitor.dashboard.ChartColors;
import com.alvero.util.CleanupException;

import java.util.Collections;
import java.util.List;

public final class ClassLoadingViews {
  public static SplitPanel createView(SnapshotDatabase profile, final AxisLayout<SampleBlock> axisLayout) {
    if (profile == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (axisLayout == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    CurveChart<SampleBlock> curveChart = GraphUtils.createGraph(profile, axisLayout, TimeUnit2.ABSOLUTE, 1000, "Loaded classes");
    curveChart.setCurves(classLoadingSeries(profile));
    // The event table is looked up only when the link is clicked. A snapshot without a "Class
    // Loading" table still builds the view, and the missing data is reported through
    // CleanupException only on click.
    Hyperlink detailsLink = new Hyperlink("detail", "View individual class load and unload events", event -> {
      EventTable table = profile.getTableByName("Class Loading");
      if (table == null) {
        throw new CleanupException("This information is not available");
      }
      EventNavigator.showEvent(ItemRef.of(table));
    });
    detailsLink.setFont(Fonts.getItalicFont());
    TelemetryForm<SampleBlock> form = new TelemetryForm<>(axisLayout, "Classes", detailsLink);
    // Reads telemetry index 4, the same number the curve's TableSeries uses, at whatever time the
    // form is showing.
    form.addValueRow("Currently loaded:", profile, time -> Formats.formatValue(profile.getTelemetryValue(time, 4)));
    form.addSupplierRow("Total unloaded:", profile, () -> Formats.formatValue(profile.getCallCount(2)));
    form.layoutRows();
    SplitPanel splitPanel = new SplitPanel(curveChart, form);
    if (splitPanel == null) throw new IllegalStateException("Method must not return null");
    return splitPanel;
  }

  public static List<? extends Series<SampleBlock>> classLoadingSeries(SnapshotDatabase profile) {
    if (profile == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // One dominating cyan line over table 4; the returned list comes from
    // Collections.singletonList and cannot be changed.
    TableSeries classesSeries = new TableSeries(profile, SeriesStyle.DOMINATING_LINE, ChartColors.CYAN, "Loaded classes", 4, 1);
    List list = Collections.singletonList(classesSeries);
    if (list == null) throw new IllegalStateException("Method must not return null");
    return list;
  }
}
