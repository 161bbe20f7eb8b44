/*
 * Tree table renderer whose cells are painted by the node itself. Its argument-check hook calls
 * rename(null) on the node, which for a process node starts a connect with no custom options.
 */
package com.alvero.attach.ui;

import com.alvero.ui.AbstractDataRenderer;
import com.alvero.treetable.CellRenderState;
import com.alvero.treetable.TreeTable;

import org.jetbrains.annotations.NotNull;

final class NodeClearer extends AbstractDataRenderer {
    final ProcessTableModel owner;

    private NodeClearer(ProcessTableModel owner) {
        this.owner = owner;
    }

    @Override
    protected final void configure(@NotNull CellRenderState state) {
        ((AttachNode)state.value).paint(state, this);
    }

    protected void clearNode(@NotNull TreeTable<? extends AttachNode> treeTable, @NotNull AttachNode node) {
        node.rename((String)null);
    }

    @Override
    protected void checkArguments(@NotNull TreeTable treeTable, @NotNull Object value) {
        this.clearNode(treeTable, (AttachNode)value);
    }

    /**
     * Extra constructor that ignores the EmptyNode argument and delegates to the private one.
     */
    NodeClearer(ProcessTableModel owner, EmptyNode placeholder) {
        this(owner);
    }
}
