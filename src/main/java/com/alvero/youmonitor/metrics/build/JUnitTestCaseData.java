/*
 * Names the test class for JUnitTestCaseCountMetric. The field is called className because class
 * is a Java keyword, and Gson maps it to the JSON key class.
 */
package com.alvero.youmonitor.metrics.build;

import com.google.gson.annotations.SerializedName;
import com.alvero.youmonitor.metrics2.TrendConfig;
import org.jetbrains.annotations.NotNull;

public final class JUnitTestCaseData extends TrendConfig {
    @SerializedName("class")
    public final @NotNull String className;

    public JUnitTestCaseData(@NotNull String className) {
        this.className = className;
    }
}
