/*
 * Base for actions that estimate CPU usage for the events under the frame focused in the call
 * tree. It gathers those rows from the view and feeds them into a range filter whose thread
 * handling is chosen by respectsThreads. The filter is then handed to the events tab.
 */
package com.alvero.n.calltree2;

import com.alvero.util.collections.IntSet;
import com.alvero.actions.RecentSessionAction;
import com.alvero.snapshot.MultiRangeFilter;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.util.CleanupException;

abstract class NodeAction
        extends RecentSessionAction {
    final CallTreeView panel;

    protected abstract boolean respectsThreads();

    private NodeAction(CallTreeView view) {
        this.panel = view;
    }

    public final void performAction(ViewContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (context.getTabbedPane() == null) {
            throw new CleanupException("This action is available in captured snapshots only");
        }
        // Fails with a user-facing message when no events fall under the focused frame.
        IntSet rows = this.panel.selectedEvents();
        if (rows.isEmpty()) {
            throw new CleanupException("No events are selected");
        }
        final MultiRangeFilter stats = new MultiRangeFilter(this.panel.session, respectsThreads());
        rows.forEach(rnum -> {
            // Each collected row index is translated through the session's main index map before
            // it is added.
            stats.addEvent(this.panel.session.mainIndexMap.get(rnum));
            return true;
        });

        this.panel.tab.showCpuUsage(stats);
    }

    @Override
    public void performAction(UiContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        performAction((ViewContext) context);
    }

    public NodeAction(CallTreeView view,
            ViewInTableAction unused) {
        this(view);
    }

}
