/*
 * Keyed count function limited by type token to Ant task nodes, keying each event by its name,
 * with the wanted task name passed to the base class.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.ant.AntTaskNode;
import com.alvero.youmonitor.metrics2.KeyedCountFunction;

public class AntTaskNameExtractor extends KeyedCountFunction {

    public AntTaskNameExtractor(String taskName) {
        super(AntTaskNode.class, taskName);
    }

    @Override
    protected String keyOf(Event event) {
        AntTaskNode antNode = (AntTaskNode) event;
        return taskName(antNode);
    }

    /**
     * Overridable hook, so subclasses can key on something other than the plain node name.
     */
    protected String taskName(AntTaskNode antTaskNode) {
        return antTaskNode.name;
    }
}
