/*
 * Identifies one JUnit test for JUnitTestCountMetric by class, method and optional annotation,
 * using the Gson keys class, method and annotation.
 */
package com.alvero.youmonitor.metrics.build;

import com.google.gson.annotations.SerializedName;
import com.alvero.youmonitor.metrics2.TrendConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JUnitTestKey extends TrendConfig {
    @SerializedName("class")
    public final @NotNull String className;

    @SerializedName("method")
    public final @NotNull String methodName;

    /**
     * May be null. It is matched against each item's label with Objects.equals, so a null value
     * selects only items whose label is null.
     */
    @SerializedName("annotation")
    public final @Nullable String annotation;

    public JUnitTestKey(
            @NotNull String className,
            @NotNull String methodName,
            @Nullable String annotation) {
        this.className = className;
        this.methodName = methodName;
        this.annotation = annotation;
    }
}
