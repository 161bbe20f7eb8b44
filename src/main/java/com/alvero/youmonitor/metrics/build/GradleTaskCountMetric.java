/*
 * Configures a count trend from GradleTaskData that tallies the tasks matching both project and
 * task name; the label joins them, as in "Gradle Task Count: app:test".
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.metrics2.CountTrend;
import org.jetbrains.annotations.NotNull;

public final class GradleTaskCountMetric extends CountTrend {
    public GradleTaskCountMetric(@NotNull GradleTaskData data) {
        super(data);
        setFunction(new TaskCountSource(data.project, data.task));
        setLabel("Gradle Task Count: " + data.project + ":" + data.task);
    }
}
