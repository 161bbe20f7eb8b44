/*
 * Builds the GC pauses view: a duration chart from the basic telemetry's gcPauses call stats, set
 * beside a form with pause count, maximum and average labels. Returns null when the gc-time
 * configuration flag is true or when there are no GC pause stats.
 */
package com.alvero.counters.ui;

import com.alvero.snapshot.ConfigProperties;
import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.deadlock.SplitPanel;
import com.alvero.deadlock.TelemetryForm;
import com.alvero.chart.series.AxisLayout;
import org.jetbrains.annotations.NotNull;

import javax.swing.JLabel;
import javax.swing.JPanel;

import static com.alvero.deadlock.Formats.formatDuration;

public class GcPanelFactory {

  public static JPanel createGcPanel(@NotNull SnapshotDatabase c, @NotNull AxisLayout<SampleBlock> b) {
    if (ConfigProperties.getBoolean("yjp.gc-time", false)) {
      return null;
    }
    CallStats gcPauses = BasicTelemetry.find(c).gcPauses;
    if (gcPauses == null) return null;
    ChartPanel chart = gcPauses.buildDurationSeries(gcPauses, b, "GC Pauses", 0);
    TelemetryForm<SampleBlock> t = new TelemetryForm<>(b, chart.getLabel(), null);
    JLabel pausesLabel = new JLabel(formatDuration(-1));
    JLabel maxPauseLabel = new JLabel(formatDuration(-1));
    JLabel avgPauseLabel = new JLabel(formatDuration(-1));
    // The updater is not kept in a variable; it receives the chart component as its owner, along
    // with the three labels it rewrites.
    new GcPauseUpdater(c, chart.chart, chart, maxPauseLabel, avgPauseLabel, gcPauses, pausesLabel);
    t.addRow("Pauses:", pausesLabel);
    t.addRow("Max duration:", maxPauseLabel);
    t.addRow("Avg. duration:", avgPauseLabel);
    t.layoutRows();
    return new SplitPanel(chart.chart, t);
  }
}
