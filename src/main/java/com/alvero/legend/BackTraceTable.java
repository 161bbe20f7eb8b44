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

    BackTraceTable(
        BackTracePanel panel,
        SnapshotDatabase pDb, EventRef m, ProfileMetric[] tabs,
        SnapshotObject range, String share,
        ExportName symbol, ActionGroup fGroup, HelpHint suffix, boolean noFiles
    ) {
        super(pDb, m, tabs, range, share, symbol, fGroup,
            suffix, noFiles);
        this.panel = panel;
    }

    /**
     * Values follow the owner's current selection and hiding setting. Every metric passed in must
     * be a ThrowCountMeasure, or the cast fails.
     */
    @Override
    protected long measure(ProfileMetric d, int startingKey) {
        return ExceptionEntry.computeValue(
            (ThrowCountMeasure) d,
            panel.owner.getExceptionClass(),
            panel.owner.getThread(), startingKey,
            panel.owner.isHidingFiltered());
    }
}
