/*
 * Holds exactly one child component that fills the whole panel, and swaps it for a message, a
 * back-traces tree or a merged-callees tree on request. Every show method goes through
 * showComponent, which clears the old child before adding the new one. The snapshot given to the
 * constructor backs both tree views.
 */
package com.alvero.n.calltree;

import com.alvero.actions.BackTracesAction;
import com.alvero.actions.MergedCalleesAction;
import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.MethodProbe;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.SwingUtils;
import com.alvero.n.actions.ActionGroups;
import com.alvero.calltree.MergedTreePanel;
import com.alvero.calltree.CallTreeView;
import com.alvero.export.ExportName;
import com.alvero.util.EdtCheck;

import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

final class CallTreePanel extends JPanel {
    private final SnapshotDatabase session;
    private final boolean grouped;

    public CallTreePanel(SnapshotDatabase database, boolean grouped) {
        super(new GridBagLayout());
        this.session = database;
        this.grouped = grouped;
    }

    /**
     * Replaces the current content. EdtCheck.check runs before any child is removed or added.
     */
    private void showComponent(JComponent component) {
        EdtCheck.check();
        removeAll();
        // The single cell at 0,0 with both weights at 1.0 and Fill.BOTH makes the child take all
        // of the panel's space.
        add(component, new LayoutConstraints(0, 0, 1, 1, 1.0d, 1.0d, Anchor.CENTER, Fill.BOTH));
        // After removeAll and add, Swing needs revalidate to lay out the new child and repaint to
        // draw over the old one.
        revalidate();
        repaint();
    }

    public final void showNoMethodSelected() {
        showComponent(SwingUtils.createPanel(grouped ? "No method is selected in the upper table" : "No method is selected in the upper table"));
    }

    /**
     * The CallTreeView is built with back-traces export naming, the CPU popup group and
     * BackTracesAction.CPU_OPTION.
     */
    public final void showBackTraces(EventRef root, ProfileMetric[] columns) {
        showComponent(new CallTreeView(session, root, columns, null, "j2ee-back-traces", new ExportName("Back traces"), ActionGroups.cpuPopupGroup(), BackTracesAction.CPU_OPTION, true));
    }

    public final void showMergedCallees(MethodProbe[] methods, ProfileMetric[] columns, EventRef filter) {
        showComponent(new MergedTreePanel(session, methods, columns, "j2ee-merged-callees", new ExportName("Merged callees"), ActionGroups.cpuPopupGroup(), MergedCalleesAction.DESCRIPTION, null, filter));
    }

    public final void showNoBackTraces() {
        showComponent(SwingUtils.createPanel("No back traces are available in the call counting mode"));
    }
}
