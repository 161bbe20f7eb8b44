package com.alvero.treetable;

/**
 * One instance per loaded node, stored in the model keyed by that node.
 */
final class NodeState<T> {
    // parent node; null for top-level nodes
    final T value;
    // all children in sort order; null until loaded
    T[] children;
    // children that are visible and pass the filter; null until computed
    T[] visibleChildren;
    byte leafState; // 0 - UNKNOWN, 1 - YES, -1 - NO
    boolean visible = true;

    public NodeState(T value) {
        this.value = value;
    }
}
