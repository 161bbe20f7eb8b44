package com.alvero.snapshot;

/**
 * Subclasses decide through accept which nodes are taken. A child chain starts at
 * getFrameCodePoint of a node, continues through getFrameFirstChild, and ends at -1.
 */
public abstract class GraphWalker {
    private final SnapshotDatabase graph;
    private final a.a.r visited = new a.a.r(1024);

    public GraphWalker(SnapshotDatabase graph) {
        if (graph == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.graph = graph;
    }

    public abstract boolean accept(int objectIndex);

    public final void visitFrom(int startNode) {
        visited.g();
        visited.b(startNode);

        while (!visited.c()) {
            int current = visited.f(visited.a() - 1);
            // Children are followed only for a node that accept takes.
            if (accept(current)) {
                int child = graph.getFrameCodePoint(current);
                while (child != -1) {
                    visited.b(child);
                    child = graph.getFrameFirstChild(child);
                }
            }
        }
    }

    public final void visitAll() {
        a.a.r stack = new a.a.r();
        // Kept the same length as stack, so a position pairs a node with the last child pointer
        // taken from it. Pointer 0 means no child has been taken yet.
        a.a.r pointerStack = new a.a.r();

        stack.b(0);
        pointerStack.b(0);

        while (!stack.c()) {
            int top = stack.a() - 1;
            int node = stack.f(top);
            int pointer = pointerStack.f(top);
            // The first child comes from getFrameCodePoint, and each later one from
            // getFrameFirstChild of the previous child.
            int nextPointer = pointer == 0 ? graph.getFrameCodePoint(node) : graph.getFrameFirstChild(pointer);
            if (nextPointer != -1) {
                stack.b(node);
                pointerStack.b(nextPointer);

                stack.b(nextPointer);
                pointerStack.b(0);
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
