/*
 * Gathers, through collect, the distinct project and task-name pairs of every GradleTask in a
 * Build as TaskKey values.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.gradle.GradleTask;
import com.alvero.youmonitor.log.Build;
import com.alvero.youmonitor.metrics2.CollectorBase;
import org.jetbrains.annotations.NotNull;

import java.util.HashSet;
import java.util.Set;

public final class TaskKeyCollector extends CollectorBase {
    public @NotNull Set<TaskKey> collectTaskKeys(@NotNull Build build) {
        var builder = new HashSet<TaskKey>();
        // Duplicates collapse through the equals and hashCode of TaskKey, and a build without
        // tasks gives an empty set.
        build.forEachOf(GradleTask.class, it -> builder.add(new TaskKey(it.getProject(), it.taskName)));
        return builder;
    }

    @Override
    public @NotNull Object collect(@NotNull Build build) {
        return collectTaskKeys(build);
    }
}
