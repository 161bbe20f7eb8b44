/*
 * Builds the back-trace view for the rows selected in the inspection table. collectEvents walks
 * the selected row tree and, for each event node id found through the group's row keys, counts how
 * many rows refer to it. createView marks those ids in the snapshot's allocation map and shows
 * them in a fully expanded call tree, with EventCountSource supplying the per-node numbers. If
 * nothing is counted, a panel with the empty message is shown instead. The UiContext overrides
 * cast to ViewContext and delegate to the typed methods.
 */
package com.alvero.backtrace;


import com.alvero.util.collections.IntCounterMap;
import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.ItemRef;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.ui.SwingUtils;
import com.alvero.n.actions.ActionGroups;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.calltree.CallTreeView;
import com.alvero.export.ExportName;
import com.alvero.views.AbstractView;

import javax.swing.JComponent;
import javax.swing.JPanel;

class BackTraceView extends AbstractView {

    /**
     * Supplies the view name, the row-key lookup used while counting, and the snapshot the call
     * tree is built on.
     */
    final GroupSettings group;

    public BackTraceView(GroupSettings group) {
        super(group.name);
        this.group = group;
    }

    /**
     * Applicable exactly when the inspection view can find a selected row for this context.
     */
    public boolean isApplicable(ViewContext context) {
        if (context == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        return InspectionView.findRow(context) != null;
    }

    @Override
    public String getEmptyMessage() {
        String result = "No back traces for events selected in the upper table";
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    @Override
    public String getDescription() {
        String result = "Back traces for events selected in the upper table";
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    /**
     * A null row matches neither instanceof check, so nothing is counted for it. The Row and
     * RowGroup checks are independent: a node of both kinds is counted and also descended into.
     * Example: three selected rows whose keys all resolve to value 17 leave the counter with 17 →
     * 3.
     */
    public void collectEvents(TreeNode row, IntCounterMap counter) {
        if (counter == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        if (row instanceof Row) {
            RowKey key = group.findRowKey((ItemRef) row);
            if (key != null && key.isDefaultType()) {
                // The value read here becomes the counter's key and is used later as an event node
                // id. It is not itself a count.
                int events = (int) key.type.getValue(key.index);
                if (events > 0) {
                    // Each matching row adds one to its id's entry.
                    counter.adjustOrPutValue(events, 1, 1);
                }
            }
        }
        if (row instanceof RowGroup) {
            for (TreeNode child : row.getChildren()) {
                collectEvents(child, counter);
            }
        }
    }

    public JComponent createView(ViewContext context) {
        if (context == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        IntCounterMap counter = new IntCounterMap();
        collectEvents(InspectionView.findRow(context), counter);
        // An empty counter means no selected row produced a positive default-type value.
        if (counter.isEmpty()) {
            JPanel panel = SwingUtils.createPanel(getEmptyMessage());
            if (panel != null) return panel;
        }
        else {
            EventRef nodes = group.snapshot.getAllocationMap();
            // Only ids that were counted are marked, so the tree is limited to events reached from
            // the selection.
            counter.forEachKey(node -> {nodes.mark(node); return true;});
            // The source reads its values from the same counter, so the tree's numbers match the
            // rows collected above.
            EventCountSource source = new EventCountSource(this, counter);
            CallTreeView view = new CallTreeView(
                group.snapshot, nodes, new ProfileMetric[] {source}, null,
                "probe-inspection-back-trace", new ExportName("Back traces"),
                ActionGroups.minimalisticPopupGroup(), null, false
            );
            // Expanding everything shows each back trace without manual expansion.
            view.tree.expandAll();
            if (view != null) return view;
        }
        // Reached only when the chosen branch produced null.
        throw new IllegalStateException("Method must not return null");
    }

    @Override
    public JComponent createComponent(UiContext context) {
        if (context == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        // The cast assumes the UI context is a ViewContext. Any other kind throws
        // ClassCastException.
        JComponent result = createView((ViewContext) context);
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    @Override
    public boolean isApplicable(UiContext context) {
        if (context == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        return isApplicable((ViewContext) context);
    }

}
