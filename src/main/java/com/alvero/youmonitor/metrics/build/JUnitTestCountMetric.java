/*
 * Configures a count trend over the JUnitMethodItem entries that match the class, method and
 * annotation in JUnitTestKey.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.metrics2.CountTrend;
import org.jetbrains.annotations.NotNull;

public final class JUnitTestCountMetric extends CountTrend {
    public JUnitTestCountMetric(@NotNull JUnitTestKey data) {
        super(data);
        setFunction(new JUnitTestCountSource(data.className, data.methodName, data.annotation));

        // The label leaves out the annotation, so keys that differ only there share one label.
        String testName = data.className + "." + data.methodName;
        setLabel("JUnit Test Count: " + testName);
    }
}
