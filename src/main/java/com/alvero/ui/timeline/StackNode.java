/*
 * Base type for stack tree rows. By default a node has rank 0, compares equal to every node, has
 * no children and ignores leave. Subclasses such as ThreadNode2 override parts of this, and
 * natural ordering delegates to compareWith.
 */
package com.alvero.ui.timeline;

import com.alvero.ui.RichLabel;
import com.alvero.treetable.CellRenderState;

import org.jetbrains.annotations.NotNull;

public abstract class StackNode implements Comparable {
    static final StackNode[] EMPTY = {};

    public int compareWith(@NotNull StackNode other) {
        return 0;
    }

    public int rank() {
        return 0;
    }

    @NotNull
    public StackNode[] children(@NotNull StackTreeRoot root) {
        StackNode[] result = StackNode.EMPTY;
        return result;
    }

    public abstract void render(CellRenderState<? extends StackNode> args, RichLabel cell);

    public void leave() {
    }

    @Override
    public int compareTo(@NotNull Object arg0) {
        return compareWith((StackNode) arg0);
    }
}
