/*
 * Bar renderer for the time column: node time and the series limit are both divided by the series'
 * unit weight, and the value is capped at the total.
 */
package com.alvero.monitor.contention;

import com.alvero.ui.ValueBar;

class TimeWeightedNode extends ValueBar {
    final ContentionTimeSeries series;
    final AbstractMonitorTree tree;

    public TimeWeightedNode(final AbstractMonitorTree tree, final ContentionTimeSeries series) {
        this.tree = tree;
        this.series = series;
    }

    protected void updateNode(final TreeNode node) {
        if (node == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Example: unit 1000 and limit 5000000 give a total of 5000; a node time of 7200000 gives
        // 7200, which is capped to 5000. A unit of 0 throws ArithmeticException.
        final long unit = this.series.getUnitWeight();
        final long max = this.series.getLimit() / unit;
        this.setTotal(max);
        this.setValue(Math.min(node.time / unit, max));
    }

    @Override
    protected void update(final Object node) {
        if (node == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.updateNode((TreeNode)node);
    }
}
