package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.events2.MavenProjectEvent;
import com.alvero.youmonitor.metrics2.KeyedDurationFunction;

/**
 * Duration function for MavenProjectEvent, keyed by project. It follows the same key rule as
 * MavenProjectValue, so the count and duration metrics for a project line up.
 */
public final class MavenProjectNameValue extends KeyedDurationFunction {

    public MavenProjectNameValue(String project) {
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
        // A null project cannot be a key, so it fails here rather than being passed on.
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
