/*
 * Submenu that shows the chosen row on the timeline, saving undo state for the current context
 * rather than for this view before jumping.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.ItemRef;
import com.alvero.ui.UndoManager;
import com.alvero.n.binding.ContextFactory;

class ViewInTimelineAction
        extends NodeActionMenu {
    public ViewInTimelineAction(CallTreeView view, String caption) {
        super(view, caption);
    }

    @Override
    protected void onNodeSelected(ItemRef e) {
        if (e == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        UndoManager.saveState(ContextFactory.current().getContext());
        this.panel.tab.showTimelineEvent(e);
    }
}
