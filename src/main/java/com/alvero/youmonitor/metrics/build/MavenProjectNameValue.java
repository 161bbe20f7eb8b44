package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.events2.ProjectEvent;
import com.alvero.youmonitor.metrics2.KeyedDurationFunction;

/**
 * Duration function for ProjectEvent, keyed by project. It follows the same key rule as
 * MavenProjectValue, so the count and duration metrics for a project line up.
 */
public final class MavenProjectNameValue extends KeyedDurationFunction {

    public MavenProjectNameValue(String project) {
        if (project == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        super(ProjectEvent.class, project);
    }

    protected String projectOf(ProjectEvent event) {
        if (event == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        String project = event.project;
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
        // Any Event that is not a ProjectEvent throws ClassCastException here.
        String key = projectOf((ProjectEvent) event);
        if (key == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return key;
    }
}
