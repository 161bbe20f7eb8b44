/*
 * A menu action that collapses every node of the context's TreeTable: beforeAction sets enablement
 * from the context's component, and performAction then collapses that same table.
 */
package com.alvero.actions;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.treetable.TreeTable;

import javax.swing.JComponent;

/**
 * Collapses every node of a TreeTable, under a name the caller supplies.
 */
final class CollapseAllAction extends ActionItem<UiContext> {
    public CollapseAllAction(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        setName(name);
    }

    /**
     * The cast relies on beforeAction, which enables the action only for a TreeTable component.
     */
    @Override
    public void performAction(UiContext context) {
        // A null context is rejected before the cast, giving IllegalArgumentException rather than
        // NullPointerException.
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        ((TreeTable) context.getComponent()).collapseAll();
    }

    @Override
    public void beforeAction(UiContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // A component that is not a TreeTable, including null, fails the instanceof test and
        // disables the action.
        JComponent component = context.getComponent();
        // Disabled when the tree has nothing expandable.
        setEnabled(((component instanceof TreeTable)) && ((TreeTable) component).hasExpandableChildren());
    }
}
