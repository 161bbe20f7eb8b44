/*
 * Reads a map stored as parallel keys and values arrays with an int _size count. It exposes the
 * map as a RangeCursor over entries and, through iterator, as a plain cursor. keyOf and valueOf
 * return 0 unless all three fields were resolved, so accepts, allowsSkip and select all treat a
 * half-resolved layout as empty. select checks both arrays against the stored size before building
 * a MapEntryIterator over the indexes below that size.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

class MapAdapter extends FilterStep {
    private final int keysOffset;
    private final int valuesOffset;
    private final int sizeOffset;

    public MapAdapter(ClassDescriptor descriptor) {
        if (descriptor == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        this.keysOffset = descriptor.fieldIndex("keys");
        this.valuesOffset = descriptor.fieldIndex("values");
        this.sizeOffset = descriptor.intFieldIndex("_size");
    }

    @Override
    public boolean registerAll() {
        return false;
    }

    @Override
    public boolean accepts(HeapSnapshot snapshot, int selection) {
        if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        // accepts requires an object-typed keys array, and allowsSkip applies the same test to the
        // values array.
        int keys = keyOf(snapshot, selection);
        if (keys == 0 || snapshot.isPrimitiveArray(keys)) return false;

        return true;
    }

    @Override
    public boolean allowsSkip(HeapSnapshot snapshot, int selection) {
        if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        int values = valueOf(snapshot, selection);
        if (values == 0 || snapshot.isPrimitiveArray(values)) return false;

        return true;
    }

    @Override
    public int getSize(HeapSnapshot snapshot, int selection) {
        if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        // -1 marks an unresolved _size field.
        return this.sizeOffset < 0 ? -1 : (int) snapshot.readPrimitiveField(selection, this.sizeOffset);
    }

    private int keyOf(HeapSnapshot snapshot, int selection) {
        if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        // All three offsets must exist. Returning 0 here lets callers treat the map like one with
        // a null array.
        if (keysOffset < 0 || valuesOffset < 0 || sizeOffset < 0) return 0;

        return snapshot.getReference(selection, 1 + this.keysOffset);
    }

    private int valueOf(HeapSnapshot snapshot, int selection) {
        if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        if (keysOffset < 0 || valuesOffset < 0 || sizeOffset < 0) return 0;

        return snapshot.getReference(selection, 1 + this.valuesOffset);
    }

    @Override
    public final RangeCursor select(HeapSnapshot snapshot, int selection) {
        if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        int keys = keyOf(snapshot, selection);
        int values = valueOf(snapshot, selection);

        if (keys == 0 || values == 0) {
            RangeCursor cursor = EMPTY_NODE_CURSOR;
            if (cursor == null) throw new IllegalStateException("Method must not return null");
            return cursor;
        }

        int keysSize = snapshot.getArrayLength(keys, 0);
        int valuesSize = snapshot.getArrayLength(values, 0);

        int size = (int) snapshot.readPrimitiveField(selection, this.sizeOffset);
        // Both arrays must hold at least size slots, because entries are read at indexes size-1
        // down to 0. With _size 3, a keys array of length 4 passes and one of length 2 is
        // rejected.
        if (size == 0 || keysSize < size || valuesSize < size) {
            RangeCursor cursor = EMPTY_NODE_CURSOR;
            if (cursor == null) throw new IllegalStateException("Method must not return null");
            return cursor;
        }

        // Primitive arrays are still accepted at this point. These flags make the entry cursor
        // report 0 instead of reading references from them.
        boolean keyPrimitive = snapshot.isPrimitiveArray(keys);
        boolean valuePrimitive = snapshot.isPrimitiveArray(values);

        MapEntryIterator iterator = new MapEntryIterator(this, size,
                keyPrimitive, snapshot, keys,
                valuePrimitive, values);
        return iterator;
    }

    @Override
    public ObjectCursor iterator(HeapSnapshot snapshot, int selection) {
        if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        // The RangeCursor from select doubles as the ObjectCursor, so both entry points share one
        // walk.
        RangeCursor cursor = select(snapshot, selection);
        if (cursor == null) throw new IllegalStateException("Method must not return null");
        return cursor;
    }
}
