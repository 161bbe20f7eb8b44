/*
 * Shows the lower half of the exceptions view: a placeholder message, or a call tree of back
 * traces for the throw frames marked in an EventRef. ExceptionsPanel owns this panel and calls
 * showBackTraces with fresh marks. The tree is built lazily on the first call with a non-empty
 * mark set, then reused with only its filter replaced. showComponent swaps the single child that
 * fills the GridBagLayout cell and checks that it runs on the event dispatch thread.
 */
package com.alvero.legend;

import com.alvero.actions.BackTracesAction;
import com.alvero.calltree.CallTreeView;
import com.alvero.calltree.RowData;
import com.alvero.export.ExportName;
import com.alvero.n.actions.ActionGroups;
import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.treetable.TreeTable;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.SwingUtils;
import com.alvero.util.EdtCheck;

import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

final class BackTracePanel
    extends JPanel
{
    private final SnapshotDatabase snapshot;
    /**
     * Null until the first showBackTraces call with a non-empty mark set, then reused for every
     * later call.
     */
    private CallTreeView backTraceTable;
    /**
     * BackTraceTable.measure reads the selected thread, exception class and hiding choice through
     * this owner.
     */
    final ExceptionsPanel owner;

    public BackTracePanel(SnapshotDatabase pSnapshot, ExceptionsPanel owner) {
        super(new GridBagLayout());
        if (pSnapshot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (owner == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        snapshot = pSnapshot;
        this.owner = owner;
    }

    private void showComponent(JComponent newContent) {
        if (newContent == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        
        EdtCheck.check();
        
        // Content that is already on screen is left in place, so repeated calls with the same
        // component do not remove and re-add it.
        if (newContent.isShowing()) {
            return;
        }
        // Only one child is kept, and its cell has weight 1.0 on both axes so the content fills
        // the whole panel.
        removeAll();
        add(newContent, new LayoutConstraints(
            0, 0,
            1, 1,
            1.0, 1.0,
            Anchor.CENTER,
            Fill.BOTH));
        revalidate();
        repaint();
    }

    public final void showPlaceholder() {
        showComponent(
            SwingUtils.createPanel(
                "To see back traces select a row in the upper table"));
    }

    public final void showBackTraces(EventRef m, ThrowCountMeasure[] tabs) {
        // An empty mark set means no range matched the selection, so the hint is shown instead of
        // an empty tree.
        if (m.isEmpty()) {
            showPlaceholder();
            return;
        }
        // Built once, so the measure columns and settings passed on the first call are kept; later
        // calls only change the filter.
        if (backTraceTable == null) {
            backTraceTable =
                new BackTraceTable(
                    this, snapshot, m, tabs, null,
                    "exceptions-back-traces",
                    new ExportName("Back traces"),
                    ActionGroups.minimalisticPopupGroup(),
                    BackTracesAction.CPU_OPTION,
                    true);
        }
        backTraceTable.setFilter(m);

        TreeTable<RowData> table = backTraceTable.tree;
        // A tree with a single root is opened two levels deep so its first levels are visible
        // without a click.
        if (((RowData[]) table.getDataModel().getRootNodes()).length == 1) {
            table.expandTwoLevels();
        }

        showComponent(backTraceTable);
    }
}
