/*
 * Hides short rows when hotOnly is set, and otherwise accepts everything.
 */
package com.alvero.n.calltree;

import com.alvero.treetable.RowFilter;

final class LongCallFilter implements RowFilter {
    boolean hotOnly;

    public boolean accepts(TreeNode item) {
        if (!hotOnly) { return true; }
        if (item instanceof CallNode) {
            CallNode n = (CallNode) item;
            // A call needs a nonzero count and a totalTime of at least 1000, so 999 is hidden and
            // 1000 is kept. Groups are judged only by their summed totalTime.
            if (n.count == 0 || n.totalTime < 1000L) {
                return false;
            }
        } else if (item instanceof MethodGroupNode) {
            if (((MethodGroupNode) item).totalTime < 1000L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean accept(Object item) {
        return accepts((TreeNode) item);
    }
}
