/*
 * Rebuilds call tree panels of an ExpansionTreePanel. refresh finds root tables that have a child
 * table without its own panel. Each such root that already has a panel and overlaps the panel's
 * filter gets a fresh CallTreePanel at the same stack position. Roots with no panel yet are left
 * to ExpansionTreePanel.nodeFor.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.EventFilter;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.RecordSource;
import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.SwingUtils;
import com.alvero.deadlock.RepaintScheduler;

import java.util.HashSet;

import javax.swing.JComponent;

class TreeRefresher extends RepaintScheduler<SampleBlock> {

    TreeRefresher(ExpansionTreePanel panelPanel, RecordSource recordSource, JComponent jComponent, SnapshotDatabase snapshot) {
        super(recordSource, jComponent);
        this.panel = panelPanel;
        this.snapshot = snapshot;
    }

    final SnapshotDatabase snapshot;
    final ExpansionTreePanel panel;

    @Override
    protected void refresh() {
        // Remember a list of the known trees
        HashSet knownTrees = new HashSet();
        // Collects the node table of each CallTreePanel inside the stack.
        SwingUtils.forEachOfType(panel.nodes, CallTreePanel.class, it -> {
            knownTrees.add(it.node);
        });

        HashSet trees = new HashSet();
        for (EventTable table : snapshot.getTables()) {
            if (table.hasParentColumn() && !knownTrees.contains(table)) {
                trees.add(table.getRootTable());
            }
        }

        for (EventTable table : snapshot.getTables()) {
            if (!table.hasParentColumn()) {
                int index = panel.indexOf(table);
                // Only roots that already have a panel are replaced: with root A at index 0 and
                // child B lacking a panel, A's panel at index 0 is rebuilt.
                if (index != -1) {
                    if (trees.contains(table)) {
                        if (EventFilter.overlaps(table, panel.filter)) {

                            CallTreePanel tree = new CallTreePanel(panel.context, null, snapshot, table, null, panel.filter, panel.stateMap);
                            panel.nodes.setPanel(tree.getTitle(), tree, index);
                        }
                    }
                }
            }
        }

    }


}
