/*
 * Bar renderer for the count column: the bar's total is the count series' limit and its value is
 * the node's summed count, with no scaling or cap.
 */
package com.alvero.monitor.contention;

import com.alvero.ui.ValueBar;

class CountWeightedNode extends ValueBar {
    final ContentionCountSeries countSeries;
    final AbstractMonitorTree tree;

    public CountWeightedNode(final AbstractMonitorTree tree, final ContentionCountSeries series) {
        this.tree = tree;
        this.countSeries = series;
    }

    protected void updateNode(final TreeNode node) {
        if (node == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.setTotal(this.countSeries.getLimit());
        this.setValue(node.count);
    }

    @Override
    protected void update(final Object node) {
        if (node == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Casts the row object, so anything other than a TreeNode throws ClassCastException.
        this.updateNode((TreeNode)node);
    }
}
