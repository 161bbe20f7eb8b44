/*
 * Adapts an object with _array, _head and _size fields to the cursor interface. It resolves the
 * field indexes once from the class descriptor, then reads each selected object's fields from a
 * HeapSnapshot. getSize returns the stored _size. iterator checks the array and the counts before
 * handing them to an ArrayIterator, and returns the shared empty cursor whenever anything is
 * missing or inconsistent.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

class ArrayAdapter extends CollectionAdapter {
    private final int arrayOffset;
    private final int headOffset;
    private final int sizeOffset;

    public ArrayAdapter(ClassDescriptor descriptor) {
        if (descriptor == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        // Each index is negative when the field is absent, and both methods test for that before
        // reading.
        this.arrayOffset = descriptor.fieldIndex("_array");
        this.headOffset = descriptor.intFieldIndex("_head");
        this.sizeOffset = descriptor.intFieldIndex("_size");
    }

    @Override
    public int getSize(HeapSnapshot snapshot, int selection) {
        if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        return this.sizeOffset < 0 ? -1 : (int) snapshot.readPrimitiveField(selection, this.sizeOffset);
    }

    @Override
    public final ObjectCursor iterator(HeapSnapshot snapshot, int selection) {
        if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        if (this.arrayOffset < 0 || headOffset < 0 || this.sizeOffset < 0) {
            ObjectCursor empty = EMPTY_CURSOR;
            if (empty == null) throw new IllegalStateException("Method must not return null");
            return empty;
        }

        // Reference fields are read at one past the resolved index. A null (0) array or a
        // primitive array has no object slots to walk.
        int array = snapshot.getReference(selection, 1 + this.arrayOffset);
        if (array == 0 || snapshot.isPrimitiveArray(array)) {
            ObjectCursor empty = EMPTY_CURSOR;
            if (empty == null) throw new IllegalStateException("Method must not return null");
            return empty;
        }

        int capacity = snapshot.getArrayLength(array, 0);

        int head = (int) snapshot.readPrimitiveField(selection, this.headOffset);
        int size = (int) snapshot.readPrimitiveField(selection, this.sizeOffset);
        // A size above capacity would make the modulo walk revisit slots, so it is rejected. A
        // negative size passes this test but gives a cursor whose first advance returns false.
        if (size == 0 || size > capacity) {
            ObjectCursor empty = EMPTY_CURSOR;
            if (empty == null) throw new IllegalStateException("Method must not return null");
            return empty;
        }

        ArrayIterator iterator = new ArrayIterator(this, size, head, capacity, snapshot, array);
        return iterator;
    }
}
