package com.alvero.n.calltree2;

import com.alvero.snapshot.EventFilter;
import com.alvero.snapshot.EventTable;
import org.jetbrains.annotations.NotNull;

class CallTreeSource extends IntersectingEventsAction {
    final CallTreePanel view;

    protected CallTreeSource(CallTreePanel view, boolean intersecting) {
        super(view.snapshot, view.window, intersecting);
        this.view = view;
    }

    @Override
    protected EventTable getSelectedEvent() {
        return this.view.treeTable.getSingleSelected() != null?this.view.node:null;
    }

    @NotNull
    @Override
    protected EventFilter getEventSource(boolean intersecting) {
        return this.view.createFilter(intersecting);
    }
}
