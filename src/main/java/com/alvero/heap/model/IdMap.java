package com.alvero.heap.model;

import com.alvero.util.collections.CountingMap;
import com.alvero.n.r.retention.RetainedNode;

public class IdMap<G extends RetainedNode> {

    private final CountingMap<G> idMap = new CountingMap<G>();
    private int nextId;

    /**
     * Ids come from a counter starting at 0, which advances only for a node not seen before.
     * Synchronized so two threads cannot take the same counter value.
     */
    public synchronized int indexOf(G node) {
        if (node == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        if (!idMap.containsKey(node)) {
            int nextId = this.nextId++;
            idMap.put(node, nextId);
            return nextId;
        }

        return idMap.get(node);
    }
}
