package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.metrics2.CountTrend;

/**
 * Metric class to track the number of tests in a test suite
 */
public class SuiteTestCountMetric extends CountTrend {

    public SuiteTestCountMetric(SuiteClassInfo info) {
        super(info);
        if (info == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // The function key and the label both come from info.className, so they always name the
        // same suite, e.g. "Test Count in Suite: FooTest".
        this.setFunction(new SuiteTestCountValue(info.className));
        this.setName("Test Count in Suite");
        this.setLabel("Test Count in Suite: " + info.className);
    }
}
