/*
 * Draws the average cell of a call row: a CallNode's bar gets AverageMetric.divide of its
 * totalTime and count, divided by 1000, and group rows get no value.
 */
package com.alvero.n.calltree;

import com.alvero.snapshot.AverageMetric;
import com.alvero.ui.ValueBar;

final class AverageTimeColumn extends ValueBar {
    protected void addAverageTime(TreeNode node) {
        if (!(node instanceof CallNode)) { return; }
        CallNode n = (CallNode) node;
        setValue(AverageMetric.divide(n.totalTime, n.count) / 1000L);
    }

    @Override
    protected void update(Object row) {
        addAverageTime((TreeNode) row);
    }
}
