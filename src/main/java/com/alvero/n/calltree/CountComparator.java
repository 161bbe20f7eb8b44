/*
 * Orders call rows by their count field. Group rows all compare equal, and siblings always share
 * one kind.
 */
package com.alvero.n.calltree;

import com.alvero.util.Assertions;

import java.util.Comparator;

final class CountComparator implements Comparator {
    public int compareCounts(TreeNode o1, TreeNode o2) {
        if (o1 instanceof MethodGroupNode) {
            return 0;
        }
        return Assertions.compare(((CallNode) o1).count, ((CallNode) o2).count);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareCounts((TreeNode) o1, (TreeNode) o2);
    }
}
