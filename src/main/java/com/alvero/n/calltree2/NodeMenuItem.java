/*
 * Menu entry for one event table, named after it. Choosing it looks up the first row of that table
 * under the focused frame and passes it to the owning menu.
 */
package com.alvero.n.calltree2;

import com.alvero.actions.RecentSessionAction;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.ItemRef;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;

class NodeMenuItem
        extends RecentSessionAction {
    final EventTable event;
    final NodeActionMenu menu;

    public NodeMenuItem(NodeActionMenu parentMenu, EventTable table) {
        this.menu = parentMenu;
        this.event = table;
        setName(this.event.getFullName());
    }

    public void performAction(ViewContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        ItemRef entry = this.menu.panel.findNode(this.event);
        // No callback is made when the table is hidden, nothing is focused or no row matches, so
        // the click does nothing.
        if (entry != null) {
            this.menu.onNodeSelected(entry);
        }
    }

    @Override
    public void performAction(UiContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        performAction((ViewContext) context);
    }
}
