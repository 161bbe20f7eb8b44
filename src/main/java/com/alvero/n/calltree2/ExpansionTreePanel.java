/*
 * Keeps one CallTreePanel per root table in a LabeledPanelStack and drives selection in those
 * panels from child rows or tables. expandPath and expandAncestors walk up parent links to the
 * root table. nodeFor creates that root's panel the first time it is needed; the panel is then
 * shown and given the collected path. A TreeRefresher created with this panel and the snapshot
 * replaces existing panels when it refreshes.
 */
package com.alvero.n.calltree2;

import com.alvero.util.collections.CountingMap;
import com.alvero.report.UsageStatistics;
import com.alvero.snapshot.EventFilter;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.ForeignKeyColumn;
import com.alvero.snapshot.ItemRef;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.util.Asserts;

import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.JPanel;

/** Panel with call tree panels for each top-ancestor
 */
final class ExpansionTreePanel extends JPanel {

    public ExpansionTreePanel(SnapshotDatabase snapshot, EventFilter filter, HashMap<EventTable, ColumnSelection> stateMap, EventsPanel context) {
        super(new GridBagLayout());
        if (snapshot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (context == null) {
            throw new IllegalArgumentException("Parameter 4 must not be null");
        }
        UsageStatistics.tagByOwnClass(this);

        this.snapshot = snapshot;
        this.filter = filter;
        this.stateMap = stateMap;
        this.context = context;


        nodes = new LabeledPanelStack<>();
        add(nodes, new LayoutConstraints(0, 1, 1, 1, 1, 1, Anchor.CENTER, Fill.BOTH));

        // No field keeps the refresher; it receives this panel both as the owner of the stacked
        // trees and as its component argument.
        new TreeRefresher(this, snapshot, this, snapshot);

    }

    private final SnapshotDatabase snapshot;

    final EventFilter filter;

    final HashMap<EventTable, ColumnSelection> stateMap;

    final EventsPanel context;

    final LabeledPanelStack<CallTreePanel> nodes;


    /**
     * Linear search of the stack by each panel's node table; returns -1 when no panel exists for
     * that table.
     */
    final int indexOf(EventTable treeTable) {
        if (treeTable == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        final int n = nodes.getPanelCount();
        for (int i = 0; i < n; i++) {
            if (nodes.getPanelComponent(i).node.equals(treeTable)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the existing panel for a root table, or creates one with this panel's filter and
     * state map and appends it to the stack under its title. Repeated calls with the same table
     * reuse that panel.
     */
    private CallTreePanel nodeFor(EventTable treeTable) {
        if (treeTable == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        int index = indexOf(treeTable);
        CallTreePanel tree;
        if (index != -1) {
            tree = nodes.getPanelComponent(index);
        } else {
            tree = new CallTreePanel(context, null, snapshot, treeTable, null, filter, stateMap);
            nodes.addPanel(tree.getTitle(), tree);
        }

        if (tree == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return tree;
    }

    /** Collects the row and its ancestor rows and selects them in the tree panel of the root table
     */
    public void expandPath(/** @NotNull */ ItemRef path, boolean processChildren) {
        if (path == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // Records each table on the path with its row at that level: a child row 7 whose parent
        // column resolves to row 2 gives child table to 7 and root table to 2.
        CountingMap result = new CountingMap();

        EventTable table = path.container;
        int slot = path.slot;
        while (true) {
            result.put(table, slot);

            // A table without a parent column is the root, and its panel selects the whole
            // collected path.
            ForeignKeyColumn fltr = table.getParentColumn();
            if (fltr == null) {
                CallTreePanel tree = nodeFor(table);
                nodes.showPanel(tree);
                tree.selectNode(result, processChildren);
                return;
            }
            // The row is translated to its parent row before the table moves up, because
            // resolveMasterRow belongs to the current table's parent column.
            slot = fltr.resolveMasterRow(slot);
            table = table.getParentTable();
            if (table == null) {
                Asserts.fail();
            }
        }
    }

    public void expandAncestors(/** @NotNull */ EventTable table) {
        if (table == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // Collects the table and every ancestor table up to the root.
        HashSet result = new HashSet();

        while (true) {
            result.add(table);

            // Uses the same root test as expandPath, but here the tree selects whole tables rather
            // than rows.
            if (table.getParentColumn() == null) {
                CallTreePanel tree = nodeFor(table);
                tree.selectNodes(result);
                nodes.showPanel(tree);
                return;
            }
            table = table.getParentTable();
            if (table == null) {
                Asserts.fail();
            }
        }
    }

}
