/*
 * An inspection over the "Long AWT Event" table. It collects the rows past a duration threshold
 * and shows them grouped by event class and by runnable class, with description text on how to
 * address long event-queue work.
 */
package com.alvero.n.m.awt;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.backtrace.Inspection;
import com.alvero.backtrace.InspectionView;
import com.alvero.backtrace.TreeNode;

import java.util.ArrayList;

public final class LongAwtEventProbe extends Inspection {
    public LongAwtEventProbe(SnapshotDatabase database, InspectionsPanel panel) {
        super("Long AWT/Swing events causing UI irresponsiveness", "long-awt-events", database, panel);
    }

    @Override
    protected void populate(InspectionView view) {
        // Each groupBy adds one grouping of the view and reads from the "Long AWT Event" table,
        // the same table collectRows reads.
        view.groupBy("Event Class", "Event Class", new String[]{"Long AWT Event"});
        view.groupBy("Runnable Class", "Runnable Class", new String[]{"Long AWT Event"});
    }

    @Override
    protected String getDescription() {
        return "If a long operation is performed directly in the event queue thread, UI may become irresponsive: do not redraw, do not accept user input etc.\n\nGood practice is to perform long operations in a separate thread, and use the event queue to present prepared results only.\n\nRecommendation: select problematic AWT event in probes table and apply \"Estimate CPU Usage\".";
    }

    @Override
    protected void collectRows(ArrayList<TreeNode> rows) {
        // Events lasting at least 300 ms
        collectAbove(db.getTableByName("Long AWT Event"), rows, 300);
    }
}
