/*
 * Lets the view-in-graph action target the panel's table together with the selected event index,
 * and returns null when no single tree row is selected, which leaves the action with no event.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.ItemRef;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.n.binding.UiContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class EventProvider extends ViewInGraphAction {
    final CallTreePanel view;

    public EventProvider(CallTreePanel view, @NotNull SnapshotDatabase snapshot) {
        super(snapshot);
        this.view = view;
    }

    @Nullable
    @Override
    protected ItemRef resolveGraphEvents(@NotNull UiContext context) {
        return this.view.treeTable.getSingleSelected() != null?new ItemRef(this.view.node, this.view.getSelectedIndex()):null;
    }
}
