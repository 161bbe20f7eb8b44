/*
 * Renders a tree node's cell as plain text. It passes the text that the group settings give for
 * the node to getValue in StyledColor.NORMAL, and it never reads the render state.
 */
package com.alvero.backtrace;

import com.alvero.n.calltree2.AbstractDelegatingHandler;
import com.alvero.ui.StyledColor;
import com.alvero.treetable.CellRenderState;

/**
 * Shows the text a grouping gives for a group row.
 */
final class TextCell extends AbstractDelegatingHandler<TreeNode> {
    private final GroupSettings group;

    TextCell(GroupSettings group) {
        this.group = group;
    }

    @Override
    public void accept(CellRenderState<? extends TreeNode> state, TreeNode value) {
        getValue(group.textOf(value), StyledColor.NORMAL);
    }
}
