/*
 * Count function for JUnitSuite events, keyed by primaryName in the same way as
 * SuiteClassNameValue but weighted by each suite's children. keyOf picks the suite through
 * classNameOf, and weight returns the size of getChildren2() for that suite. A suite with 12
 * children therefore weighs 12. SuiteTestCountMetric installs this function, with the class name
 * taken from SuiteClassInfo.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.events.JUnitSuite;
import com.alvero.youmonitor.metrics2.KeyedCountFunction;

public final class SuiteTestCountValue extends KeyedCountFunction {

    public SuiteTestCountValue(String className) {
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

    protected int countTests(JUnitSuite event) {
        if (event == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // The weight is the size of the list from getChildren2(), so an empty list gives 0.
        return event.getChildren2().size();
    }

    @Override
    protected int weight(Event event) {
        if (event == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // As in keyOf, an event that is not a JUnitSuite throws ClassCastException on this cast.
        return countTests((JUnitSuite) event);
    }

    @Override
    protected String keyOf(Event event) {
        if (event == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        String key = classNameOf((JUnitSuite) event);
        if (key == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return key;
    }
}
