/*
 * Builds once, from the database's tables at that moment, a forest of event tables in which each
 * table hangs under its master, and walks it. The constructor sorts tables into roots and
 * per-master child lists in the order db.getTables gives them. visitAll walks that forest depth
 * first, and traverseMasters climbs from one event row to its master events through the foreign
 * key columns.
 */
package com.alvero.snapshot;

import com.alvero.util.collections.IntSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The snapshot's event tables as a tree: each table under the master table its foreign key points
 * to. Taken once; tables added later are not seen.
 */
public final class EventTreeIndex {
    private final ArrayList<EventTable> roots = new ArrayList<>();
    private final HashMap<EventTable, ArrayList<EventTable>> children = new HashMap<>();

    public EventTreeIndex(SnapshotDatabase db) {
        // A table whose foreign key names an unknown master has no parent table, so it becomes a
        // root instead of being dropped.
        for (EventTable table : db.getTables()) {
            EventTable parent = table.getParentTable();
            if (parent == null) {
                roots.add(table);
            }
            else {
                children.computeIfAbsent(parent, t -> new ArrayList<>()).add(table);
            }
        }
    }

    public List<EventTable> getRoots() {
        return roots;
    }

    public List<EventTable> getChildren(EventTable table) {
        ArrayList<EventTable> result = children.get(table);
        // The stored list itself; a table without detail tables gets an immutable empty list.
        return result == null ? Collections.emptyList() : result;
    }

    /**
     * Visits every table reachable from the roots, detail tables first.
     */
    void visitAll(TreeVisitor visitor) {
        for (EventTable root : roots) {
            visit(root, visitor);
        }
    }

    private void visit(EventTable table, TreeVisitor visitor) {
        ArrayList<EventTable> list = children.get(table);
        if (list != null) {
            for (EventTable child : list) {
                visit(child, visitor);
            }
        }
        // Post-order: the visitor sees a table after all its detail tables, and list is null for a
        // table without any.
        visitor.visit(table, list);
    }

    /**
     * Adds to events the agent row numbers of the master events of row, up to the root.
     */
    public static void traverseMasters(SnapshotDatabase db, EventTable table, int row, IntSet events) {
        // row starts as an event row of table and becomes the master's event row at each step; the
        // climb stops at a table without a foreign key or with an unknown master.
        for (EventTable t = table; t.getParentColumn() != null && t.getParentTable() != null; t = t.getParentTable()) {
            row = t.getParentColumn().resolveMasterRow(row);
            // A master row of 0 means the event has no master event, so the climb ends.
            if (row == 0) {
                return;
            }
            // Adds the master's agent row number, not its event row; the starting row itself is
            // never added.
            events.add(db.getRowTableIndex(row));
        }
    }
}
