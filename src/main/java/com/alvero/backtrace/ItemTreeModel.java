/*
 * Tree model for the upper table. Its roots are the inspection view's current rows, and non-leaf
 * nodes supply their own children. It builds one column per group setting, each sorted by a
 * NodeComparator and rendered by a ViewListener for that group. The FilteredTreeModel overrides
 * cast Object to TreeNode and delegate to the typed helpers.
 */
package com.alvero.backtrace;

import com.alvero.treetable.ColumnDefinition;
import com.alvero.treetable.FilteredTreeModel;

import java.util.ArrayList;

final class ItemTreeModel extends FilteredTreeModel {

    final InspectionView source;

    public ItemTreeModel(InspectionView source) {
        // Starts with no nodes. Roots come from getRoots, which rereads source.rows on each call.
        super(new TreeNode[0]);
        this.source = source;
        ArrayList<ColumnDefinition<TreeNode>> definitions = new ArrayList<>();
        // Column order follows the order of source.groups.
        for (GroupSettings group : source.groups) {
            definitions.add(
                new ColumnDefinition<TreeNode>(group.name, new NodeComparator(this, group), new ViewListener(this, group))
            );
        }
        setColumns(definitions, 0);
    }

    protected TreeNode[] getChildren() {
        // A null row list yields the shared empty array. Otherwise the list is copied into a new
        // array, so later list changes do not alter an array already returned.
        TreeNode[] result = source.rows == null ? (TreeNode[]) emptyNodes : source.rows.toArray(new TreeNode[0]);
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    /**
     * Returns true exactly when the node is a leaf. hasNoChildren relies on this result.
     */
    protected boolean hasChildren(TreeNode node) {
        if (node == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        return node.isLeaf();
    }

    protected TreeNode[] childrenOf(TreeNode node) {
        if (node == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        // Leaves get the empty array without calling getChildren. Other nodes supply their own
        // children.
        TreeNode[] result = node.isLeaf() ? (TreeNode[]) emptyNodes : node.getChildren();
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    /**
     * The casts here assume every node the base model passes in is a TreeNode.
     */
    @Override
    protected boolean hasNoChildren(Object node) {
        if (node == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        return hasChildren((TreeNode) node);
    }

    @Override
    protected Object[] computeChildren(Object node) {
        if (node == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        TreeNode[] result = childrenOf((TreeNode) node);
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    @Override
    protected Object[] getRoots() {
        TreeNode[] result = getChildren();
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

}
