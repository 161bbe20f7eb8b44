/*
 * Orders tree nodes by the natural order of their keys; a key that isn't Comparable makes compare
 * throw ClassCastException.
 */
package com.alvero.monitor.contention;

import java.util.Comparator;

final class NodeKeyComparator implements Comparator {
    public final int compareKeys(final TreeNode n1, final TreeNode n2) {
        return ((Comparable)n1.key).compareTo(n2.key);
    }

    @Override
    public int compare(final Object o1, final Object o2) {
        return this.compareKeys((TreeNode)o1, (TreeNode)o2);
    }
}
