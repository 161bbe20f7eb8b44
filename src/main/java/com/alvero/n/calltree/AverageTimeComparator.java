/*
 * Sorts call rows by the same AverageMetric.divide value that the average column draws, so the
 * sort order matches the bars.
 */
package com.alvero.n.calltree;

import com.alvero.snapshot.AverageMetric;
import com.alvero.util.Assertions;

import java.util.Comparator;

final class AverageTimeComparator implements Comparator {
    /**
     * Group rows all compare equal. Siblings are never of mixed kinds, because computeNodes
     * returns only groups or only calls, so checking o1 alone is enough.
     */
    public int compareNodes(TreeNode o1, TreeNode o2) {
        if (o1 instanceof MethodGroupNode) {
            return 0;
        }
        CallNode n1 = (CallNode) o1;
        CallNode n2 = (CallNode) o2;
        return Assertions.compare(AverageMetric.divide(n1.totalTime, n1.count), AverageMetric.divide(n2.totalTime, n2.count));
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareNodes((TreeNode) o1, (TreeNode) o2);
    }
}
