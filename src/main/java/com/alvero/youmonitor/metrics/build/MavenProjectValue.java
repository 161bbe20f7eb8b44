package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.events2.MavenProjectEvent;
import com.alvero.youmonitor.metrics2.KeyedCountFunction;

/**
 * Count function for MavenProjectEvent, not MavenEvent, keyed by the project field. The constructor's
 * project is passed to super with MavenProjectEvent.class.
 */
public final class MavenProjectValue extends KeyedCountFunction {

    public MavenProjectValue(String project) {
        super(MavenProjectEvent.class, project);
        if (project == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
    }

    protected String projectOf(MavenProjectEvent event) {
        if (event == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        String project = event.name;
        // An event with a null project has no key, so it throws IllegalStateException.
        if (project == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return project;
    }

    @Override
    protected String keyOf(Event event) {
        if (event == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Any Event that is not a MavenProjectEvent throws ClassCastException here.
        String key = projectOf((MavenProjectEvent) event);
        if (key == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return key;
    }
}
