/*
 * Trend config naming the Ant task to count; Gson reads and writes the name under the JSON key
 * task.
 */
package com.alvero.youmonitor.metrics.build;

import com.google.gson.annotations.SerializedName;
import com.alvero.youmonitor.metrics2.TrendConfig;

public final class AntTaskCountInfo extends TrendConfig {

    @SerializedName("task")
    public final String taskName;

    public AntTaskCountInfo(String taskName) {
        this.taskName = taskName;
    }
}
