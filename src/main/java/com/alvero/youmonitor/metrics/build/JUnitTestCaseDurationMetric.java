/*
 * Configures a duration trend from JUnitTestCaseDurationData that keys JUnitTest events by class
 * name against data.className, and labels the trend with that class name.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.metrics2.DurationTrend;
import org.jetbrains.annotations.NotNull;

public final class JUnitTestCaseDurationMetric extends DurationTrend {
    public JUnitTestCaseDurationMetric(@NotNull JUnitTestCaseDurationData data) {
        super(data);
        setFunction(new JUnitTestCaseDurationProvider(data.className));
        setLabel("JUnit Test Case Duration: " + data.className);
    }
}
