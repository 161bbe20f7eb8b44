/*
 * Leaf row that shows a name under a connection node, in note colour, with no children. Its path
 * is the parent's path plus a slash and the name. Its order of -2 puts it ahead of nodes with the
 * default order of 0 in NodeComparator.
 */
package com.alvero.attach.ui;

import com.alvero.ui.RichLabel;
import com.alvero.ui.StyledColor;
import com.alvero.treetable.CellRenderState;
import com.alvero.treetable.TreeTable;
import com.alvero.util.Asserts;

import org.jetbrains.annotations.NotNull;

public class PathNode extends AttachNode {
    public final ConnectionNode parent;
    private final String name;

    public PathNode(@NotNull String name, @NotNull ConnectionNode parent) {
        super();
        this.name = name;
        this.parent = parent;
    }

    @Override
    @NotNull
    public String getPath() {
        // Example: a parent path of "local" and the name "logs" give "local/logs".
        String path = this.parent.getPath() + "/" + this.name;
        return path;
    }

    @Override
    @NotNull
    public AttachNode[] getChildren(@NotNull ProcessTableModel model) {
        AttachNode[] children = EMPTY_CHILDREN;
        return children;
    }

    @Override
    public void paint(@NotNull CellRenderState<? extends AttachNode> state, @NotNull RichLabel label) {
        label.addText(this.name, StyledColor.NOTE);
    }

    @Override
    public int getOrder() {
        return -2;
    }

    @Override
    public int compareNodes(@NotNull AttachNode other) {
        // NodeComparator reaches this only when both orders tie at -2, so the other node is
        // expected to be a path node as well.
        if (!(other instanceof PathNode)) {
            Asserts.fail();
        }

        // Names are compared ignoring case.
        return this.name.compareToIgnoreCase(((PathNode)other).name);
    }

    @Override
    public void onExpand(@NotNull TreeTable treeTable) {
        super.onExpand(treeTable);
    }

    @Override
    public void onDetach(@NotNull TreeTable treeTable) {
        super.onDetach(treeTable);
    }

    @Override
    public void onAttach(@NotNull TreeTable treeTable) {
        super.onAttach(treeTable);
    }
}
