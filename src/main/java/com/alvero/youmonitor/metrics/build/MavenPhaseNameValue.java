package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.events2.MavenMojoEvent;
import com.alvero.youmonitor.metrics2.KeyedDurationFunction;

/**
 * Duration function for MavenMojoEvent, keyed by phase. It uses the same key rule as MavenPhaseValue,
 * so the count and duration metrics for a phase agree.
 */
public final class MavenPhaseNameValue extends KeyedDurationFunction {

    public MavenPhaseNameValue(String phase) {
        super(MavenMojoEvent.class, phase);
        if (phase == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
    }

    protected String phaseOf(MavenMojoEvent event) {
        if (event == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        String phase = event.phase;
        // A null phase cannot be a key, so it fails here rather than being passed on.
        if (phase == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return phase;
    }

    @Override
    protected String keyOf(Event event) {
        if (event == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Any Event that is not a MavenMojoEvent throws ClassCastException here.
        String key = phaseOf((MavenMojoEvent) event);
        if (key == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return key;
    }
}
