package com.alvero.heap.model;

import com.alvero.n.r.retention.RetainedNode;

public class IdMap<G extends RetainedNode> {

    private final a.a.ca<G> idMap = new a.a.ca<G>();
    private int nextId;

    /**
     * Ids come from a counter starting at 0, which advances only on the branch taken when idMap.d
     * is false. Synchronized so two threads cannot take the same counter value.
     */
    public synchronized int assignId(G node) {
        if (node == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        if (!idMap.d(node)) {
            int nextId = this.nextId++;
            idMap.a(node, nextId);
            return nextId;
        }

        return idMap.b(node);
    }
}
