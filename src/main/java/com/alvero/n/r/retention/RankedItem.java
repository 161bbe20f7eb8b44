/*
 * List node holding an item and the weight BoundedTopList orders by, largest first.
 */
package com.alvero.n.r.retention;

import com.alvero.util.collections.LinkedNode;


final class RankedItem<E> extends LinkedNode {
    final E item;
    final long weight;

    public RankedItem(E item, long weight) {
        this.item = item;
        this.weight = weight;
    }
}
