package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.events2.MavenEvent;
import com.alvero.youmonitor.metrics2.KeyedCountFunction;

/**
 * Count function for MavenEvent, keyed by the phase field rather than the goal. The constructor's
 * phase is passed to super with MavenEvent.class.
 */
public final class MavenPhaseValue extends KeyedCountFunction {

    public MavenPhaseValue(String phase) {
        if (phase == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        super(MavenEvent.class, phase);
    }

    protected String phaseOf(MavenEvent event) {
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
        // Any Event that is not a MavenEvent throws ClassCastException here.
        String key = phaseOf((MavenEvent) event);
        if (key == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return key;
    }
}
