/*
 * Draws the self-reference bar for both group rows and per-object rows, always against the heap's
 * object count minus one as the total. Group rows show their stored refCount. An IndexPair row
 * shows either the object's full count or, for a single slot, the value 1.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.IndexPair;
import com.alvero.ui.ValueBar;
import com.alvero.util.Assertions;
import org.jetbrains.annotations.NotNull;

final class SelfReferenceRowAction extends ValueBar<Columns> {

    final SelfReferenceInspectionResults owner;

    SelfReferenceRowAction(SelfReferenceInspectionResults owner) {
        this.owner = owner;
    }

    @Override
    protected void update(@NotNull Columns value) {
        // The total is the same for every row, so bars are comparable across groups and objects.
        int threshold = owner.heap.getObjectCount() - 1;
        if (value instanceof SelfReferenceGroup) {
            setValue(((SelfReferenceGroup) value).refCount);
            setTotal(threshold);
        } else if (value instanceof IndexPair) {
            IndexPair pair = (IndexPair) value;
            int obj = pair.getSource();
            // A target of -1 marks a row for the object itself, so all of its self-references are
            // counted.
            if (pair.getTarget() == -1) {
                setValue(SelfReferenceGrouper.countBackReferences(owner.heap, obj));
                setTotal(threshold);
            } else if (obj == owner.heap.getReference(obj, pair.getTarget())) {
                setValue(1);
                setTotal(threshold);
            } else {
                // A slot row whose slot does not refer back to the source, and any row type other
                // than a group or IndexPair, reaches Assertions.fail().
                Assertions.fail();
            }
        } else {
            Assertions.fail();
        }
    }
}
