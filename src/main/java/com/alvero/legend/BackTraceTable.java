/*
 * Adapts CallTreeView to show back traces whose node values are exception counts taken from
 * ExceptionRangeList. The superclass constructor already calls measure before this.panel is
 * assigned. The panel is therefore handed over through the static constructing field: it is set
 * while the super arguments are evaluated and cleared once super returns. measure uses whichever
 * of the two is set and asks the owning ExceptionsPanel for its current thread, class and hiding
 * choice.
 */
package com.alvero.legend;

import com.alvero.calltree.CallTreeView;
import com.alvero.export.ExportName;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.actions.ActionGroup;
import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.HelpHint;

class BackTraceTable
    extends CallTreeView
{
    final BackTracePanel panel;
    /**
     * The panel of the table being constructed: CallTreeView's constructor already builds the rows,
     * through measure, before this.panel can be assigned. Tables are built on the EDT only.
     */
    private static BackTracePanel constructing;

    BackTraceTable(
        BackTracePanel panel,
        SnapshotDatabase pDb, EventRef m, ProfileMetric[] tabs,
        SnapshotObject range, String share,
        ExportName symbol, ActionGroup fGroup, HelpHint suffix, boolean noFiles
    ) {
        super(constructing(panel, pDb), m, tabs, range, share, symbol, fGroup,
            suffix, noFiles);
        this.panel = panel;
        constructing = null;
    }

    /**
     * Runs as an argument of the super call, which is the only point where code can execute before
     * the superclass constructor starts.
     */
    private static SnapshotDatabase constructing(BackTracePanel panel, SnapshotDatabase pDb) {
        constructing = panel;
        return pDb;
    }

    @Override
    protected long measure(ProfileMetric d, int startingKey) {
        BackTracePanel panel = this.panel != null ? this.panel : constructing;
        return ExceptionEntry.computeValue(
            (ThrowCountMeasure) d,
            panel.owner.getThread(),
            panel.owner.getExceptionClass(), startingKey,
            panel.owner.isHidingFiltered());
    }
}
