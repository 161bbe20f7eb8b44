/*
 * Duration function for AntTargetNode events, keyed by each node's name. The constructor passes
 * AntTargetNode.class and the wanted target to KeyedDurationFunction. keyOf casts each event and
 * reads its name through targetOf, throwing IllegalArgumentException on a null event and
 * IllegalStateException on a null name.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.ant.AntTargetNode;
import com.alvero.youmonitor.metrics2.KeyedDurationFunction;

public final class AntTargetNameValue extends KeyedDurationFunction {

    public AntTargetNameValue(String target) {
        super(AntTargetNode.class, target);
        if (target == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
    }

    protected String targetOf(AntTargetNode event) {
        if (event == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        String name = event.name;
        if (name == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return name;
    }

    @Override
    protected String keyOf(Event event) {
        if (event == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // An Event that is not an AntTargetNode throws ClassCastException on this cast.
        String key = targetOf((AntTargetNode) event);
        if (key == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return key;
    }
}
