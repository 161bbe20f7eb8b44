package com.alvero.n.calltree2;

import com.alvero.snapshot.ItemRef;
import com.alvero.ui.UndoManager;

class ViewInTableAction
        extends NodeActionMenu {
    final CallTreeView panel2;

    public ViewInTableAction(CallTreeView view, String caption) {
        super(view, caption);
        this.panel2 = view;
    }

    @Override
    protected void onNodeSelected(ItemRef e) {
        if (e == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Saves this panel's undo state before the events tab switches to the table view of the
        // chosen event.
        UndoManager.saveState(this.panel2);
        this.panel2.tab.showEventsByTable(e, true);
    }
}
