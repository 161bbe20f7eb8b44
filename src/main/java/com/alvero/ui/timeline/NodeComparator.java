/*
 * Orders stack tree nodes for the Name column: lower rank comes first, and nodes of equal rank are
 * ordered by their own compareWith.
 */
package com.alvero.ui.timeline;

import org.jetbrains.annotations.NotNull;

import java.util.Comparator;

final class NodeComparator implements Comparator {
    @Override
    public int compare(@NotNull Object arg0, @NotNull Object arg1) {
        return compareNodes((StackNode) arg0, (StackNode) arg1);
    }

    public int compareNodes(@NotNull StackNode node_0, @NotNull StackNode node_1) {
        int rank_0 = node_0.rank();
        int rank_1 = node_1.rank();
        if (rank_0 == rank_1) {
            return node_0.compareWith(node_1);
        }
        return Integer.compare(rank_0, rank_1);
    }
}
