/*
 * Names the test class for JUnitTestCaseDurationMetric. The field is className because class is a
 * Java keyword, and Gson maps it to the JSON key class.
 */
package com.alvero.youmonitor.metrics.build;

import com.google.gson.annotations.SerializedName;
import com.alvero.youmonitor.metrics2.TrendConfig;
import org.jetbrains.annotations.NotNull;

public final class JUnitTestCaseDurationData extends TrendConfig {
    @SerializedName("class")
    public final @NotNull String className;

    public JUnitTestCaseDurationData(@NotNull String className) {
        this.className = className;
    }
}
