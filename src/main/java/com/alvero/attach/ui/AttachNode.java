/*
 * Base type for rows of the attach tree table: subclasses supply children, painting and a path
 * string, and may add actions or react to tree events through hooks that do nothing by default.
 * Sorting goes through compareTo, which casts the other object to a node and delegates to
 * compareNodes.
 */
package com.alvero.attach.ui;

import com.alvero.ui.RichLabel;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.binding.UiContext;
import com.alvero.treetable.CellRenderState;
import com.alvero.treetable.TreeTable;

import org.jetbrains.annotations.NotNull;

abstract class AttachNode implements Comparable {
    /**
     * Shared zero-length array that leaf nodes return as their children instead of allocating a
     * new one.
     */
    static final AttachNode[] EMPTY_CHILDREN = new AttachNode[0];

    public AttachNode() {
    }

    public abstract AttachNode[] getChildren(@NotNull ProcessTableModel model);

    public abstract void paint(@NotNull CellRenderState<? extends AttachNode> state, @NotNull RichLabel label);

    public void rename(String options) {
    }

    public void addActions(@NotNull ActionGroup<UiContext> actions) {
    }

    public int getOrder() {
        return 0;
    }

    /**
     * By default every pair compares as equal, so ordering between nodes that don't override this
     * falls to getOrder alone.
     */
    public int compareNodes(@NotNull AttachNode other) {
        return 0;
    }

    @NotNull
    public abstract String getPath();

    public void onAttach(@NotNull TreeTable<AttachNode> treeTable) {
    }

    public void onDetach(@NotNull TreeTable<AttachNode> treeTable) {
    }

    public void onExpand(@NotNull TreeTable<AttachNode> treeTable) {
    }

    @Override
    public int compareTo(@NotNull Object other) {
        // A non-node argument fails here with a ClassCastException from the cast.
        return this.compareNodes((AttachNode)other);
    }
}
