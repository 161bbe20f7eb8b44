/*
 * Shows the selected event in the timeline and saves undo state first, so the jump can be undone.
 * The action is enabled only while exactly one tree row is selected.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.ItemRef;
import com.alvero.ui.UndoManager;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.ContextFactory;
import com.alvero.n.binding.UiContext;
import org.jetbrains.annotations.NotNull;

final class ViewInTimelineAction2 extends ActionItem<UiContext> {
    final CallTreePanel view;

    public ViewInTimelineAction2(CallTreePanel view) {
        this.view = view;
        this.setNameAndMnemonic("View in Timeline");
    }

    @Override
    public final void performAction(@NotNull UiContext context) {
        UndoManager.saveState(ContextFactory.current().getContext());
        // The event is identified by the panel's table and the selected index.
        int index = this.view.getSelectedIndex();
        this.view.window.showTimelineEvent(new ItemRef(this.view.node, index));
    }

    @Override
    public final void beforeAction(@NotNull UiContext context) {
        this.setEnabled(this.view.treeTable.getSingleSelected() != null);
    }
}
