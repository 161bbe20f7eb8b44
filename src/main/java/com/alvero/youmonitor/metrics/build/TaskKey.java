/*
 * Identifies a Gradle task by project and task name, which Gson stores under the keys project and
 * task. Value equality on both fields lets the HashSet in TaskKeyCollector hold one key per pair,
 * so two runs of app:test give one entry.
 */
package com.alvero.youmonitor.metrics.build;

import com.google.gson.annotations.SerializedName;
import com.alvero.youmonitor.metrics2.TrendConfig;
import org.jetbrains.annotations.NotNull;

import java.util.Objects;

public final class TaskKey extends TrendConfig {
    @SerializedName("project")
    public final @NotNull String project;

    @SerializedName("task")
    public final @NotNull String task;

    public TaskKey(
            @NotNull String project,
            @NotNull String task) {
        this.project = project;
        this.task = task;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TaskKey taskKey = (TaskKey) o;
        return Objects.equals(project, taskKey.project)
                && Objects.equals(task, taskKey.task);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(project, task);
    }
}
