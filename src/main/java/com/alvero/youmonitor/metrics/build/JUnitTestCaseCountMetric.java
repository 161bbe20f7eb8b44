/*
 * Configures a count trend from JUnitTestCaseData that keys JUnitTest events by class name against
 * data.className, and labels the trend with that class.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.metrics2.CountTrend;
import org.jetbrains.annotations.NotNull;

public final class JUnitTestCaseCountMetric extends CountTrend {
    public JUnitTestCaseCountMetric(@NotNull JUnitTestCaseData data) {
        super(data);
        setFunction(new JUnitTestCaseNameProvider(data.className));
        setLabel("JUnit Test Case Count: " + data.className);
    }
}
