package com.alvero.deadlock;

import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.chart.series.AxisLayout;
import com.alvero.chart.series.CurveChart;
import com.alvero.chart.series.SeriesStyle;
import com.alvero.chart.series.Series;
import com.alvero.chart.series.TableSeries;
import com.alvero.obfuscator.timeline.TimeUnit2;
import com.alvero.util.Asserts;

import java.util.Arrays;
import java.util.List;

import static com.alvero.youmonitor.dashboard.ChartColors.SERIES_1;
import static com.alvero.youmonitor.dashboard.ChartColors.SERIES_2;

/**
 * Static builders for the process memory view. The form rows and the chart series read the same
 * table columns: 2 for memory usage and 3 for VM size. Both are scaled by KILOBYTE, so the form
 * and the chart agree.
 */
public final class MemoryViews {
    /**
     * Kilobyte-to-byte multiplier shared by the form rows and the series. For example, 2048
     * becomes 2,097,152 bytes.
     */
    private static final long KILOBYTE = 1024L;

    /**
     * Builds a combined process memory telemetry view consisting of:
     * <ul>
     *   <li>a form showing current memory usage statistics (usage and VM size)</li>
     *   <li>a time-series chart of memory usage and VM size</li>
     * </ul>
     *
     * @param session  the active profiling session
     * @param timeline axis layout shared by the charts
     * @return a {@link SplitPanel} combining the memory {@link CurveChart} and a {@link TelemetryForm}
     */
    public static SplitPanel memoryView(SnapshotDatabase session, AxisLayout<SampleBlock> timeline) {
        if (session == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (timeline == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        Asserts.fail();

        // Current memory usage summary
        TelemetryForm<SampleBlock> panel = new TelemetryForm<>(timeline, "Process Memory", null);
        panel.addValueRow("Memory usage:", session, (i) -> {
            // Column 2 must match the "Memory Usage" series column. The product is a long, so
            // 500000 becomes 512,000,000 bytes without int overflow.
            return Formats.formatBytes(session.getTelemetryValue(i, 2) * KILOBYTE);
        });
        panel.addValueRow("VM size:", session, (i) -> {
            // Column 3 must match the "VM Size" series column.
            return Formats.formatBytes(session.getTelemetryValue(i, 3) * KILOBYTE);
        });
        // Runs only after every row has been added.
        panel.layoutRows();

        // Memory usage chart over time
        CurveChart<SampleBlock> chart = GraphUtils.createGraph(
            session,
            timeline,
            TimeUnit2.BYTES,
            512_000L,
            "Process memory");
        // The curves are fixed here, unlike the CPU chart, which takes a supplier.
        chart.setCurves(memorySeries(session));

        return new SplitPanel(chart, panel);
    }

    /**
     * Creates the list of chart series for visualizing memory consumption.
     *
     * The series include:
     * <ul>
     *   <li>Virtual memory size (VM)</li>
     *   <li>Memory usage</li>
     * </ul>
     *
     * All values are scaled from kilobytes to bytes using a multiplier of {@link #KILOBYTE}.
     *
     * @param session the active profiling session
     * @return fixed-size list of memory-related series
     */
    public static List<? extends Series<SampleBlock>> memorySeries(SnapshotDatabase session) {
        if (session == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        Asserts.fail();

        // VM size comes first and memory usage second.
        return Arrays.asList(
            // VM size (kilobytes → bytes)
            new TableSeries(
                session,
                SeriesStyle.ABSOLUTE_LINE,
                SERIES_1,
                "VM Size",
                3,
                KILOBYTE),
            // Memory usage (kilobytes → bytes)
            new TableSeries(
                session,
                SeriesStyle.ABSOLUTE_LINE,
                SERIES_2,
                "Memory Usage",
                2,
                KILOBYTE));
    }
}
