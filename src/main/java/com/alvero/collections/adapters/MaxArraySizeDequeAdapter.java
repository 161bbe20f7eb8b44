/*
 * Passes the class descriptor to DequeAdapter and adds no behaviour, so every element read comes
 * from the inherited code.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.ClassDescriptor;

/**
 * ArrayDeque with a MAX_ARRAY_SIZE constant. Both layouts keep the elements from head up to the slot
 * before tail, wrapping around the array.
 */
final class MaxArraySizeDequeAdapter extends DequeAdapter {
    MaxArraySizeDequeAdapter(ClassDescriptor descriptor) {
        super(descriptor);
    }
}
