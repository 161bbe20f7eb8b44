/*
 * Top call tree of the all-threads sidebar item. Constructor arguments pass unchanged to
 * CallTreeView2, and the AllocCallTreeAllThreadsItem that created it is kept as owner.
 */
package com.alvero.actions;

import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.CostType;
import com.alvero.ui.HelpHint;
import com.alvero.n.actions.ActionGroup;
import com.alvero.calltree.CallTreeView2;
import com.alvero.export.ExportName;

class AllocCallTreeAllThreadsTab extends CallTreeView2 {
    final AllocCallTreeAllThreadsItem owner;

    AllocCallTreeAllThreadsTab(AllocCallTreeAllThreadsItem owner, SnapshotDatabase snapshot,
        boolean allThreads, ProfileMetric[] metrics, SnapshotObject pins, String configKey,
        ExportName exportName, ActionGroup groups, HelpHint iconHint, String missingDataMessage,
        boolean showZeroValueRows, CostType costType
    ) {
        super(snapshot, allThreads, metrics, pins, configKey, exportName, groups, iconHint, missingDataMessage, showZeroValueRows, costType);
        this.owner = owner;
    }

    /**
     * Reports the tree as collapsible. Apart from the owner field, nothing else differs from
     * CallTreeView2.
     */
    @Override
    protected boolean isCollapsible() {
        return true;
    }
}
