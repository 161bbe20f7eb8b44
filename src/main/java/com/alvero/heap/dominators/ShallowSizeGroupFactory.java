/*
 * Turns the selected row of the shallow size table into an ObjectGroupNode for that row's size
 * range. It is created by DistributionViewProvider, which asks it for an action when the group
 * context key is requested.
 */
package com.alvero.heap.dominators;

import com.alvero.ui.DisplayItem;
import com.alvero.ui.ItemActionProvider;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.treetable.TreeTable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class ShallowSizeGroupFactory extends ItemActionProvider {

    final DistributionViewProvider provider;

    final ObjectDistributionPanel panel;

    public ShallowSizeGroupFactory(DistributionViewProvider provider, TreeTable tt, ObjectDistributionPanel panel) {
        super(tt);
        this.provider = provider;
        this.panel = panel;
    }

    @Override
    protected DisplayItem createAction(Object value) {
        return createGroup((ObjectRecord) value);
    }

    /**
     * Returns null for a range with no objects, so no group item is offered for it.
     */
    @Nullable
    protected DisplayItem createGroup(@Nonnull ObjectRecord record) {
        SizeRange range = ObjectDistributionPanel.rangeOf(record);
        if (range.objects.isEmpty()) return null;

        return new ObjectGroupNode(this, range);
    }
}
