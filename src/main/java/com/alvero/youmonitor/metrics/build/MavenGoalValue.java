package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.events2.MavenMojoEvent;
import com.alvero.youmonitor.metrics2.KeyedCountFunction;

/**
 * Count function for MavenMojoEvent, keyed by the event's goal field. The constructor's goal is passed
 * to super with MavenMojoEvent.class.
 */
public final class MavenGoalValue extends KeyedCountFunction {

    public MavenGoalValue(String goal) {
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
        // An event with a null goal has no usable key, so it throws IllegalStateException.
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
