/*
 * Base for deque layouts with an elements array plus head and tail indexes, each index looked up
 * under two candidate names. create picks one of two subclasses from the class's static fields.
 * The read helpers return the raw reference or int fields. getSize derives the live count from
 * head and tail, and iterator walks the array from head for that many slots.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

abstract class DequeAdapter extends CollectionAdapter {
    final int elementsOffset;
    final int headOffset;
    final int tailOffset;

    DequeAdapter(ClassDescriptor descriptor) {
        if (descriptor == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        this.elementsOffset = descriptor.fieldIndex("elements");
        // Each of these offsets is looked up under two candidate names, so both naming schemes
        // share the code below.
        this.headOffset = descriptor.fieldIndexOfAny("head", "front");
        this.tailOffset = descriptor.fieldIndexOfAny("tail", "rear");
    }

    public static DequeAdapter create(ClassDescriptor descriptor) {
        if (descriptor == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        // the layout differs depending on whether the class declares MAX_ARRAY_SIZE
        DequeAdapter adapter = descriptor.staticFieldIndex("MAX_ARRAY_SIZE") == -1 ? new PlainDequeAdapter(descriptor) : new MaxArraySizeDequeAdapter(descriptor);
        if (adapter == null) throw new IllegalStateException("Method must not return null");
        return adapter;
    }

    protected final int readElements(HeapSnapshot snapshot, int selection) {
        if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        return snapshot.getReference(selection, 1 + this.elementsOffset);
    }

    protected final int readTail(HeapSnapshot snapshot, int selection) {
        if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        return (int) snapshot.readPrimitiveField(selection, this.tailOffset);
    }

    protected final int readHead(HeapSnapshot snapshot, int selection) {
        if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        return (int) snapshot.readPrimitiveField(selection, this.headOffset);
    }

    @Override
    public int getSize(HeapSnapshot snapshot, int selection) {
        int elements = elementsOffset < 0 ? 0 : readElements(snapshot, selection);
        if (elements == 0 || headOffset < 0 || tailOffset < 0) return NO_INDEX;
        int length = snapshot.getArrayLength(elements, 0);
        // The count is the distance from head to tail around the array, and floorMod keeps it
        // non-negative when tail has wrapped: length 8, head 6, tail 2 gives 4. An empty array
        // gives 0 without dividing by zero.
        return length == 0 ? 0 : Math.floorMod(readTail(snapshot, selection) - readHead(snapshot, selection), length);
    }

    @Override
    public ObjectCursor iterator(HeapSnapshot snapshot, int selection) {
        int size = getSize(snapshot, selection);
        // Any size that is not above zero ends here with the empty cursor, including the result
        // for a missing field or a null array.
        if (size <= 0) return EMPTY_CURSOR;
        int elements = readElements(snapshot, selection);
        int length = snapshot.getArrayLength(elements, 0);
        int head = readHead(snapshot, selection);
        return new ObjectCursor() {
            private int step = -1;

            @Override
            public boolean advance() {
                // step starts at -1, so the first advance moves to offset 0. Each getValue
                // re-reads slot (head + step) modulo length, shifted by one as array slots are.
                return ++step < size;
            }

            @Override
            public int getValue() {
                return snapshot.getReference(elements, (head + step) % length + 1);
            }
        };
    }
}
