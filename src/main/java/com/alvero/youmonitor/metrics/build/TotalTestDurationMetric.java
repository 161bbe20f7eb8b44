/*
 * Duration trend over the whole build, using TotalTestDurationValue, which reads the JUnit
 * duration from the build status.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.metrics2.DurationTrend;

public final class TotalTestDurationMetric extends DurationTrend {

    public TotalTestDurationMetric() {
        super(new TotalTestDurationInfo());
        this.setFunction(new TotalTestDurationValue());
        this.setLabel("Total Test Duration");
    }
}
