/*
 * Replaces a named Swing action with a WrappedAction, so that ActionTracker.afterAction is called
 * with the TreeTable after the original action runs. wrapComponentAction edits the table's own
 * ActionMap, and wrapTableAction edits the ActionMap of the table's tree; both go through
 * wrapAction.
 */
package com.alvero.treetable;

import com.alvero.util.Asserts;

import javax.swing.Action;
import javax.swing.ActionMap;

final class ActionWrapper {
    public ActionWrapper() {
    }

    public static void wrapComponentAction(TreeTable table, String actionName) {
        if (table == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (actionName == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        wrapAction(table, actionName, table.getActionMap());
    }

    public static void wrapTableAction(TreeTable table, String actionName) {
        if (table == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (actionName == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        wrapAction(table, actionName, table.getTree().getActionMap());
    }

    private static void wrapAction(TreeTable table, String actionName, ActionMap map) {
        if (table == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (actionName == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (map == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        // ActionMap.get also looks in parent maps, but put stores the wrapper in this map, where
        // it shadows the inherited entry.
        final Action action = map.get(actionName);
        if (action == null) {
            Asserts.fail();
        }
        // Wrapping the same name twice nests one wrapper inside another, so afterAction then runs
        // once per layer.
        map.put(actionName, new WrappedAction(action, table));
    }
}
