/*
 * Iterates a BoundedTopList in descending weight order, yielding each RankedItem's item; remove is
 * unsupported and throws.
 */
package com.alvero.n.r.retention;

import java.util.Iterator;

class EntryIterator implements Iterator {
    private final Iterator delegate;
    final BoundedTopList owner;

    EntryIterator(BoundedTopList parts) {
        owner = parts;
        this.delegate = owner.entries.iterator();
    }

    @Override
    public boolean hasNext() {
        return delegate.hasNext();
    }

    @Override
    public Object next() {
        // Unwraps the item; the weight is not exposed.
        return ((RankedItem) delegate.next()).item;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
