/*
 * Shows a collection's size as a long value by asking its CollectionAdapter, so a negative size
 * from the adapter passes through unchanged.
 */
package com.alvero.heap.model;

import com.alvero.collections.adapters.CollectionAdapter;

final class SizeValueAdapter extends LongValue {
    final CollectionAdapter adapter;

    public SizeValueAdapter(String key, ClassDescriptor descriptor, CollectionAdapter adapter) {
        super(key, descriptor);

        this.adapter = adapter;
    }

    @Override
    protected long readLong(HeapSnapshot snapshot, int selection) {
        if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        return adapter.getSize(snapshot, selection);
    }
}
