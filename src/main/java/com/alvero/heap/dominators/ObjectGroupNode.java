/*
 * Selection item for one size range. It is labelled with the range's label, and when applied it
 * adds every object of the range to the given selection set.
 */
package com.alvero.heap.dominators;

import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.DisplayItem;

import javax.annotation.Nonnull;

class ObjectGroupNode implements DisplayItem {
    final SizeRange range;

    final ShallowSizeGroupFactory parent;

    public ObjectGroupNode(ShallowSizeGroupFactory parent, SizeRange range) {
        this.parent = parent;
        this.range = range;
    }

    @Override
    public String getName() {
        return "Objects";
    }

    @Override
    public String getDescription() {
        return "Object(s) with shallow size " + range.getLabel();
    }

    @Override
    public void setSelection(@Nonnull SnapshotObject selection) {
        // Adds to the selection; objects already in it are kept.
        selection.addAll(range.objects);
    }
}
