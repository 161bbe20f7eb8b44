package com.alvero.deadlock;

import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.HelpHint;
import com.alvero.ui.HelpTopics;
import com.alvero.chart.series.AxisLayout;
import com.alvero.chart.series.ChartBuilder;
import com.alvero.chart.series.CurveChart;
import com.alvero.chart.series.SeriesStyle;
import com.alvero.chart.series.Series;
import com.alvero.chart.series.TableSeries;
import com.alvero.obfuscator.timeline.TimeUnit2;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.util.Assertions;

import java.util.ArrayList;
import java.util.List;

import static com.alvero.youmonitor.dashboard.ChartColors.SERIES_2;
import static com.alvero.youmonitor.dashboard.ChartColors.SERIES_4;

/**
 * Builders for the CPU telemetry chart and its summary panel. Column 10 holds total CPU time for
 * both the curve and CpuTimeTotals.
 */
public final class CpuTelemetry {
    /**
     * Combined CPU time series label (user + kernel).
     */
    public static final String TOTAL_LABEL = "CPU time (user + kernel)";
    /**
     * Kernel CPU time series label.
     */
    private static final String KERNEL_LABEL = "CPU time (kernel)";

    /**
     * Builds the CPU telemetry chart in percents; its curves are supplied by {@link #cpuSeries}.
     *
     * @param session  profiling session
     * @param timeline shared timeline axis
     * @return configured CPU chart
     */
    public static CurveChart<SampleBlock> cpuView(SnapshotDatabase session, AxisLayout<SampleBlock> timeline) {
        if (session == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (timeline == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        // Build chart over the shared timeline, values in percents
        CurveChart<SampleBlock> chart = ChartBuilder.forSession(session)
            .setState(timeline)
            .setTimeMode(TimeUnit2.PERCENTS)
            .setFormatterName("CPU time")
            .build();

        // Curves come through a supplier that calls cpuSeries, unlike the memory and thread
        // charts, which set a fixed list.
        chart.setCurvesSupplier(() -> cpuSeries(session));

        return chart;
    }

    /**
     * Creates chart series for CPU metrics.
     *
     * Order:
     * <ol>
     *   <li>GC time series (unless the session is limited)</li>
     *   <li>Kernel CPU (only if the kernel time string id is known)</li>
     *   <li>Total (user + kernel)</li>
     * </ol>
     *
     * @param session CPU telemetry source
     * @return ordered list of chart series
     */
    public static List<? extends Series<SampleBlock>> cpuSeries(SnapshotDatabase session) {
        if (session == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        ArrayList<Series<SampleBlock>> series = new ArrayList<>();

        if (session.isLimited()) {
            Assertions.fail();
        } else {
            // The GC series goes first and uses an additive renderer.
            series.add(GcTimeView.gcTimeSeries(session, SeriesStyle.ADDITIVE_LINE));
        }

        // Kernel CPU percentage series
        int timeKernelId = session.getOrAddStringId("tele.cpu_time_kernel_ms", false);

        // The kernel series is added only when a positive id is returned. Otherwise the list holds
        // just the GC and total series.
        if (timeKernelId > 0) {
            // The string id is passed negated, in contrast to the plain column numbers used
            // elsewhere. Keep the sign.
            TableSeries kernelTimeMs = new TableSeries(
                session,
                SeriesStyle.ABSOLUTE_LINE,
                SERIES_4,
                KERNEL_LABEL,
                -timeKernelId,
                1);

            series.add(new KernelCpuPercent(kernelTimeMs, session));
        }

        // Total CPU percentage (user + kernel)
        TableSeries cpuUsage = new TableSeries(
            session,
            SeriesStyle.DOMINATING_LINE,
            SERIES_2,
            TOTAL_LABEL,
            10,
            1);

        // Total is always added last. Its column 10 must stay in sync with
        // CpuTimeTotals.METRIC_CPU_TIME.
        series.add(new TotalCpuPercent(cpuUsage, session));

        return series;
    }

    /**
     * Creates the full CPU telemetry view including:
     *
     * <ul>
     *   <li>CPU chart (time series) — {@link #cpuView}</li>
     *   <li>CPU time summary panel — {@link CpuTimeTotals}</li>
     * </ul>
     *
     * @param session  profiling session
     * @param timeline shared timeline axis
     * @return composite panel with chart + summary
     */
    public static SplitPanel cpuTelemetry(SnapshotDatabase session, AxisLayout<SampleBlock> timeline) {
        // Input validation
        if (session == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (timeline == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        // Build main CPU chart
        CurveChart<SampleBlock> chart = cpuView(session, timeline);

        // Attach help hint
        ContextRegistry.addHint(
            chart,
            new HelpHint(
                HelpTopics.cpuTelemetry,
                "CPU telemetry"));

        // Build CPU time summary panel
        CpuTimeTotals timeTotals = new CpuTimeTotals(timeline, session, "CPU Time", null);

        // Combine chart + stats panel
        return new SplitPanel(chart, timeTotals);
    }
}
