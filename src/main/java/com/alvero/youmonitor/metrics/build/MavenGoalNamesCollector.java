package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.log.Build;
import com.alvero.youmonitor.events2.MavenMojoEvent;
import com.alvero.youmonitor.metrics2.CollectorBase;
import java.util.HashSet;
import java.util.Set;

/**
 * Utility Collector Function that can be used to return a list of current goal names
 */
public final class MavenGoalNamesCollector extends CollectorBase {

    /**
     * Returns the distinct goal values of all MavenMojoEvent entries in the build. A build without
     * such events yields an empty set.
     */
    public Set<String> collectGoals(Build build) {
        if (build == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        Set<String> collectedGoals = new HashSet<String>();
        // The HashSet drops repeated goals. A null goal is kept as one null element rather than
        // rejected, unlike MavenGoalValue.
        build.forEachOf(MavenMojoEvent.class, (goal) -> {
            collectedGoals.add(goal.goal);
        });
        if (collectedGoals == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return collectedGoals;
    }


    /**
     * Returns the same Set as collectGoals, typed as Object.
     */
    @Override
    public Object evaluate(Build build) {
        if (build == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        Set<String> goals = collectGoals(build);
        if (goals == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return goals;
    }
}
