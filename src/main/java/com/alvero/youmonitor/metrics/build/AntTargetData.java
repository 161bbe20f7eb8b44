/*
 * Carries one Ant target name as trend configuration; Gson maps the field to the JSON key
 * "target", and a null name is refused.
 */
package com.alvero.youmonitor.metrics.build;

import com.google.gson.annotations.SerializedName;
import com.alvero.youmonitor.metrics2.TrendConfig;

public final class AntTargetData extends TrendConfig {
    @SerializedName("target")
    public final String target;

    public AntTargetData(String target) {
        if (target == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.target = target;
    }
}
