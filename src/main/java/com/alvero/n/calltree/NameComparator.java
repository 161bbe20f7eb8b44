/*
 * Sorts rows by name without regard to case. Group rows are compared by their method label, and
 * siblings always share one kind.
 */
package com.alvero.n.calltree;

import java.util.Comparator;

final class NameComparator implements Comparator {
    public int compareNames(TreeNode o1, TreeNode o2) {
        if (o1 instanceof MethodGroupNode) {
            return ((MethodGroupNode) o1).method.getLabel().compareToIgnoreCase(((MethodGroupNode) o2).method.getLabel());
        }
        return ((CallNode) o1).name.compareToIgnoreCase(((CallNode) o2).name);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareNames((TreeNode) o1, (TreeNode) o2);
    }
}
