/*
 * Supplies the key that KeyedDurationFunction compares with className for JUnitTest events, which
 * is the event's own className field. The class is not final, so a subclass may override
 * getTestCaseName to change the key.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.events.JUnitTest;
import com.alvero.youmonitor.metrics2.KeyedDurationFunction;
import org.jetbrains.annotations.NotNull;

public class JUnitTestCaseDurationProvider extends KeyedDurationFunction {
    public JUnitTestCaseDurationProvider(@NotNull String className) {
        super(JUnitTest.class, className);
    }

    protected @NotNull String getTestCaseName(@NotNull JUnitTest test) {
        return test.className;
    }

    @Override
    protected @NotNull String keyOf(@NotNull Event event) {
        return getTestCaseName((JUnitTest) event);
    }
}
