/*
 * Call tree view that passes all of its construction arguments to CallTreeView unchanged and
 * replaces only the collapse policy with the Collapsible supplied by the caller.
 */
package com.alvero.n.calltree2;

import com.alvero.calltree.CallTreeView;
import com.alvero.calltree.Collapsible;
import com.alvero.export.ExportName;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.actions.ActionGroup;
import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.HelpHint;

final class DerivedTableModel extends CallTreeView {
    final Collapsible collapsible;

    DerivedTableModel(SnapshotDatabase store, EventRef focus, ProfileMetric[] metrics, SnapshotObject panel, String columnName, ExportName exportName, ActionGroup na, HelpHint helpHint, boolean showNullColumn, Collapsible collapsible) {
        super(store, focus, metrics, panel, columnName, exportName, na, helpHint, showNullColumn);
        this.collapsible = collapsible;
    }

    @Override
    protected Collapsible getCollapsePolicy() {
        // The caller's instance is kept for the view's lifetime and never replaced after
        // construction.
        return collapsible;
    }
}
