/*
 * Draws the object-count bar in the inner back-reference results from a RetainerChain's length;
 * rows of any other type get no setValue call from this method.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.ui.ValueBar;
import org.jetbrains.annotations.NotNull;

class InnerBackRefsObjectAction extends ValueBar<Columns> {

    final InnerBackRefsInspectionResults owner;

    public InnerBackRefsObjectAction(InnerBackRefsInspectionResults owner) {
        this.owner = owner;
    }

    @Override
    protected void update(@NotNull Columns object) {
        if (object instanceof RetainerChain) {
            setValue(((RetainerChain) object).length);
        }
    }
}
