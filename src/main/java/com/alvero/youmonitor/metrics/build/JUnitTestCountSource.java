/*
 * Counts matching test runs. measure yields 1 per item, so sumMeasures in JUnitTestMetricBase
 * returns the number of JUnitMethodItem entries matching class, method and annotation; for
 * example, three matches give 3.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.events.JUnitMethodItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JUnitTestCountSource
extends JUnitTestMetricBase {
    public JUnitTestCountSource(
            @NotNull String className,
            @NotNull String methodName,
            @Nullable String annotation) {
        super(className, methodName, annotation);
    }

    @Override
    protected final long measure(@NotNull JUnitMethodItem item) {
        return 1;
    }
}
