/*
 * Supplies the two hooks that TelemetryTotalsPanel declares: which telemetry column to show, and
 * how to print its value as a duration.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.chart.series.AxisLayout;

import javax.swing.JComponent;

/**
 * Displays the CPU time metric (user + kernel) in textual form, formatted as a duration.
 */
final class CpuTimeTotals extends TelemetryTotalsPanel {
    /**
     * CPU time metric index in telemetry data.
     */
    private static final int METRIC_CPU_TIME = 10;

    /**
     * Creates CPU time summary panel.
     *
     * @param timeline shared time axis layout
     * @param source   telemetry source
     * @param title    section title
     * @param hint     optional extra component
     */
    public CpuTimeTotals(
            AxisLayout<SampleBlock> timeline,
            SnapshotDatabase source,
            String title,
            JComponent hint) {
        // All layout and data reading is left to TelemetryTotalsPanel; this class only overrides
        // the two hooks.
        super(timeline, source, title, hint);
    }

    /**
     * Returns metric index used by this chart.
     *
     * @return CPU time metric
     */
    @Override
    protected int getMetricIndex() {
        // Index 10 is the column CpuTelemetry uses for the total CPU curve, so this panel and the
        // curve show the same metric.
        return METRIC_CPU_TIME;
    }

    /**
     * Formats CPU time value into human-readable duration.
     *
     * @param cpuTime CPU time value
     * @return formatted string
     */
    @Override
    protected String formatValue(int cpuTime) {
        // A null result from formatDuration is turned into an IllegalStateException, so callers
        // always receive a string.
        String s = Formats.formatDuration(cpuTime);
        // Failing here names the broken contract at the point it fails, instead of passing a null
        // on to the panel's text.
        if (s == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return s;
    }
}
