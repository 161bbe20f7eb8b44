/*
 * Comparator for attach tree rows that sorts by getOrder first and asks the nodes themselves only
 * when the orders tie.
 */
package com.alvero.attach.ui;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

final class NodeComparator implements Comparator {
    final ProcessTableModel owner;

    private NodeComparator(ProcessTableModel owner) {
        this.owner = owner;
    }

    public int compareNodes(@NotNull AttachNode first, @NotNull AttachNode second) {
        int firstOrder = first.getOrder();
        int secondOrder = second.getOrder();
        // Example: a PathNode (order -2) against a ProcessNode (order 0) gives Integer.compare(-2,
        // 0) = -1, so path rows come first. Two process nodes fall through to their own
        // compareNodes.
        return firstOrder == secondOrder ? first.compareNodes(second) : Integer.compare(firstOrder, secondOrder);
    }

    @Override
    public int compare(@NotNull Object first, @NotNull Object second) {
        return this.compareNodes((AttachNode)first, (AttachNode)second);
    }

    NodeComparator(ProcessTableModel owner, EmptyNode placeholder) {
        this(owner);
    }
}
