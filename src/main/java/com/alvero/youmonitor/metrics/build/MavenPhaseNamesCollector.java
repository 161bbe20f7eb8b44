package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.log.Build;
import com.alvero.youmonitor.events2.MavenMojoEvent;
import com.alvero.youmonitor.metrics2.CollectorBase;
import java.util.HashSet;
import java.util.Set;

/**
 * Utility Collector function that can be used to return a list of known phase names
 */
public final class MavenPhaseNamesCollector extends CollectorBase {

    /**
     * Returns the distinct phase values of all MavenMojoEvent entries. A build without such events
     * yields an empty set.
     */
    public Set<String> collectPhases(Build build) {
        if (build == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        Set<String> collectedPhases = new HashSet<String>();
        // The HashSet keeps each phase once however often it appears. A null phase is stored as a
        // single null element rather than rejected, unlike MavenPhaseValue.
        build.forEachOf(MavenMojoEvent.class, (goal) -> {
            collectedPhases.add(goal.phase);
        });
        if (collectedPhases == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return collectedPhases;
    }

    /**
     * Returns the same Set as collectPhases, typed as Object.
     */
    @Override
    public Object evaluate(Build build) {
        if (build == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        Set<String> phases = collectPhases(build);
        if (phases == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return phases;
    }
}
