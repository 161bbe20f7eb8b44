/*
 * Builds the Gradle section of the dashboard summary. One pass over the Build's GradleTask events
 * counts the tasks and adds up total duration per project. Projects are then sorted by that total,
 * largest first, for a bar chart. Fixed rows show overall Gradle duration and the project and task
 * counts. A task breakdown section follows, and both chart sections show fallback text when empty.
 */
package com.alvero.youmonitor.gradle;

import com.alvero.deadlock.Formats;
import com.alvero.util.MutableLong;
import com.alvero.util.Assertions;
import com.alvero.youmonitor.dashboard.DashboardPanel2;
import com.alvero.youmonitor.dashboard.SummaryPanel;
import com.alvero.youmonitor.log.Build;
import com.alvero.youmonitor.log.EventIterator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.swing.JLabel;

public final class GradleSummary extends SummaryPanel {
    public GradleSummary(DashboardPanel2 panel) {
        super(panel);
        if (panel == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        Build profileData = panel.session;

        HashMap<String, MutableLong> byProject = new HashMap<>();
        int taskNumber = 0;
        for (GradleTask gradleTask : new EventIterator<>(profileData, GradleTask.class)) {
            taskNumber++;
            // Tasks with an empty project are keyed as "<root project>" through getProjectName.
            // Each project gets one counter, created on its first task.
            byProject.computeIfAbsent(gradleTask.getProjectName(), (Function<String, MutableLong>) s -> new MutableLong()).addValue(gradleTask.getTotalDuration());
        }

        ArrayList<Map.Entry<String, MutableLong>> sorted = new ArrayList<>(byProject.entrySet());
        // The comparison is negated so larger totals come first. For example, totals A=5 and B=9
        // sort as B, A.
        sorted.sort((o1, o2) -> -Assertions.compare(o1.getValue().getValue(), o2.getValue().getValue()));

        // "Projects" counts distinct project keys, so all empty-project tasks count as one
        // project.
        addRows("Gradle Summary",
            "Gradle duration", Formats.formatLongDuration(profileData.getStatus().getGradleTrend().getDuration()),
            "Projects", Formats.formatInteger(byProject.size()),
            "Tasks", Formats.formatInteger(taskNumber));

        addSectionWithFallback("Top Gradle Projects",
            createBarChart(sorted, e -> new JLabel(e.getKey()), e -> e.getValue().getValue()), "There are no Gradle projects");

        addSectionWithFallback("Top Gradle Tasks", buildBreakdown(profileData, GradleTask.class), "There are no Gradle tasks");
    }
}
