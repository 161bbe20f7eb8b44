/*
 * Context provider for the shallow size distribution panel. It answers three keys: the group
 * action built from the selected range, the help hint for the view, and the panel's whole target
 * object set. Any other key yields null. The group action is delegated to a
 * ShallowSizeGroupFactory created once in the constructor and bound to the given table.
 */
package com.alvero.heap.dominators;

import com.alvero.ui.HelpHint;
import com.alvero.ui.HelpTopics;
import com.alvero.ui.ItemActionProvider;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.UiContext;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.treetable.TreeTable;

import javax.annotation.Nonnull;

public final class DistributionViewProvider extends UiContext {

    final ObjectDistributionPanel panel;

    private final ItemActionProvider<ObjectRecord> groupBuilder;

    public DistributionViewProvider(ObjectDistributionPanel panel, @Nonnull TreeTable tt) {
        super();
        this.panel = panel;
        groupBuilder = new ShallowSizeGroupFactory(this, tt, panel);
    }

    @Override
    public Object getValue(@Nonnull ContextKey key) {
        if (ContextKey.MEM_OBJECT_GROUP == key) {
            // Each request builds a fresh action from the table's current selection through the
            // factory.
            return groupBuilder.buildAction();
        }

        if (ContextKey.HINT == key) {
            return new HelpHint(HelpTopics.shallowSizeView, "Objects by shallow size");
        }

        if (key == ContextKey.VIEW_SET) {
            // Returns the full object set that the distribution was computed from, not the
            // selected range.
            return panel.target;
        }

        return null;
    }
}
