/*
 * Supplies the key that KeyedCountFunction compares with keyValue for AntTargetNode events, which
 * is the node's name field; AntTargetCountMetric matches this against its target. The class is not
 * final, so getProjectName can be overridden.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.ant.AntTargetNode;
import com.alvero.youmonitor.metrics2.KeyedCountFunction;
import org.jetbrains.annotations.NotNull;

public class ProjectNameProvider extends KeyedCountFunction {
    public ProjectNameProvider(@NotNull String keyValue) {
        super(AntTargetNode.class, keyValue);
    }

    protected @NotNull String getProjectName(@NotNull AntTargetNode node) {
        return node.name;
    }

    @Override
    protected @NotNull String keyOf(@NotNull Event event) {
        return getProjectName((AntTargetNode) event);
    }
}
