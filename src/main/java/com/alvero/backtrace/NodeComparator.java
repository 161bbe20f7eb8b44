/*
 * Sort comparator for one group's column. Both nodes are first resolved through the group. When
 * the group picks comparators of the same class for both nodes, that comparator orders them.
 * Otherwise they are ordered by comparator class name, which keeps nodes of different kinds apart
 * in a stable order. It is declared as a raw Comparator, so compare casts its Object arguments.
 */
package com.alvero.backtrace;

import java.util.Comparator;

class NodeComparator implements Comparator {

    final ItemTreeModel tree;
    final GroupSettings node;

    public NodeComparator(ItemTreeModel tree, GroupSettings node) {
        this.tree = tree;
        this.node = node;
    }

    public int compareNodes(TreeNode i1, TreeNode i2) {
        if (i1 == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (i2 == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        i1 = node.resolveNode(i1);
        i2 = node.resolveNode(i2);
        // comparatorFor must not return null here, or getClass below throws NullPointerException.
        Comparator<TreeNode> comparator1 = node.comparatorFor(i1);
        Comparator<TreeNode> comparator2 = node.comparatorFor(i2);
        Class<? extends Comparator> class1 = comparator1.getClass();
        Class<? extends Comparator> class2 = comparator2.getClass();
        // Example: if i1 gets comparator class A and i2 gets class B, the result is
        // "A".compareTo("B"), whatever the nodes hold. Only same-class pairs reach the node-level
        // comparison.
        return class1.equals(class2)
            ? comparator1.compare(i1, i2)
            : class1.getName().compareTo(class2.getName());
    }

    @Override
    public int compare(Object o1, Object o2) {
        if (o1 == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (o2 == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        return compareNodes((TreeNode) o1, (TreeNode) o2);
    }

}
