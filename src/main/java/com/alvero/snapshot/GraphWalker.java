package com.alvero.snapshot;

import com.alvero.util.collections.IntArrayValue;

/**
 * Subclasses decide through accept which nodes are taken. A child chain starts at
 * getFrameCodePoint of a node, continues through getFrameFirstChild, and ends at -1.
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
                int child = graph.getFrameCodePoint(current);
                while (child != -1) {
                    visited.add(child);
                    child = graph.getFrameFirstChild(child);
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
            // The first child comes from getFrameCodePoint, and each later one from
            // getFrameFirstChild of the previous child.
            int nextPointer = pointer == 0 ? graph.getFrameCodePoint(node) : graph.getFrameFirstChild(pointer);
            if (nextPointer != -1) {
                stack.add(node);
                pointerStack.add(nextPointer);

                stack.add(nextPointer);
                pointerStack.add(0);
            } else {
                if (pointer != 0) {
                    // A false from accept ends the whole walk, not just this branch.
                    if (!accept(node)) {
                        return;
                    }
                }
            }
        }
    }
}
