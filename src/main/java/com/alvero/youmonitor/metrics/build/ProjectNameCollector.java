/*
 * Gathers, through collect, the distinct root project names of every GradleBuild event in a Build.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.gradle.GradleBuild;
import com.alvero.youmonitor.log.Build;
import com.alvero.youmonitor.metrics2.CollectorBase;
import org.jetbrains.annotations.NotNull;

import java.util.HashSet;
import java.util.Set;

public final class ProjectNameCollector extends CollectorBase {
    public @NotNull Set<String> collectProjectNames(@NotNull Build build) {
        // The HashSet drops repeats, so builds of app, app and lib give {app, lib}; a build with
        // no GradleBuild events gives an empty set.
        var builder = new HashSet<String>();
        build.forEachOf(
                GradleBuild.class,
                it -> builder.add(it.getRootProject()));
        return builder;
    }

    @Override
    public @NotNull Object collect(@NotNull Build build) {
        return collectProjectNames(build);
    }
}
