/*
 * Duration trend for one JUnit suite class: the name from SuiteDurationInfo keys a
 * SuiteClassNameValue function and completes the "Test Suite Duration: " label.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.metrics2.DurationTrend;

public final class SuiteDurationMetric extends DurationTrend {

    public SuiteDurationMetric(SuiteDurationInfo info) {
        super(info);
        if (info == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.setFunction(new SuiteClassNameValue(info.className));
        this.setLabel("Test Suite Duration: " + info.className);
    }
}
