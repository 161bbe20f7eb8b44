/*
 * Draws the count bar of the non-serializable results table from a NonSerializableGroup's
 * getCount(); other row types get no setValue call here.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.ui.ValueBar;
import org.jetbrains.annotations.NotNull;

class NonSerializableCountAction extends ValueBar<Columns> {

    final NonSerializableInspectionResults owner;

    public NonSerializableCountAction(NonSerializableInspectionResults owner) {
        this.owner = owner;
    }

    @Override
    protected void update(@NotNull Columns object) {
        if (object instanceof NonSerializableGroup) {
            setValue(((NonSerializableGroup) object).getCount());
        }
    }
}
