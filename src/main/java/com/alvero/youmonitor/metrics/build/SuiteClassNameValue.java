/*
 * Duration function for JUnitSuite events, keyed by each suite's primaryName. The constructor
 * hands JUnitSuite.class and the wanted class name to KeyedDurationFunction, and
 * SuiteDurationMetric installs it. keyOf casts the event and reads primaryName through
 * classNameOf, throwing IllegalStateException when that name is null.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.events.JUnitSuite;
import com.alvero.youmonitor.metrics2.KeyedDurationFunction;

public final class SuiteClassNameValue extends KeyedDurationFunction {

    public SuiteClassNameValue(String className) {
        super(JUnitSuite.class, className);
        if (className == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
    }

    protected String classNameOf(JUnitSuite event) {
        if (event == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        String name = event.primaryName;
        if (name == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return name;
    }

    @Override
    protected String keyOf(Event event) {
        if (event == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // An Event that is not a JUnitSuite throws ClassCastException on this cast.
        String key = classNameOf((JUnitSuite) event);
        if (key == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return key;
    }
}
