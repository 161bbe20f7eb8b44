package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.events2.MavenMojoEvent;
import com.alvero.youmonitor.metrics2.KeyedCountFunction;

/**
 * Count function for MavenMojoEvent, keyed by the phase field rather than the goal. The constructor's
 * phase is passed to super with MavenMojoEvent.class.
 */
public final class MavenPhaseValue extends KeyedCountFunction {

    public MavenPhaseValue(String phase) {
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
        // An event with a null phase has no key, so it throws IllegalStateException.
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
