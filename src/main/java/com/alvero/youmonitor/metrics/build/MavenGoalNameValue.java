package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.events2.MavenMojoEvent;
import com.alvero.youmonitor.metrics2.KeyedDurationFunction;

/**
 * Duration function for MavenMojoEvent, keyed by goal. It follows the same key rule as MavenGoalValue,
 * so the count and duration metrics for one goal line up.
 */
public final class MavenGoalNameValue extends KeyedDurationFunction {

    public MavenGoalNameValue(String goal) {
        super(MavenMojoEvent.class, goal);
        if (goal == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
    }

    protected String goalOf(MavenMojoEvent event) {
        if (event == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        String goal = event.goal;
        // A null goal cannot serve as a key, so it throws here instead of being passed on.
        if (goal == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return goal;
    }

    @Override
    protected String keyOf(Event event) {
        if (event == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Any Event that is not a MavenMojoEvent throws ClassCastException here.
        String key = goalOf((MavenMojoEvent) event);
        if (key == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return key;
    }
}
