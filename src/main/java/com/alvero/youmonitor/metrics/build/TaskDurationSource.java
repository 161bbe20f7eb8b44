/*
 * Sums task.getDuration() over the Gradle tasks in a build that match the project and task name.
 * For example, runs of 300 and 500 give 800.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.gradle.GradleTask;
import org.jetbrains.annotations.NotNull;

public final class TaskDurationSource extends TaskMetricBase {
    public TaskDurationSource(
            @NotNull String projectName,
            @NotNull String taskName) {
        super(projectName, taskName);
    }

    @Override
    protected long measure(@NotNull GradleTask task) {
        return task.getDuration(); }
}
