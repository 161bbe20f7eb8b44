/*
 * Presents an object whose _set field points to another collection as a cursor of entry objects
 * with key and value fields. It takes the adapter that the backing object's class descriptor
 * returns from getOwnerSet and delegates size to it. In select, it advances that adapter's cursor
 * once to check the first entry, then wraps the positioned cursor in a SetEntryIterator. The key
 * and value offsets found on that first entry are cached in this adapter and read by the entry
 * cursor.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

class SetAdapter extends FilterStep {
    private final int setOffset;
    /**
     * These are package-private so SetEntryIterator can read them, and they stay -1 until
     * isEntryValid has run.
     */
    int keyOffset = -1;
    int valueOffset = -1;
    private boolean initialized;

    public SetAdapter(ClassDescriptor descriptor) {
        if (descriptor == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        this.setOffset = descriptor.fieldIndex("_set");
    }

    @Override
    public int getSize(HeapSnapshot snapshot, int selection) {
        if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        if (this.setOffset < 0) return -1;

        int set = snapshot.getReference(selection, 1 + this.setOffset);
        if (set == 0) return -1;

        ClassDescriptor c = snapshot.getClassOfObject(set);
        CollectionAdapter adapter = c.getOwnerSet();
        // -1 covers a missing field, a null backing object and a backing class with no adapter.
        int size = adapter != null ? adapter.getSize(snapshot, set) : -1;
        return size;
    }

    public boolean isEntryValid(HeapSnapshot snapshot, int selection) {
        if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        // entry field offsets are resolved lazily from the first entry seen
        if (!this.initialized) {
            // The offsets come from the class of the entry passed on the first call only. Entries
            // seen later are checked against these cached values whatever their class.
            ClassDescriptor descriptor = snapshot.getClassOfObject(selection);
            this.keyOffset = descriptor.fieldIndex("key");
            this.valueOffset = descriptor.fieldIndex("value");
            this.initialized = true;
        }
        return this.keyOffset >= 0 && this.valueOffset >= 0;
    }

    @Override
    public final RangeCursor select(HeapSnapshot snapshot, int selection) {
        if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        if (this.setOffset < 0) {
            RangeCursor cursor = EMPTY_NODE_CURSOR;
            if (cursor == null) throw new IllegalStateException("Method must not return null");
            return cursor;
        }

        int set = snapshot.getReference(selection, 1 + this.setOffset);
        if (set == 0) {
            RangeCursor cursor = EMPTY_NODE_CURSOR;
            if (cursor == null) throw new IllegalStateException("Method must not return null");
            return cursor;
        }

        ClassDescriptor c = snapshot.getClassOfObject(set);
        CollectionAdapter adapter = c.getOwnerSet();
        if (adapter == null) {
            RangeCursor cursor = EMPTY_NODE_CURSOR;
            if (cursor == null) throw new IllegalStateException("Method must not return null");
            return cursor;
        }

        ObjectCursor iterator = adapter.iterator(snapshot, set);

        // This advance consumes the first element. The cursor is handed on still positioned there,
        // so the entry cursor can emit it.
        if (!iterator.advance()) {
            RangeCursor cursor = EMPTY_NODE_CURSOR;
            if (cursor == null) throw new IllegalStateException("Method must not return null");
            return cursor;
        }

        int first = iterator.getValue();
        // A null first entry, or one lacking key or value fields, yields the empty cursor.
        if (first == 0) {
            RangeCursor cursor = EMPTY_NODE_CURSOR;
            if (cursor == null) throw new IllegalStateException("Method must not return null");
            return cursor;
        }
        if (!isEntryValid(snapshot, first)) {
            RangeCursor c2 = EMPTY_NODE_CURSOR;
            if (c2 == null) throw new IllegalStateException("Method must not return null");
            return c2;
        }

        SetEntryIterator cursor = new SetEntryIterator(this, iterator, snapshot);
        return cursor;
    }

    @Override
    public ObjectCursor iterator(HeapSnapshot snapshot, int selection) {
        if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        RangeCursor cursor = select(snapshot, selection);
        if (cursor == null) throw new IllegalStateException("Method must not return null");
        return cursor;
    }
}
