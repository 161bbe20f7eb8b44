/*
 * Configures a duration trend from JUnitTestRecord that sums the durations of matching
 * JUnitMethodItem entries. The label shows class and method but not the annotation.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.metrics2.DurationTrend;
import org.jetbrains.annotations.NotNull;

public final class JUnitTestDurationMetric extends DurationTrend {
    public JUnitTestDurationMetric(@NotNull JUnitTestRecord data) {
        super(data);
        setFunction(new JUnitTestDurationSource(data.className, data.methodName, data.annotation));

        String testName = data.className + "." + data.methodName;
        setLabel("JUnit Test Duration: " + testName);
    }
}
