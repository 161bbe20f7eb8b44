/*
 * A TrendConfig subclass that adds no fields or settings of its own.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.metrics2.TrendConfig;

public final class EmptyMetricData extends TrendConfig {
    public EmptyMetricData() {}
}
