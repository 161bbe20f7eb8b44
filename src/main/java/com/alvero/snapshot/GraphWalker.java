package com.alvero.snapshot;

import com.alvero.util.collections.IntArrayValue;

/**
 * Subclasses decide through accept which nodes are taken. A child chain starts at
 * getFrameFirstChild of a node, continues through getFrameNextSibling, and ends at -1.
 */
public abstract class GraphWalker {
    private final SnapshotDatabase graph;
    private final IntArrayValue visited = new IntArrayValue(1024);

    public GraphWalker(SnapshotDatabase graph) {
        if (graph == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.graph = graph;
    }

    public abstract boolean accept(int objectIndex);

    public final void visitFrom(int startNode) {
        visited.clear();
        visited.add(startNode);

        while (!visited.isEmpty()) {
            int current = visited.removeAt(visited.size() - 1);
            // Children are followed only for a node that accept takes.
            if (accept(current)) {
                int child = graph.getFrameFirstChild(current);
                while (child != -1) {
                    visited.add(child);
                    child = graph.getFrameNextSibling(child);
                }
            }
        }
    }

    public final void visitAll() {
        IntArrayValue stack = new IntArrayValue();
        // Kept the same length as stack, so a position pairs a node with the last child pointer
        // taken from it. Pointer 0 means no child has been taken yet.
        IntArrayValue pointerStack = new IntArrayValue();

        stack.add(0);
        pointerStack.add(0);

        while (!stack.isEmpty()) {
            int top = stack.size() - 1;
            int node = stack.removeAt(top);
            int pointer = pointerStack.removeAt(top);
            // The first child comes from getFrameFirstChild, and each later one from
            // getFrameNextSibling of the previous child.
            int nextPointer = pointer == 0 ? graph.getFrameFirstChild(node) : graph.getFrameNextSibling(pointer);
            if (nextPointer != -1) {
                stack.add(node);
                pointerStack.add(nextPointer);

                stack.add(nextPointer);
                pointerStack.add(0);
            } else {
                // Leaves are taken too. Frame 0 is taken only once it had children: an empty graph
                // has no frame 0.
                if (pointer != 0 || node != 0) {
                    // A false from accept ends the whole walk, not just this branch.
                    if (!accept(node)) {
                        return;
                    }
                }
            }
        }
    }
}
