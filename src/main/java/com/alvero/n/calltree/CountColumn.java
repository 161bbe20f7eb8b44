/*
 * Draws the count cell: CallNodes show their count field, and group rows are left without a value.
 */
package com.alvero.n.calltree;

import com.alvero.ui.ValueBar;

final class CountColumn extends ValueBar {
    protected void addCount(TreeNode node) {
        if (!(node instanceof CallNode)) { return; }
        setValue(((CallNode) node).count);
    }

    @Override
    protected void update(Object row) {
        addCount((TreeNode) row);
    }
}
