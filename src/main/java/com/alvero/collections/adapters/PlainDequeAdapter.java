/*
 * Passes the class descriptor to DequeAdapter unchanged; all element reading is inherited, so this
 * class only selects the layout.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.ClassDescriptor;

/**
 * ArrayDeque without a MAX_ARRAY_SIZE constant. Both layouts keep the elements from head up to the slot
 * before tail, wrapping around the array.
 */
final class PlainDequeAdapter extends DequeAdapter {
    PlainDequeAdapter(ClassDescriptor descriptor) {
        super(descriptor);
    }
}
