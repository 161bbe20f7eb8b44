package com.alvero.collections.adapters;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

/**
 * Holds the field indexes shared by both deque layouts.
 */
abstract class DequeAdapter extends CollectionAdapter {
    final int elementsOffset;
    final int headOffset;
    final int tailOffset;

    private DequeAdapter(ClassDescriptor descriptor) {
        if (descriptor == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        this.elementsOffset = descriptor.fieldIndex("elements");
        // Head and tail each accept either of two field names.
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

        // Object fields are read at slot 1 plus the field index, the same convention every adapter
        // here uses.
        return snapshot.getReference(selection, 1 + this.elementsOffset);
    }

    protected final int readTail(HeapSnapshot snapshot, int selection) {
        if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        // The primitive field is narrowed to int.
        return (int) snapshot.readPrimitiveField(selection, this.tailOffset);
    }

    protected final int readHead(HeapSnapshot snapshot, int selection) {
        if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        return (int) snapshot.readPrimitiveField(selection, this.headOffset);
    }
}
