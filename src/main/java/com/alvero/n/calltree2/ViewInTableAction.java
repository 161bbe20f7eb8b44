/*
 * Submenu that opens the chosen row in the events table, after saving undo state for this view.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.ItemRef;
import com.alvero.ui.UndoManager;

class ViewInTableAction
        extends NodeActionMenu {
    public ViewInTableAction(CallTreeView view, String caption) {
        super(view, caption);
    }

    @Override
    protected void onNodeSelected(ItemRef e) {
        if (e == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        UndoManager.saveState(this.panel);
        this.panel.tab.showEventsByTable(e, true);
    }
}
