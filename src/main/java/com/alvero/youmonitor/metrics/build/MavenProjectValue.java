package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.events2.ProjectEvent;
import com.alvero.youmonitor.metrics2.KeyedCountFunction;

/**
 * Count function for ProjectEvent, not MavenEvent, keyed by the project field. The constructor's
 * project is passed to super with ProjectEvent.class.
 */
public final class MavenProjectValue extends KeyedCountFunction {

    public MavenProjectValue(String project) {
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
        // Any Event that is not a ProjectEvent throws ClassCastException here.
        String key = projectOf((ProjectEvent) event);
        if (key == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return key;
    }
}
