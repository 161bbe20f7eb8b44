/*
 * Fills the summary page of one opened build with titled sections. The sections are a status
 * table, a list of durations per build tool, and memory and CPU charts when the timeline builder
 * can produce them. The constructor appends them in that order to the list inherited from
 * SummaryPanel, and createComponent later stacks them in the same order. The timeline builder's
 * event and timeline listeners are wired to the owning DashboardPanel2's showEvents and
 * showTimeline methods.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.ui.CellKind;
import com.alvero.ui.RichLabel;
import com.alvero.ui.laf.LafTheme;
import com.alvero.deadlock.Formats;
import com.alvero.chart.series.AxisLayout;
import com.alvero.chart.series.CurveChart;
import com.alvero.util.Assertions;
import com.alvero.youmonitor.log.Build;
import com.alvero.youmonitor.log.LogStatus;
import com.alvero.youmonitor.log.SessionStats;
import com.alvero.youmonitor.log.TimingSummary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;

public class BuildSummaryPanel extends SummaryPanel {
    public BuildSummaryPanel(DashboardPanel2 build) {
        super(build);
        if (build == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        Build summaryBuild = build.session;

        SessionStats stats = summaryBuild.getStatus();
        // Label and value strings alternate here, and addStatusRows pairs them two at a time.
        // These rows follow a leading Status row whose icon comes from the build's config.
        addStatusRows("Build Summary",
                summaryBuild.getConfig(),
                "Start time", Formats.formatTimeOfDay(summaryBuild.getStartTime()),
                "End time", Formats.formatTimeOfDay(summaryBuild.getEndTime()),
                "Duration", Formats.formatLongDuration(summaryBuild.getDuration()),
                "Failed tests", Formats.formatInteger(stats.getErrorCount()) + " out of " + Formats.formatInteger(stats.getTestCount())
        );
        // buildDurations always holds at least the Build entry, so a non-null builder is passed
        // and the fallback text is not needed for this call.
        addSectionWithFallback("Durations", buildDurations(summaryBuild), "There are no build tools");

        TimelineBuilder timeline = new TimelineBuilder(summaryBuild, new AxisLayout<>());

        timeline.setEventsListener(build::showEvents);
        timeline.setTimelineListener(build::showTimeline);

        timeline.setBuildColor(LafTheme.ACCENT);

        // createTimeline may yield null; in that case no Memory section is added, and the CPU
        // series below is handled the same way.
        CurveChart memoryChart = timeline.createTimeline("com.alvero.memory");

        if (memoryChart != null) {
            addSection("Memory", memoryChart);
        }

        CurveChart cpuChart = timeline.createTimeline("com.alvero.cpu");

        if (cpuChart != null) {
            addSection("CPU", cpuChart);
        }
    }

    /**
     * Adds a Status row showing the status icon, then one row per pair of strings, with a colon
     * appended to each label. rows must have even length, because an odd count reads past the end
     * at rows[i + 1]. For example, the eight strings passed by the constructor give four rows
     * after the Status row.
     */
    protected void addStatusRows(String title, LogStatus status, String... rows) {
        if (title == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (status == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        if (rows == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }

        RichLabel statusLabel = new RichLabel(CellKind.COMPONENT);
        status.applyIcon(statusLabel);

        PairedComponentPanel statusRows = new PairedComponentPanel();
        statusRows.addPair(new JLabel("Status:"), statusLabel);
        for (int i = 0; i < rows.length; i += 2) {
            statusRows.addPair(new JLabel(rows[i] + ":"), new JLabel(rows[i + 1]));
        }

        addSection(title, statusRows);
    }

    /**
     * Collects the overall build duration, plus each build tool duration that is present, into one
     * map keyed by row label, then turns the entries into bar rows. Because the keys are fixed
     * labels, each tool contributes at most one row.
     */
    private static StatsPanelBuilder buildDurations(Build build) {
        if (build == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        long buildDuration = build.getDuration();

        SessionStats stats = build.getStatus();

        HashMap<String, Long> durations = new HashMap<>();

        durations.put("Build:", buildDuration);

        putIfPresent(durations, "Ant:", stats.getAntTrend());
        putIfPresent(durations, "Gradle:", stats.getGradleTrend());
        putIfPresent(durations, "Maven:", stats.getMavenTrend());
        putIfPresent(durations, "JUnit:", stats.getJunitTrend());
        putIfPresent(durations, "TestNG:", stats.getTestngTrend());

        ArrayList<Map.Entry<String, Long>> entries = new ArrayList<>(durations.entrySet());
        // Negating the comparison reverses the order of Assertions.compare. With an ascending
        // compare the longest duration leads, so Build 120 s, Gradle 90 s and JUnit 30 s come out
        // in that order whatever the HashMap iteration order was.
        entries.sort((entry1, entry2) -> -Assertions.compare(entry1.getValue(), entry2.getValue()));

        // createBarChart stops adding rows once the builder reports no room, so this sort decides
        // which entries get a bar.
        StatsPanelBuilder result = createBarChart(entries, entry -> new JLabel(entry.getKey()), Map.Entry::getValue);
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    /**
     * Tools whose timing reports no duration are skipped, so an absent tool produces no bar at
     * all. A null timing is rejected with an exception instead.
     */
    private static void putIfPresent(HashMap<String, Long> data, String label, TimingSummary timing) {
        if (label == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        if (timing == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }

        if (!timing.hasDuration()) {
            return;
        }

        data.put(label, timing.getDuration());
    }
}
