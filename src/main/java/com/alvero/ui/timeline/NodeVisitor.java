/*
 * Renders each stack tree cell by passing the node, together with this renderer as the label to
 * draw into, to the node's render method. It also forwards the table's leave callback for a node
 * to that node's leave method.
 */
package com.alvero.ui.timeline;

import com.alvero.ui.AbstractDataRenderer;
import com.alvero.treetable.CellRenderState;
import com.alvero.treetable.TreeTable;

import org.jetbrains.annotations.NotNull;

final class NodeVisitor extends AbstractDataRenderer {
    @Override
    protected final void configure(@NotNull CellRenderState args) {
        ((StackNode) args.value).render(args, this);
    }

    protected void leaveNode(@NotNull TreeTable<? extends StackNode> table, @NotNull StackNode node) {
        node.leave();
    }

    @Override
    protected void checkArguments(@NotNull TreeTable table, @NotNull Object node) {
        leaveNode(table, (StackNode) node);
    }
}
