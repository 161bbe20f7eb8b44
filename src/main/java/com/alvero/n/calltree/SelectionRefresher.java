/*
 * Bridges tree-table selection changes to CallStatsPanel.refresh, reusing the snapshot and time
 * settings captured at construction.
 */
package com.alvero.n.calltree;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.database.MethodTimeCalculator;
import com.alvero.treetable.SelectionSummary;
import com.alvero.treetable.TreeTable;

class SelectionRefresher extends SelectionSummary<TreeNode> {
    final SnapshotDatabase profile;
    final MethodTimeCalculator settings;
    final CallStatsPanel panel;

    SelectionRefresher(CallStatsPanel panel, TreeTable table, SnapshotDatabase profile, MethodTimeCalculator settings) {
        super(table);
        this.panel = panel;
        this.profile = profile;
        this.settings = settings;
    }

    @Override
    protected void onValueChanged(TreeNode node) {
        panel.refresh(profile, settings, panel.view);
    }
}
