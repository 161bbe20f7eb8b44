/*
 * Sorts rows by totalTime, comparing groups with groups and calls with calls. Siblings are never
 * of mixed kinds.
 */
package com.alvero.n.calltree;

import com.alvero.util.Assertions;

import java.util.Comparator;

final class TimeComparator implements Comparator {
    public int compareTimes(TreeNode o1, TreeNode o2) {
        if (o1 instanceof MethodGroupNode) {
            return Assertions.compare(((MethodGroupNode) o1).totalTime, ((MethodGroupNode) o2).totalTime);
        }
        return Assertions.compare(((CallNode) o1).totalTime, ((CallNode) o2).totalTime);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareTimes((TreeNode) o1, (TreeNode) o2);
    }
}
