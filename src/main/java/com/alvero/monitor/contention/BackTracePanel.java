/*
 * Lower panel that holds a single child: either a hint or a back-trace call tree for the selected
 * rows, swapped on the event dispatch thread. The call tree is built once and afterwards only
 * given a new event filter.
 */
package com.alvero.monitor.contention;

import com.alvero.actions.BackTracesAction;
import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.SwingUtils;
import com.alvero.n.actions.ActionGroups;
import com.alvero.calltree.CallTreeView;
import com.alvero.export.ExportName;
import com.alvero.util.EdtCheck;

import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

final class BackTracePanel extends JPanel {
    private final SnapshotDatabase profile;
    private CallTreeView backTraceTable;

    public BackTracePanel(final SnapshotDatabase profile) {
        super(new GridBagLayout());
        if (profile == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.profile = profile;
    }

    /**
     * Must run on the event dispatch thread. If the component is already on screen nothing
     * changes; otherwise it replaces all content and fills the whole panel.
     */
    private void showComponent(final JComponent replacement) {
        if (replacement == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        EdtCheck.check();
        if (replacement.isShowing()) {
            return;
        }
        this.removeAll();
        this.add(replacement, new LayoutConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
        this.revalidate();
        this.repaint();
    }

    /**
     * A new hint panel is made on every call, so it is never already showing and always replaces
     * the current content.
     */
    public final void showHint() {
        this.showComponent(SwingUtils.createPanel("To see back traces select a row in the upper table"));
    }

    /**
     * The first call creates the view with these columns; later calls only pass the new filter, so
     * columns given then are not applied.
     */
    public final void showBackTraces(final EventRef backTraces, final ProfileMetric[] columns) {
        if (this.backTraceTable == null) {
            this.backTraceTable = new CallTreeView(this.profile, backTraces, columns, null, "monitors-back-traces", new ExportName("Back traces"), ActionGroups.minimalisticPopupGroup(), BackTracesAction.CPU_OPTION, true);
        }
        else {
            this.backTraceTable.setFilter(backTraces);
        }
        this.showComponent(this.backTraceTable);
    }
}
