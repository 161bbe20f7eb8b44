/*
 * Sums a per-task measure over the GradleTask entries of a Build whose project and task name match
 * the configured pair. Subclasses supply only measure. evaluate calls sumMeasures, which walks the
 * build's tasks and adds measure for each match. equals and hashCode use that same pair.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.util.Assertions;
import com.alvero.util.MutableLong;
import com.alvero.youmonitor.gradle.GradleTask;
import com.alvero.youmonitor.log.Build;
import com.alvero.youmonitor.metrics2.MetricFunction;
import org.jetbrains.annotations.NotNull;

import java.util.Objects;

public abstract class TaskMetricBase implements MetricFunction {
    protected final @NotNull String project;
    protected final @NotNull String task;

    public TaskMetricBase(
            @NotNull String projectName,
            @NotNull String taskName) {
        this.project = projectName;
        this.task = taskName;
    }

    /**
     * Called once for each matching task, and the results are added into the total.
     */
    protected abstract long measure(@NotNull GradleTask task);

    /**
     * When no task matches, the result is the initial value of a new MutableLong, untouched.
     */
    public final @NotNull Long sumMeasures(@NotNull Build build) {
        MutableLong total = new MutableLong();
        build.forEachOf(
                GradleTask.class,
                it -> {
                    // Both must be equal, so a task of the same name in another project is
                    // skipped; the project comes from getProject(), and the name from the taskName
                    // field.
                    if (Objects.equals(this.project, it.getProject())
                            && Objects.equals(this.task, it.taskName)) {
                        total.addValue(measure(it));
                    }
                });
        return total.getValue();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        // Comparing with getClass rather than instanceof keeps a TaskCountSource and a
        // TaskDurationSource for the same task unequal.
        if (o == null || getClass() != o.getClass()) return false;
        var target = (TaskMetricBase) o;

        return Objects.equals(this.project, target.project)
                && Objects.equals(this.task, target.task);
    }

    @Override
    public final int hashCode() {
        // hashCode is called directly on project and task, so both must be non-null.
        return Assertions.combineHashes(
                this.project.hashCode(),
                this.task.hashCode());
    }

    @Override
    public @NotNull Object evaluate(@NotNull Build build) {
        return sumMeasures(build);
    }
}
