/*
 * Measures each matching JUnitMethodItem by getDuration(), and sumMeasures adds these values
 * together. For example, two matching runs of 120 and 80 give 200.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.events.JUnitMethodItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JUnitTestDurationSource
extends JUnitTestMetricBase {
    public JUnitTestDurationSource(
            @NotNull String className,
            @NotNull String methodName,
            @Nullable String annotation) {
        super(className, methodName, annotation);
    }

    @Override
    protected final long measure(@NotNull JUnitMethodItem item) {
        return item.getDuration();
    }
}
