/*
 * Cell renderer and value handler for one group's column. Each cell value is resolved through the
 * group, and the group's handler for that node does the work, with this renderer set as its
 * source. configure covers rendering through accept. checkArguments routes to dispatch, which
 * passes the table and the item to acceptValue.
 */
package com.alvero.backtrace;

import com.alvero.ui.AbstractDataRenderer;
import com.alvero.n.calltree2.ResultHandler;
import com.alvero.treetable.CellRenderState;
import com.alvero.treetable.TreeTable;

class ViewListener extends AbstractDataRenderer {

    final ItemTreeModel tree;
    final GroupSettings node;

    public ViewListener(ItemTreeModel tree, GroupSettings node) {
        this.tree = tree;
        this.node = node;
    }

    @Override
    protected void configure(CellRenderState state) {
        if (state == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        // The cast assumes every cell value in these columns is a TreeNode.
        TreeNode value = (TreeNode) state.value;
        value = node.resolveNode(value);
        ResultHandler target = node.sorterFor(value);
        // The source is set before every use, so the handler always refers back to the renderer
        // currently calling it.
        target.setSource(this);
        target.accept(state, value);
    }

    protected void dispatch(TreeTable<? extends TreeNode> table, TreeNode item) {
        if (table == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (item == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        item = node.resolveNode(item);
        ResultHandler target = node.sorterFor(item);
        target.setSource(this);
        target.acceptValue(table, item);
    }

    @Override
    protected void checkArguments(TreeTable table, Object data) {
        if (table == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (data == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        // The data cast assumes a TreeNode. After the null checks, all work goes through dispatch.
        dispatch(table, (TreeNode) data);
    }

}
