/*
 * Identifies one JUnit test for JUnitTestDurationMetric by class, method and an annotation that
 * may be null, using the Gson keys class, method and annotation. Unlike JUnitTestKey, this class
 * is not final.
 */
package com.alvero.youmonitor.metrics.build;

import com.google.gson.annotations.SerializedName;
import com.alvero.youmonitor.metrics2.TrendConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JUnitTestRecord extends TrendConfig {
    @SerializedName("class")
    public final @NotNull String className;

    @SerializedName("method")
    public final @NotNull String methodName;

    @SerializedName("annotation")
    public final @Nullable String annotation;

    public JUnitTestRecord(
            @NotNull String className,
            @NotNull String methodName,
            @Nullable String annotation) {
        this.className = className;
        this.methodName = methodName;
        this.annotation = annotation; } }
