/*
 * Counts matching Gradle tasks. measure gives 1 per task, so sumMeasures in TaskMetricBase returns
 * how many tasks in the build share the project and task name.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.gradle.GradleTask;
import org.jetbrains.annotations.NotNull;

public final class TaskCountSource extends TaskMetricBase {
    public TaskCountSource(
            @NotNull String projectName,
            @NotNull String taskName) {
        super(projectName, taskName);
    }

    @Override
    protected long measure(@NotNull GradleTask task) {
        return 1;
    }
}
