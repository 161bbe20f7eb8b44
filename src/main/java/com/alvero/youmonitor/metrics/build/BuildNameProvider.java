/*
 * Supplies the key that KeyedCountFunction compares with expectedKey for GradleBuild events, which
 * is the build's root project name.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.gradle.GradleBuild;
import com.alvero.youmonitor.metrics2.KeyedCountFunction;
import org.jetbrains.annotations.NotNull;

public final class BuildNameProvider
extends KeyedCountFunction {
    public BuildNameProvider(@NotNull String expectedKey) {
        super(GradleBuild.class, expectedKey);
    }

    protected @NotNull String getBuildName(@NotNull GradleBuild build) {
        return build.getRootProject();
    }

    @Override
    protected @NotNull String keyOf(@NotNull Event event) {
        // The cast is unchecked, so passing any event that is not a GradleBuild throws
        // ClassCastException.
        return getBuildName((GradleBuild) event);
    }
}
