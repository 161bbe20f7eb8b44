/*
 * Names one Gradle task by project and task name for GradleTaskCountMetric, using the Gson keys
 * project and task. Unlike TaskKey, it declares no equals or hashCode of its own.
 */
package com.alvero.youmonitor.metrics.build;

import com.google.gson.annotations.SerializedName;
import com.alvero.youmonitor.metrics2.TrendConfig;
import org.jetbrains.annotations.NotNull;

public final class GradleTaskData extends TrendConfig {
    @SerializedName("project")
    public final @NotNull String project;

    @SerializedName("task")
    public final @NotNull String task;

    public GradleTaskData(
            @NotNull String project,
            @NotNull String task) {
        this.project = project;
        this.task = task;
    }
}
