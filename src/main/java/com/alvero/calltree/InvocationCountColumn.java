/*
 * Value bar cell that shows the call count the model's snapshot reports for a row's MethodProbe.
 * update casts the row value to MethodProbe and rejects null.
 */
package com.alvero.calltree;

import com.alvero.snapshot.MethodProbe;
import com.alvero.ui.ValueBar;

final class InvocationCountColumn extends ValueBar {
    final MethodTreeModel model;

    public InvocationCountColumn(MethodTreeModel model) {
        super(false);
        this.model = model;
    }

    protected void applyMethod(MethodProbe method) {
        if (method == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        setValue(model.snapshot.getCallCountFor(method));
    }

    @Override
    protected void update(Object value) {
        if (value == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        applyMethod((MethodProbe) value);
    }
}
