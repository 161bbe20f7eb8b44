/*
 * Tree model for the stack trace table, with a single Name column that is sorted by NodeComparator
 * and drawn by NodeVisitor. Its roots are the nodes added through addChild, and each node's
 * children come from that node's children method, which receives this model.
 */
package com.alvero.ui.timeline;

import com.alvero.treetable.ColumnDefinition;
import com.alvero.treetable.FilteredTreeModel;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public class StackTreeRoot extends FilteredTreeModel {
    /**
     * Roots are kept in insertion order. getRoots copies this list, so an array returned earlier
     * does not show later additions.
     */
    final ArrayList<StackNode> children = new ArrayList<>();

    public StackTreeRoot() {
        super(StackNode.EMPTY);

        ArrayList columns = new ArrayList();
        columns.add(new ColumnDefinition("Name",
                new NodeComparator(),
                new NodeVisitor()));
        setColumns(columns, 0);
    }

    @NotNull
    protected StackNode[] getChildNodes(@NotNull StackNode parent) {
        StackNode[] result = parent.children(this);
        return result;
    }

    public void addChild(@NotNull StackNode child) {
        children.add(child);
    }

    @NotNull
    @Override
    protected Object[] computeChildren(@NotNull Object node) {
        Object[] result = getChildNodes((StackNode) node);
        return result;
    }

    @NotNull
    protected StackNode[] getStackRoots() {
        StackNode[] result = children.toArray(new StackNode[0]);
        return result;
    }

    @NotNull
    @Override
    protected Object[] getRoots() {
        StackNode[] result = getStackRoots();
        return result;
    }
}
