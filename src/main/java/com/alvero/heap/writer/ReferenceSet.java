/*
 * Gathers distinct reference targets for one class object, then writes them all at once. collect
 * reserves room on the class object in the snapshot and adds each target at consecutive slots
 * after the descriptor's fields.
 */
package com.alvero.heap.writer;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot2;
import gnu.trove.list.array.TIntArrayList;

/**
 * References of a class object beyond its fixed slots and static fields, such as its constant
 * pool entries. They are collected while the class record is read and added once its descriptor
 * exists, in the slots that ClassDescriptor.isConstantPoolIndex reports.
 */
final class ReferenceSet {
    /**
     * The class object that holds the references.
     */
    final int skipValue;
    final TIntArrayList values = new TIntArrayList();

    ReferenceSet(int skipValue) {
        this.skipValue = skipValue;
    }

    /**
     * Null (0) and repeated targets are left out.
     */
    void add(int target) {
        // contains is a linear scan of the list, and targets keep the order of their first
        // appearance.
        if (target != 0 && !values.contains(target)) {
            values.add(target);
        }
    }

    void collect(HeapSnapshot2 snapshot) {
        // With nothing collected, the descriptor is never looked up.
        if (values.isEmpty()) {
            return;
        }
        ClassDescriptor descriptor = snapshot.getClassDescriptor(skipValue);
        // Slots start after 5 fixed ones plus one per field: with 3 fields and 2 targets, first is
        // 8, 10 slots are reserved, and the targets go to slots 8 and 9.
        int first = 5 + descriptor.getFieldCount();
        snapshot.reserve(skipValue, first + values.size());
        for (int i = 0; i < values.size(); i++) {
            snapshot.addRef(skipValue, values.get(i), first + i);
        }
    }
}
