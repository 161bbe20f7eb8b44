/*
 * Tree walker used by CallTreeView2.selectFirstMatch. For each row holding a CallFrame, it looks
 * up the frame's depth in the map of the target node and its ancestors. It keeps the row with the
 * highest non-zero depth in the shared result and bestDepth holders. The walk is told to stop once
 * the target frame itself, at depth -1, is found.
 */
package com.alvero.calltree;

import com.alvero.util.collections.IntCounterMap;
import com.alvero.snapshot.CallFrame;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.treetable.TreeWalker;
import com.alvero.util.Asserts;
import com.alvero.util.ObjectRef;
import com.alvero.util.PortHolder;


class SelectionFinder extends TreeWalker {
    final IntCounterMap depths;
    final PortHolder bestDepth;
    final ObjectRef result;
    final int targetNode;
    final CallTreeView2 owner;

    public SelectionFinder(
        CallTreeView2 owner,
        FilteredTreeModel model,
        IntCounterMap depths,
        PortHolder bestDepth,
        ObjectRef result,
        int targetNode
    ) {
        super(model);
        this.owner = owner;
        this.depths = depths;
        this.bestDepth = bestDepth;
        this.result = result;
        this.targetNode = targetNode;
    }

    protected boolean visitNode(RowData value) {
        if (value == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        Object o = value.data;
        if (o instanceof CallFrame) {
            int index = ((CallFrame) o).getIndex();
            int depth = depths.get(index);
            // A depth of 0 means the frame is not on the path. If the row for frame 3 (depth -2)
            // is seen first, a later row for root frame 0 (depth -3) does not replace it.
            if (depth != 0 && depth > bestDepth.get()) {
                result.setValue(value);
                bestDepth.set(depth);
                if (depth == -1) {
                    // Depth -1 is given only to the target node, so the frame index must equal it.
                    Asserts.assertEqual(targetNode, index);
                    // Returning false is passed through accept to the walker.
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected boolean accept(Object obj) {
        if (obj == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        return visitNode(((RowData) obj));
    }
}
