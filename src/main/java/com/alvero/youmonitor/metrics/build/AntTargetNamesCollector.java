package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.log.Build;
import com.alvero.youmonitor.ant.AntTargetNode;
import com.alvero.youmonitor.metrics2.CollectorBase;
import java.util.HashSet;
import java.util.Set;

/**
 * Convenience Collector for getting a list of the unique run targets
 */
public final class AntTargetNamesCollector extends CollectorBase {

    /**
     * Returns a list of unique target names from build
     * @param build The build to process
     * @return A list of unique target names
     */
    public Set<String> collectTargets(Build build) {
        if (build == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // The HashSet keeps each target name once even when several AntTargetNode entries share
        // it. A null name is stored as a single null element rather than rejected, unlike
        // AntTargetNameValue.
        Set<String> collectedTargets= new HashSet<String>();
        build.forEachOf(AntTargetNode.class, (target) -> {
            collectedTargets.add(target.name);
        });
        if (collectedTargets == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return collectedTargets;
    }

    /**
     * Returns the same Set as collectTargets, typed as Object. A build without AntTargetNode
     * entries yields an empty set.
     */
    @Override
    public Object evaluate(Build build) {
        if (build == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        Set<String> targets = collectTargets(build);
        if (targets == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return targets;
    }
}
