/*
 * Models one Gradle task event, named by its project path and task name. It can carry a skip
 * message read from its attributes. The project and task name build the label, the detail line,
 * the report rows and the keys of the task's two trends. The skip message adds a report row only
 * when it was set.
 */
package com.alvero.youmonitor.gradle;

import com.alvero.ui.Icons;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.util.ReportBuilder;
import com.alvero.util.StringUtils;
import com.alvero.youmonitor.Attributes;
import com.alvero.youmonitor.EventFilter;
import com.alvero.youmonitor.metrics.build.GradleTaskCountMetric;
import com.alvero.youmonitor.metrics.build.GradleTaskData;
import com.alvero.youmonitor.metrics.build.GradleTaskDurationMetric;
import com.alvero.youmonitor.metrics.build.TaskKey;
import com.alvero.youmonitor.metrics2.Trend;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public final class GradleTask extends GradleEvent {
    private static final Icon taskIcon = Icons.cachedEntry(GradleEvent.icon, "Gradle task");
    public static final EventFilter taskFilter = event -> event instanceof GradleTask;
    /**
     * Kept as given by the factory and may be empty. getProjectName substitutes a display name in
     * that case.
     */
    private final String project;

    public final String taskName;
    /**
     * Stays null unless applyAttributes sees the "skipped" flag.
     */
    public String skipReason;

    public GradleTask(long timestamp, String taskName, String project) {
        super(timestamp);
        if (taskName == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        if (project == null) throw new IllegalArgumentException("Parameter 3 must not be null");
        this.taskName = taskName;
        this.project = project;
    }

    @Override
    public void applyAttributes(Attributes a) {
        if (a == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        super.applyAttributes(a);
        if (a.getFlag("skipped")) {
            // The message goes through trimToNull, and fillReport adds a "Skipped" row only when
            // the stored value is not null.
            skipReason = StringUtils.trimToNull(a.getText("skipMessage"));
        }
    }

    @Override
    public String describe() {
        String result = "Gradle task";
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    @Override
    public void fillReport(ReportBuilder report) {
        if (report == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        report.add("Task name", taskName);
        // The report uses the display name, so an empty project appears as "<root project>".
        report.add("Project", getProjectName());
        if (skipReason != null) {
            report.add("Skipped", skipReason);
        }
    }

    @Override
    public void writeDetails(RichLabel r, Object locator) {
        if (r == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        r.addIcon(taskIcon);
        r.addSpacing(Spacing.small);
        // Uses the raw project: project ":app" with task "compileJava" shows ":app:compileJava".
        // The locator argument is not used.
        r.appendText(getProject() + ":" + taskName);
    }

    @Override
    public String getLabel() {
        // An empty project gives a label such as ":compileJava", while getProjectName would give
        // "<root project>".
        String result = getProject() + ":" + taskName;
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    public String getProject() {
        String result = project;
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    public String getProjectName() {
        // If defaultIfEmpty returns its default for an empty project, tasks of the root build are
        // reported under "<root project>".
        String result = StringUtils.defaultIfEmpty(project, "<root project>");
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    /**
     * Both trends are keyed by the raw project and task name, so tasks with the same pair share
     * trend data. A fresh list is built on each call.
     */
    @Override public final List<? extends Trend> getTrends() {
        ArrayList<Trend> result = new ArrayList<>(2);
        result.add(new GradleTaskDurationMetric(new TaskKey(getProject(), taskName)));
        result.add(new GradleTaskCountMetric(new GradleTaskData(getProject(), taskName)));

        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }
}
