/*
 * Draws the time cell as a bar. A call's or group's totalTime divided by 1000 is drawn against the
 * model's totalTime, also divided by 1000.
 */
package com.alvero.n.calltree;

import com.alvero.ui.ValueBar;

final class TimeColumn extends ValueBar {
    final CallTreeModel owner;

    TimeColumn(CallTreeModel ownerRef) {
        owner = ownerRef;
    }

    protected void addTime(TreeNode node) {
        if (!(node instanceof CallNode) && !(node instanceof MethodGroupNode)) {
            return;
        }
        if (node instanceof CallNode) {
            setValue(((CallNode) node).totalTime / 1000L);
        } else {
            setValue(((MethodGroupNode) node).totalTime / 1000L);
        }
        // The total comes from the last buildNodes, so every row's bar shares one scale. For
        // example, 250000 of 1000000 becomes 250 of 1000.
        setTotal(owner.totalTime / 1000L);
    }

    @Override
    protected void update(Object row) {
        addTime((TreeNode) row);
    }
}
