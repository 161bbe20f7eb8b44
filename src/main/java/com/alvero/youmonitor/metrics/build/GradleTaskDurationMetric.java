/*
 * Configures a duration trend from a TaskKey, the type TaskKeyCollector gathers, summing the
 * durations of matching tasks; the label reads like "Gradle Task Duration: app:test".
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.metrics2.DurationTrend;
import org.jetbrains.annotations.NotNull;

public final class GradleTaskDurationMetric extends DurationTrend {
    public GradleTaskDurationMetric(@NotNull TaskKey key) {
        super(key);
        setFunction(new TaskDurationSource(key.project, key.task));
        setLabel("Gradle Task Duration: " + key.project + ":" + key.task);
    }
}
