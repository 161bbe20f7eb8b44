package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.log.Build;
import com.alvero.youmonitor.events2.MavenProjectEvent;
import com.alvero.youmonitor.metrics2.CollectorBase;
import java.util.HashSet;
import java.util.Set;

/**
 * Collects and returns a list of the unique project names in the build
 */
public final class MavenProjectNamesCollector extends CollectorBase {

    public Set<String> collectProjects(Build build) {
        if (build == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // The HashSet keeps each project name once even when many MavenProjectEvent entries share it. A
        // null project is stored as one null element.
        Set<String> collectedProjects = new HashSet<String>();
        build.forEachOf(MavenProjectEvent.class, (goal) -> {
            collectedProjects.add(goal.name);
        });
        if (collectedProjects == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return collectedProjects;
    }

    /**
     * Returns the same Set as collectProjects, typed as Object. A build without MavenProjectEvent
     * entries yields an empty set.
     */
    @Override
    public Object evaluate(Build build) {
        if (build == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        Set<String> projects = collectProjects(build);
        if (projects == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return projects;
    }
}
