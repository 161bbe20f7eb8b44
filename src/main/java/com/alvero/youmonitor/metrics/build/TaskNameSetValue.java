/*
 * Collector giving, per build, the set of distinct names of its Ant task nodes, gathered by
 * visiting each node with forEachOf.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.ant.AntTaskNode;
import com.alvero.youmonitor.log.Build;
import com.alvero.youmonitor.metrics2.CollectorBase;

import java.util.HashSet;
import java.util.Set;

public final class TaskNameSetValue extends CollectorBase {

    @Override
    public Set<String> getValue(Build build) {
        return collectTaskNames(build);
    }

    public Set<String> collectTaskNames(Build build) {
        // Repeated names collapse, and a build with no task nodes yields an empty set.
        Set<String> taskNames = new HashSet<>();
        build.forEachOf(AntTaskNode.class, event -> {
            taskNames.add(event.name);
        });
        return taskNames;
    }
    
}
