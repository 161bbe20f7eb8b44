/*
 * Draws the object-count bar in the self-reference results from a SelfReferenceGroup's size; other
 * row types get no setValue call here.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.ui.ValueBar;
import org.jetbrains.annotations.NotNull;

class SelfReferenceCountAction extends ValueBar<Columns> {

    final SelfReferenceInspectionResults owner;

    public SelfReferenceCountAction(SelfReferenceInspectionResults owner) {
        this.owner = owner;
    }

    @Override
    protected void update(@NotNull Columns object) {
        if (object instanceof SelfReferenceGroup) {
            setValue(((SelfReferenceGroup) object).size);
        }
    }
}
