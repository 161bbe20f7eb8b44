/*
 * Supplies the key that KeyedCountFunction compares with expectedKey for JUnitTest events, which
 * is each test's className. keyOf casts without a check, so an event that is not a JUnitTest
 * throws ClassCastException.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.events.JUnitTest;
import com.alvero.youmonitor.metrics2.KeyedCountFunction;
import org.jetbrains.annotations.NotNull;

public final class JUnitTestCaseNameProvider
extends KeyedCountFunction {
    public JUnitTestCaseNameProvider(@NotNull String expectedKey) {
        super(JUnitTest.class, expectedKey);
    }

    protected @NotNull String getTestCaseName(@NotNull JUnitTest test) {
        return test.className;
    }

    @Override
    protected @NotNull String keyOf(@NotNull Event event) {
        return getTestCaseName((JUnitTest) event);
    }
}
