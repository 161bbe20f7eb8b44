/*
 * Popup submenu that is rebuilt just before it is shown. beforeAction clears it and adds one
 * NodeMenuItem for each table whose node counts rows at the focused frame. Choosing an item comes
 * back to onNodeSelected, which subclasses define.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.ItemRef;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;

abstract class NodeActionMenu
        extends ActionGroup {
    final CallTreeView panel;

    protected abstract void onNodeSelected(ItemRef ref);

    public NodeActionMenu(CallTreeView view, String caption) {
        this.panel = view;
        setName(caption);
        setPopup(true);
    }


    public final void performAction(ViewContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        clear();
        CallFrame filterFrame = context.getCallFrame();
        // With no frame focused, the menu is left empty and disabled.
        if (filterFrame == null) {
            setEnabled(false);
            return;
        }
        setEnabled(true);
        // Only tables kept by collectNodes are listed, so tables with no counted events never
        // appear.
        for (CallTreeNode node : this.panel.nodes) {
            if (node.valueAt(filterFrame.getIndex()) != 0L) {
                EventTable table = node.event;
                NodeMenuItem item = new NodeMenuItem(this, table);
                addAction(item);
            }
        }
    }

    @Override
    public void beforeAction(UiContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        performAction((ViewContext) context);
    }
}
